/*
 * Wraps a list of strings in a white ListView inside a popup that drops down below an anchor view.
 * The caller's item listener is attached straight to the list, so it receives the position in
 * items; nothing here dismisses the popup after a pick, so the listener has to call dismiss if the
 * menu should close.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

/**
 * Drop-down list shown under an anchor view; the picked position goes to the caller's listener.
 */
public class MenuPopupView extends PopupWindow {
    private Context context;

    public MenuPopupView(Context context, AdapterView.OnItemClickListener listener, List<String> items) {
        super(context);
        this.context = context;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setWidth(ScreenUtils.dip2px(context, 120));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // tap outside or the back key close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
