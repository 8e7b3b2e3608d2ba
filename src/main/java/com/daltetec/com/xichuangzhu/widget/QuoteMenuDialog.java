/*
 * Builds a bottom sheet of rows through MenuDialog and sends each tap to one listener method.
 * Every row, Cancel included, dismisses the dialog first, so with no listener a tap just closes
 * it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "More" menu of a quote card: font, collect, history, errata, hand practice.
 */
public class QuoteMenuDialog extends Dialog implements View.OnClickListener {
    private PoetryDialogListener listener;
    private TextView collect;
    private TextView font, history, errata, practice;

    public interface PoetryDialogListener {
        void changeFont();

        void collect();

        void liulan();

        void commitErr();

        void handPractice();
    }

    public QuoteMenuDialog(Context context, boolean isCollected) {
        super(context);
        LinearLayout box = MenuDialog.column(context);
        font = MenuDialog.addRow(box, "字体", this);
        // Created blank; setCollect fills in its text once all the rows are built.
        collect = MenuDialog.addRow(box, "", this);
        history = MenuDialog.addRow(box, "浏览记录", this);
        errata = MenuDialog.addRow(box, "勘误", this);
        practice = MenuDialog.addRow(box, "练字", this);
        MenuDialog.addRow(box, "取消", this);
        setCollect(isCollected);
        MenuDialog.toBottom(this, box);
    }

    /**
     * Public, so the label can be changed after construction.
     */
    public void setCollect(boolean isCollected) {
        collect.setText(isCollected ? "取消收藏" : "收藏");
    }

    public void setPoetryListener(PoetryDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel has no field, so it only dismisses and matches no branch below.
        dismiss();
        if (listener == null) return;
        if (v == font) {
            listener.changeFont();
        } else if (v == collect) {
            listener.collect();
        } else if (v == history) {
            // The history row calls liulan.
            listener.liulan();
        } else if (v == errata) {
            listener.commitErr();
        } else if (v == practice) {
            listener.handPractice();
        }
    }
}
