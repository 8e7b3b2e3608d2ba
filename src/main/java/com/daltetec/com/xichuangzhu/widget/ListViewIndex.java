/*
 * Feeds a list of label-position pairs to the parent index bar. initIndexMap copies the labels
 * into the parent's keys in order and keeps the list. The touch listener then turns a touched
 * label back into its position by looking it up in that list, so initIndexMap must run before
 * touches are reported.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.daltetec.com.xichuangzhu.utils.MyLetterListViewDesynaties;

import java.util.List;

/**
 * Side index bar over MyLetterListViewDesynaties, with the labels and list positions the caller
 * gives; a touch reports the label and its mapped position.
 */
public class ListViewIndex extends MyLetterListViewDesynaties {
    private List<Index> indexList;

    public static class Index {
        private String name;
        private int position;

        public Index(String name, int position) {
            this.name = name;
            this.position = position;
        }
    }

    public interface OnIndexTouchListener {
        void onIndexTouched(String index);

        void onMappedPosition(int mappedPosition);
    }

    public ListViewIndex(Context context) {
        super(context);
    }

    public ListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initIndexMap(List<Index> list) {
        indexList = list;
        keys = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            keys[i] = list.get(i).name;
        }
        // Redraws the bar with the new labels without waiting for another layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty index draws nothing (the parent divides the height by the key count).
        if (keys.length > 0) super.onDraw(canvas);
    }

    public void setOnIndexTouchListener(final OnIndexTouchListener listener) {
        setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The label is reported before the lookup, so onIndexTouched always comes first.
                listener.onIndexTouched(s);
                int position = -1;
                // Linear search: with duplicate names the first entry wins, and a label not in the
                // list reports -1.
                for (Index index : indexList) {
                    if (index.name.equals(s)) {
                        position = index.position;
                        break;
                    }
                }
                listener.onMappedPosition(position);
            }
        });
    }
}
