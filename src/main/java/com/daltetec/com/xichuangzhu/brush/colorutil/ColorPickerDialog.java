/*
 * Keeps the picked colour only in the hsv array, which the square, the hue bar, the preview, the
 * hex field and the result all read. Touches in PickerView write hue, or saturation and value,
 * into it and call colorChanged, which updates the preview and rewrites the hex text. A complete
 * hex value typed into the field writes hsv directly and repaints. The dialog is made only through
 * Builder, and its views exist only after onCreate, so colorChanged runs last there to show the
 * starting colour.
 */
package com.daltetec.com.xichuangzhu.brush.colorutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Colour picker: a saturation/value square and a hue bar, a preview with the #hex value (editable
 * only when the builder enables it), and 取消/确定. 确定 hands the opaque colour to the listener.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int pickedColor);
    }

    private float[] hsv = new float[3];
    private boolean hexValueEnabled;
    private OnColorPickedListener listener;
    private PickerView pickerView;
    private View preview;
    private EditText hexEdit;
    private boolean updatingHex;

    private ColorPickerDialog(Builder builder) {
        super(builder.context);
        // Only hue, saturation and value are kept, so any alpha in the starting colour is lost.
        // HSVToColor later always yields a fully opaque colour.
        Color.colorToHSV(builder.initialColor, hsv);
        hexValueEnabled = builder.hexValueEnabled;
        listener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        pickerView = new PickerView(context);
        root.addView(pickerView, new LinearLayout.LayoutParams(dp(260), dp(220)));

        LinearLayout valueLine = new LinearLayout(context);
        valueLine.setGravity(Gravity.CENTER_VERTICAL);
        valueLine.setPadding(0, pad, 0, pad);
        preview = new View(context);
        valueLine.addView(preview, new LinearLayout.LayoutParams(dp(40), dp(40)));
        hexEdit = new EditText(context);
        hexEdit.setSingleLine(true);
        // When disabled, the field still shows the value but cannot be edited. The text watcher
        // then only sees colorChanged's own updates, which updatingHex makes it skip.
        hexEdit.setEnabled(hexValueEnabled);
        LinearLayout.LayoutParams hexParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        hexParams.leftMargin = pad;
        valueLine.addView(hexEdit, hexParams);
        root.addView(valueLine);
        hexEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A complete #RRGGBB typed by the user moves the picker to that colour.
                if (updatingHex || s.length() != 7) return;
                try {
                    // parseColor throws IllegalArgumentException for text it cannot read, such as
                    // #12G456, which leaves the colour unchanged. colorChanged is not called, so
                    // the text being typed is never rewritten. For example, #FF0000 sets hsv to 0,
                    // 1, 1.
                    Color.colorToHSV(Color.parseColor(s.toString()), hsv);
                    pickerView.invalidate();
                    preview.setBackgroundColor(getColor());
                } catch (IllegalArgumentException e) {
                    // not a colour yet
                }
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(getColor());
                }
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
        colorChanged();
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void colorChanged() {
        int color = getColor();
        preview.setBackgroundColor(color);
        // updatingHex is true only during setText, so the watcher ignores this programmatic change
        // rather than parsing its own output.
        updatingHex = true;
        // Masking drops the alpha, and %06X pads to six upper-case digits: 0xFF00FF00 becomes
        // #00FF00.
        hexEdit.setText(String.format("#%06X", color & 0xffffff));
        updatingHex = false;
    }

    private int dp(int dp) {
        // The cast truncates: with density 1.5, dp(16) is 24 px and dp(6) is 9 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * The saturation (left to right) / value (top to bottom) square on the left, the hue bar on
     * the right.
     */
    private class PickerView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int barWidth;
        private int gap;
        private boolean touchingBar;

        PickerView(Context context) {
            super(context);
            barWidth = dp(24);
            gap = dp(12);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(dp(2));
        }

        private int squareWidth() {
            // The width left for the square after the hue bar and the gap; in the 260 dp view that
            // is 224 dp.
            return getWidth() - barWidth - gap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = squareWidth();
            int h = getHeight();
            // Shaders are rebuilt on each draw because the saturation gradient ends at the current
            // hue at full saturation and value. Multiplying it by the white-to-black gradient
            // gives white at top left, the pure hue at top right and black along the bottom.
            Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE,
                    Color.HSVToColor(new float[]{hsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0, 0, w, h, paint);
            int left = w + gap;
            paint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(left, 0, left + barWidth, h, paint);
            paint.setShader(null);
            // The ring is black on the brighter upper half of the square and white on the darker
            // lower half, so it stays visible.
            markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(hsv[1] * w, (1f - hsv[2]) * h, dp(6), markPaint);
            markPaint.setColor(Color.BLACK);
            // Hue maps linearly to height: 0 at the top and 180 (cyan) at mid-height.
            float hueY = hsv[0] / 360f * h;
            canvas.drawRect(left - 2, hueY - dp(2), left + barWidth + 2, hueY + dp(2), markPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch down decides whether a gesture edits the hue or the square. A drag that
                // starts in the square keeps setting saturation and value even after it crosses
                // into the bar.
                touchingBar = event.getX() > squareWidth();
            }
            float x = Math.max(0, Math.min(event.getX(), squareWidth()));
            float y = Math.max(0, Math.min(event.getY(), getHeight()));
            if (touchingBar) {
                // A touch at the bottom edge would give 360; the cap keeps the hue just under it.
                hsv[0] = Math.min(y / getHeight() * 360f, 359.9f);
            } else {
                hsv[1] = x / squareWidth();
                hsv[2] = 1f - y / getHeight();
            }
            invalidate();
            colorChanged();
            return true;
        }
    }

    public static class Builder {
        private Context context;
        private int initialColor;
        private boolean hexValueEnabled;
        /**
         * Unset builder values default to false and null, so the hex field is read-only and 确定
         * just closes the dialog.
         */
        private OnColorPickedListener listener;

        public Builder(Context context, int initialColor) {
            this.context = context;
            this.initialColor = initialColor;
        }

        public Builder setHexValueEnabled(boolean hexValueEnabled) {
            this.hexValueEnabled = hexValueEnabled;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(this);
        }
    }
}
