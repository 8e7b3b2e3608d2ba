/*
 * Static helpers build the shared bottom-sheet look. column() makes a grey box, row() a white
 * centred text row, and addRow() a row with a one-pixel gap so the grey shows as a divider;
 * toBottom() pins a dialog to the screen bottom at full width. Builder uses these helpers to show
 * a list of items plus a cancel row, and keeps the dialog so dismiss() can close it. FontPayDialog
 * builds its sheet with the same helpers.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

/**
 * Bottom action sheet: one row per item and a cancel row. The picked index goes to the caller's
 * OnItemClickListener; the caller closes it with builder.dismiss().
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context) {
        super(context);
    }

    /** Puts the dialog at the bottom of the screen, full width. */
    static void toBottom(Dialog dialog, View content) {
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width with the height of the content, so the sheet sits against the bottom
        // edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
    }

    /** A plain centred row of the menus. */
    static TextView row(Context context, String text) {
        TextView tv = new TextView(context);
        int pad = ScreenUtils.dip2px(context, 14);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.setText(text);
        return tv;
    }

    /** Adds a row with a thin gap above it to a menu column. */
    static TextView addRow(LinearLayout box, String text, View.OnClickListener listener) {
        TextView tv = row(box.getContext(), text);
        tv.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // One pixel, not dp, so the gap stays a hairline at any density and the column's grey
        // shows through.
        lp.topMargin = 1;
        box.addView(tv, lp);
        return tv;
    }

    /** A grey column that menu rows are added to. */
    static LinearLayout column(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.parseColor("#f2f2f2"));
        return box;
    }

    public static class Builder {
        private Context context;
        /**
         * -1 marks no item, so no row gets the tick.
         */
        private int checked = -1;
        private MenuDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** type is the menu style; idx is the item marked as the current choice. */
        public Builder(Context context, int type, int idx) {
            this.context = context;
            this.checked = idx;
        }

        public void showItem(final List<String> items, final AdapterView.OnItemClickListener listener) {
            // Builds a new dialog on each call; the field then holds the latest one, which is the
            // one dismiss() closes.
            dialog = new MenuDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.parseColor("#f2f2f2"));
            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // convertView is not reused; each call builds a fresh row from items and
                    // ignores the adapter's default layout.
                    String text = items.get(position);
                    // The checked row gets a tick prefix and red text; for example, checked 1
                    // marks the second item.
                    TextView tv = row(context, position == checked ? "✓ " + text : text);
                    if (position == checked) tv.setTextColor(Color.parseColor("#c53c3c"));
                    return tv;
                }
            });
            // The caller's listener gets the tapped index; the sheet stays open until the caller
            // calls dismiss().
            listView.setOnItemClickListener(listener);
            root.addView(listView, new LinearLayout.LayoutParams(-1, -2));
            TextView cancel = row(context, "取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            // A wider 6 dp gap separates the cancel row from the list.
            lp.topMargin = ScreenUtils.dip2px(context, 6);
            root.addView(cancel, lp);
            toBottom(dialog, root);
            dialog.show();
        }

        public void dismiss() {
            // Does nothing before showItem or after the sheet has closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
