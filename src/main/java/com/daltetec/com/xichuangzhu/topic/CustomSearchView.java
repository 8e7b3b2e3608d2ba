/*
 * Search box widget that inflates its own layout, shows a clear button only while the field holds
 * text, and forwards each edit, trimmed, to an optional listener. The hint comes from the
 * search_view styleable attributes supplied in XML.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

public class CustomSearchView extends LinearLayout implements View.OnClickListener,TextWatcher{
    private EditText editText;
    private ImageView clear;

    private String hint;

    private Context context;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Index 0 is the first attribute of the search_view styleable; hint stays null when the
        // attribute is absent, so the field shows no hint.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.search_view);
        hint = typedArray.getString(0);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.search_layout, this);
        clear = findViewById(R.id.search_clear);
        clear.setOnClickListener(this);
        editText = findViewById(R.id.search_edit);
        editText.addTextChangedListener(this);
        editText.setHint(hint);
    }

    /**
     * Setting text from code also runs afterTextChanged, so the listener is notified just as it is
     * for typing.
     */
    public void setEditText(String edit) {
        editText.setText(edit);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                // Clearing the text triggers afterTextChanged, which hides this button and reports
                // an empty key.
                editText.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();
        // Visibility uses the untrimmed length while the listener gets the trimmed key: typing "
        // " shows the clear button yet reports "".
        if (key.length() > 0) {
            clear.setVisibility(VISIBLE);
        } else {
            clear.setVisibility(GONE);
        }
        if (listener != null) {
            listener.onChange(key.trim());
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    private OnTextChangeListener listener;
    public interface OnTextChangeListener {
        void onChange(String key);
    }
}
