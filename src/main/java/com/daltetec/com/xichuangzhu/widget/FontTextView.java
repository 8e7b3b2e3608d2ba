/*
 * Applies the typeface held by the application object, either the app font or the poem font, and
 * falls back to Typeface.DEFAULT when none is loaded. The no-argument setTypeface overload sits
 * beside TextView's setTypeface(Typeface).
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * TextView that takes the font the user chose: setTypeface() the app font, setPoetryTypeface()
 * the poem font. With no downloaded font the system font stays.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface() {
        apply(XichuangzhuApplication.getInstance().getTypeface());
    }

    public void setPoetryTypeface() {
        apply(XichuangzhuApplication.getInstance().getPoetryTypeface());
    }

    private void apply(Typeface typeface) {
        // The fallback also replaces a font applied earlier, so a later call with no font loaded
        // returns the view to the system face.
        setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
    }
}
