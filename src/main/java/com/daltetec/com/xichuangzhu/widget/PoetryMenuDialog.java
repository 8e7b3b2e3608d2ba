/*
 * Builds a bottom sheet of rows with MenuDialog helpers, plus one line of three equal cells for
 * A-, the current size and A+. Size changes happen in place: the dialog stays open, saves the
 * value and tells the listener at once. Any other row, Cancel included, dismisses the dialog first
 * and then calls the listener if one is set.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * "More" menu of a poem page. The text size (0-10) is kept in POETRY_TEXT_SIZE and handed to
 * changesize; every other row closes the menu and calls its listener method.
 */
public class PoetryMenuDialog extends Dialog implements View.OnClickListener {
    private static final int MAX_SIZE = 10;
    private Context context;
    private PoetryDialogListener listener;
    private TextView collect, smaller, sizeTxt, bigger, font, bg, allList, addList, simple, practice, errata;
    /**
     * Starts from the saved POETRY_TEXT_SIZE; changeSize only stores values from 0 to MAX_SIZE.
     */
    private int size;

    public interface PoetryDialogListener {
        void changeFont();

        void changesize(int size);

        void changeBg();

        void allList();

        void addList();

        void commitErr();

        void changeSimple();

        void handPractice();

        void doCollection();
    }

    public PoetryMenuDialog(Context context, String workId, boolean isCollected) {
        super(context);
        this.context = context;
        size = SharedParametersService.getIntValue(context, SharedParametersService.POETRY_TEXT_SIZE);
        LinearLayout box = MenuDialog.column(context);
        // The label reflects isCollected only when the dialog is built; nothing here updates it
        // after a collect.
        collect = MenuDialog.addRow(box, isCollected ? "已收藏" : "收藏", this);
        LinearLayout sizeLine = new LinearLayout(context);
        smaller = MenuDialog.row(context, "A-");
        sizeTxt = MenuDialog.row(context, "");
        bigger = MenuDialog.row(context, "A+");
        for (TextView tv : new TextView[]{smaller, sizeTxt, bigger}) {
            tv.setOnClickListener(this);
            // Zero width with weight 1 splits the line into three equal columns.
            sizeLine.addView(tv, new LinearLayout.LayoutParams(0, -2, 1));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // 1 is a raw pixel value, not dp.
        lp.topMargin = 1;
        box.addView(sizeLine, lp);
        font = MenuDialog.addRow(box, "字体", this);
        bg = MenuDialog.addRow(box, "背景", this);
        allList = MenuDialog.addRow(box, "所在诗单", this);
        addList = MenuDialog.addRow(box, "加入诗单", this);
        // The row reads "简体" when getFanjian returns "2" and "繁体" otherwise; changeSimple gets no
        // argument, so the listener decides which way to switch.
        simple = MenuDialog.addRow(box, "2".equals(XichuangzhuApplication.getInstance().getFanjian()) ? "简体" : "繁体", this);
        practice = MenuDialog.addRow(box, "练字", this);
        errata = MenuDialog.addRow(box, "勘误", this);
        MenuDialog.addRow(box, "取消", this);
        // showSize has to run after sizeTxt exists; it fills the empty middle cell.
        showSize();
        MenuDialog.toBottom(this, box);
    }

    public void setPoetryListener(PoetryDialogListener listener) {
        this.listener = listener;
    }

    private void showSize() {
        sizeTxt.setText("字号 " + size);
    }

    private void changeSize(int newSize) {
        // Out-of-range values are dropped without saving or notifying: A- at 0 asks for -1, A+ at
        // 10 asks for 11, and both return here.
        if (newSize < 0 || newSize > MAX_SIZE) return;
        size = newSize;
        // The value is saved before the callback, so a listener that reads POETRY_TEXT_SIZE sees
        // the new value.
        SharedParametersService.saveIntValue(context, SharedParametersService.POETRY_TEXT_SIZE, size);
        showSize();
        if (listener != null) listener.changesize(size);
    }

    @Override
    public void onClick(View v) {
        if (v == smaller || v == bigger) {
            changeSize(v == smaller ? size - 1 : size + 1);
            return;
        }
        // The size label has this click listener but ignores taps, and tapping it keeps the menu
        // open.
        if (v == sizeTxt) return;
        // Cancel has no field, so it reaches this point, dismisses and matches no branch below.
        dismiss();
        if (listener == null) return;
        if (v == collect) {
            listener.doCollection();
        } else if (v == font) {
            listener.changeFont();
        } else if (v == bg) {
            listener.changeBg();
        } else if (v == allList) {
            listener.allList();
        } else if (v == addList) {
            listener.addList();
        } else if (v == simple) {
            listener.changeSimple();
        } else if (v == practice) {
            listener.handPractice();
        } else if (v == errata) {
            listener.commitErr();
        }
    }
}
