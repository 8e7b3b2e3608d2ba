/*
 * Shows a list of fonts in a bottom dialog half the screen high. Builder.showItem creates a new
 * dialog on each call and binds each Font into a recycled text_font_item row. It passes the
 * caller's item-click listener straight to the list, so the caller receives the tapped position
 * and decides when to close. Builder keeps only the most recent dialog, which its dismiss closes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Bottom sheet listing the fonts (preview, VIP or price mark, chosen mark); the picked position
 * goes to the caller.
 */
public class TextFontDialog extends Dialog {

    public TextFontDialog(Context context) {
        super(context);
    }

    /**
     * Holds the context, the isPoetry flag used for the chosen mark, and the last dialog shown.
     */
    public static class Builder {
        private Context context;
        /**
         * Passed to Font.isChecked for every row to decide which font shows the chosen mark.
         */
        private boolean isPoetry;
        private TextFontDialog dialog;

        public Builder(Context context, boolean isPoetry) {
            this.context = context;
            this.isPoetry = isPoetry;
        }

        public void showItem(final List<Font> fonts, AdapterView.OnItemClickListener listener) {
            dialog = new TextFontDialog(context);
            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return fonts.size();
                }

                @Override
                public Object getItem(int i) {
                    return fonts.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup parent) {
                    if (view == null) {
                        // A row is inflated only when none is recycled; every visibility below is
                        // set each time, so a recycled row keeps no state from its previous font.
                        view = LayoutInflater.from(context).inflate(R.layout.text_font_item, null);
                    }
                    Font font = fonts.get(i);
                    ((TextView) view.findViewById(R.id.font_name)).setText(font.getName());
                    ((TextView) view.findViewById(R.id.font_price)).setText("" + font.getPrice());
                    ImageUtils.loadImage(Utils.getImgUrl(font.getImage(), 1080), (ImageView) view.findViewById(R.id.font_img));
                    view.findViewById(R.id.font_vip).setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.needpay_line).setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
                    // Once a font is bought, the price line is hidden and the bought mark shown in
                    // its place.
                    view.findViewById(R.id.fpriceLine).setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
                    view.findViewById(R.id.font_hasb).setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
                    boolean checked = font.isChecked(context, isPoetry);
                    view.findViewById(R.id.font_check).setVisibility(checked ? View.VISIBLE : View.GONE);
                    // The load icon shows only for fonts that are neither chosen nor already
                    // loaded.
                    view.findViewById(R.id.font_loadiv).setVisibility(checked || font.isLoad() ? View.GONE : View.VISIBLE);
                    return view;
                }
            });
            listView.setOnItemClickListener(listener);
            FrameLayout box = new FrameLayout(context);
            // List height is half the screen height, e.g. 1920 px gives 960 px.
            box.addView(listView, new FrameLayout.LayoutParams(-1, (int) ScreenUtils.getScreenHeight(context) / 2));
            MenuDialog.toBottom(dialog, box);
            dialog.show();
        }

        public void dismiss() {
            // Safe to call before showItem or after the dialog has already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
