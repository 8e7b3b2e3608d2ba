/*
 * Adds long-press text selection to one TextView. A touch listener records where the finger goes
 * down. The long-click then selects the single character there, highlights it with one reused
 * BackgroundColorSpan, and shows two CursorHandle popups and a menu popup. Dragging a handle
 * recomputes the character under it and re-selects, and releasing it brings the menu back. A new
 * touch, a scroll or a menu click hides every popup and clears the span and the selection; all
 * parts share mSelectionInfo and isShowing.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Long-press selection on a TextView: the pressed character is selected, two handles extend the
 * selection, and a small menu above it hands the selected text to the OnSelectListener.
 */
public class SelectableTextHelper {

    private TextView mTextView;
    private Context mContext;
    private int mSelectedColor;
    private int mCursorHandleColor;
    /**
     * Handle diameter in pixels, converted from dp once; e.g. 24 dp at density 2.0 gives 48 px, so
     * the radius is 24.
     */
    private int mCursorHandleSize;

    /**
     * The current selection as a half-open range [mStart, mEnd) with its text; it is reset to 0, 0
     * and null when nothing is selected.
     */
    private SelectionInfo mSelectionInfo = new SelectionInfo();
    private OnSelectListener mSelectListener;
    /**
     * Created lazily and then reused, so setSpan moves the one highlight instead of stacking new
     * ones.
     */
    private BackgroundColorSpan mSpan;
    private CursorHandle mStartHandle;
    private CursorHandle mEndHandle;
    private PopupWindow mOperateWindow;
    /**
     * The last ACTION_DOWN point in view coordinates; the long-click listener gets no event and
     * reads the point from here.
     */
    private int mTouchX;
    private int mTouchY;
    /**
     * True from showSelectView until hideSelectView; the touch listener, the scroll listener and
     * handle release all check it.
     */
    private boolean isShowing;

    /**
     * Reads the Builder's values once, so later changes to the Builder do not reach this helper.
     */
    public SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mContext = mTextView.getContext();
        mSelectedColor = builder.mSelectedColor;
        mCursorHandleColor = builder.mCursorHandleColor;
        mCursorHandleSize = (int) (builder.mCursorHandleSizeInDp * mContext.getResources().getDisplayMetrics().density);
        init();
    }

    private void init() {
        // Setting the text again as SPANNABLE makes getText() a Spannable, which selectText casts
        // to.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchX = (int) event.getX();
                    mTouchY = (int) event.getY();
                    // A new touch on the text drops the current selection.
                    if (isShowing) {
                        hideSelectView();
                        resetSelectionInfo();
                    }
                }
                // Returning false leaves the event to the TextView, so its long-click detection
                // still runs.
                return false;
            }
        });
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelectView(mTouchX, mTouchY);
                // Returning true consumes the long-click, so no other long-press handling follows.
                return true;
            }
        });
        // The observer belongs to the whole view tree, so a scroll of any ancestor also fires
        // this.
        mTextView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The popups do not follow a scroll, so the selection is dropped.
                if (isShowing) {
                    hideSelectView();
                    resetSelectionInfo();
                }
            }
        });
        // Both handles and the menu are built once here; afterwards they are only shown, moved and
        // dismissed.
        mStartHandle = new CursorHandle(mContext, true);
        mEndHandle = new CursorHandle(mContext, false);
        initOperateWindow();
    }

    private void initOperateWindow() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xee333333);
        bg.setCornerRadius(dp(4));
        content.setBackground(bg);
        String[] names = {"摘录", "写笔记", "搜索", "练字"};
        for (int i = 0; i < names.length; i++) {
            TextView item = new TextView(mContext);
            item.setText(names[i]);
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setPadding(dp(12), dp(8), dp(12), dp(8));
            // Copied into a final local so each listener keeps its own menu position: 0 is
            // excerpt, 1 is note, 2 is search, and anything else is practice.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read before resetSelectionInfo sets it to null.
                    String selected = mSelectionInfo.mSelectionContent;
                    hideSelectView();
                    resetSelectionInfo();
                    if (mSelectListener == null) return;
                    if (index == 0) {
                        mSelectListener.onExcerptClicked(selected);
                    } else if (index == 1) {
                        mSelectListener.onWriteNote(selected);
                    } else if (index == 2) {
                        mSelectListener.onSearch(selected);
                    } else {
                        mSelectListener.onPractice(selected);
                    }
                }
            });
            content.addView(item);
        }
        // Measured up front so showOperateWindow knows the menu's height before the menu is ever
        // shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mOperateWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // With clipping off, the menu may extend past the window edges.
        mOperateWindow.setClippingEnabled(false);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    private void showSelectView(int x, int y) {
        Layout layout = mTextView.getLayout();
        CharSequence text = mTextView.getText();
        // If there is no layout yet or the text is empty, there is nothing to select and the
        // handles would have no position.
        if (layout == null || text.length() == 0) {
            return;
        }
        // The text may have been replaced with a non-spannable value since init, and the cast in
        // selectText needs a Spannable.
        if (!(text instanceof Spannable)) {
            mTextView.setText(text, TextView.BufferType.SPANNABLE);
        }
        int offset = getOffset(x, y);
        // getOffset can return text.length() for a touch past the last character; clamping keeps a
        // one-character range, e.g. with length 10, offset 10 selects [9, 10).
        if (offset >= text.length()) {
            offset = text.length() - 1;
        }
        // The selection starts as exactly one character, and the handles grow it.
        selectText(offset, offset + 1);
        isShowing = true;
        // The handles must be shown after selectText, because position() reads mSelectionInfo.
        mStartHandle.show();
        mEndHandle.show();
        showOperateWindow();
    }

    /**
     * Character offset under a point given in the TextView's own coordinates.
     */
    private int getOffset(int x, int y) {
        Layout layout = mTextView.getLayout();
        // Moves y from view to layout coordinates by removing the top padding and adding the
        // scroll; e.g. y 100, padding 20 and scrollY 0 land at layout y 80.
        int line = layout.getLineForVertical(y - mTextView.getTotalPaddingTop() + mTextView.getScrollY());
        return layout.getOffsetForHorizontal(line, x - mTextView.getTotalPaddingLeft() + mTextView.getScrollX());
    }

    private void selectText(int start, int end) {
        mSelectionInfo.mStart = start;
        mSelectionInfo.mEnd = end;
        // subSequence needs start <= end; the callers keep end above start.
        mSelectionInfo.mSelectionContent = mTextView.getText().subSequence(start, end).toString();
        Spannable spannable = (Spannable) mTextView.getText();
        if (mSpan == null) {
            mSpan = new BackgroundColorSpan(mSelectedColor);
        }
        spannable.setSpan(mSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (mSelectListener != null) {
            // Fires on every change, including each handle step, not only on the first selection.
            mSelectListener.onTextSelected(mSelectionInfo.mSelectionContent);
        }
    }

    private void showOperateWindow() {
        Layout layout = mTextView.getLayout();
        int[] location = new int[2];
        mTextView.getLocationInWindow(location);
        View content = mOperateWindow.getContentView();
        // Window x of the selection start: the view origin, plus the padding, plus the glyph's x
        // inside the layout.
        int x = location[0] + mTextView.getTotalPaddingLeft()
                + (int) layout.getPrimaryHorizontal(mSelectionInfo.mStart);
        // Places the menu's bottom 12 dp above the top of the line holding the selection start.
        int y = location[1] + mTextView.getTotalPaddingTop()
                + layout.getLineTop(layout.getLineForOffset(mSelectionInfo.mStart))
                - content.getMeasuredHeight() - dp(12);
        // Below the selection when there is no room above it.
        if (y < 0) {
            y = location[1] + mTextView.getTotalPaddingTop()
                    + layout.getLineBottom(layout.getLineForOffset(mSelectionInfo.mEnd)) + mCursorHandleSize + dp(4);
        }
        // Only the left edge is kept inside the window.
        if (x < 0) x = 0;
        mOperateWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Hides only the popups; the highlight and SelectionInfo stay until resetSelectionInfo, so
     * callers call the two together.
     */
    public void hideSelectView() {
        isShowing = false;
        mStartHandle.dismiss();
        mEndHandle.dismiss();
        mOperateWindow.dismiss();
    }

    /**
     * Also works when nothing is selected, since the span is removed only if it exists and the
     * text is Spannable.
     */
    public void resetSelectionInfo() {
        mSelectionInfo.mSelectionContent = null;
        mSelectionInfo.mStart = 0;
        mSelectionInfo.mEnd = 0;
        if (mSpan != null && mTextView.getText() instanceof Spannable) {
            ((Spannable) mTextView.getText()).removeSpan(mSpan);
        }
    }

    /**
     * The int cast rounds down, e.g. 12 dp at density 1.5 gives 18 px.
     */
    private int dp(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * One selection handle: a circle with a square corner pointing at the selection edge. It
     * lives in its own PopupWindow and moves the edge while it is dragged.
     */
    private class CursorHandle extends View {
        /**
         * Each handle owns a popup sized to the handle's diameter.
         */
        private PopupWindow mPopup;
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean isLeft;
        private int mRadius;
        private int mTouchDownX;
        private int mTouchDownY;

        CursorHandle(Context context, boolean isLeft) {
            super(context);
            this.isLeft = isLeft;
            mRadius = mCursorHandleSize / 2;
            mPaint.setColor(mCursorHandleColor);
            mPopup = new PopupWindow(this);
            mPopup.setClippingEnabled(false);
            mPopup.setWidth(mRadius * 2);
            mPopup.setHeight(mRadius * 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A circle plus one filled quarter square makes the handle point: the left handle's
            // corner is at top-right and the right handle's at top-left, where the selection edge
            // sits.
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            if (isLeft) {
                canvas.drawRect(mRadius, 0, mRadius * 2, mRadius, mPaint);
            } else {
                canvas.drawRect(0, 0, mRadius, mRadius, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The finger's offset inside the handle, so the handle stays under the same
                    // spot of the finger while dragging.
                    mTouchDownX = (int) event.getX();
                    mTouchDownY = (int) event.getY();
                    // The menu is hidden during the drag and shown again on release.
                    mOperateWindow.dismiss();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int[] location = new int[2];
                    mTextView.getLocationOnScreen(location);
                    // The point the handle marks: its square corner, just above its top edge.
                    int x = (int) event.getRawX() - mTouchDownX + (isLeft ? mRadius * 2 : 0) - location[0];
                    int y = (int) event.getRawY() - mTouchDownY - 2 - location[1];
                    // Raw coordinates and location are both screen values, so subtracting location
                    // gives the view coordinates getOffset expects.
                    int offset = getOffset(x, y);
                    if (isLeft) {
                        // The start stays at least one character before the end, e.g. end 5 and a
                        // drag to 7 give start 4, so the range never becomes empty or inverted.
                        if (offset >= mSelectionInfo.mEnd) offset = mSelectionInfo.mEnd - 1;
                        // Re-selecting only on change avoids repeated onTextSelected calls while
                        // the finger stays on one character.
                        if (offset != mSelectionInfo.mStart) selectText(offset, mSelectionInfo.mEnd);
                    } else {
                        // Mirrors the start rule: the end stays at least one character after the
                        // start.
                        if (offset <= mSelectionInfo.mStart) offset = mSelectionInfo.mStart + 1;
                        if (offset != mSelectionInfo.mEnd) selectText(mSelectionInfo.mStart, offset);
                    }
                    // Both handles are repositioned from mSelectionInfo after every move.
                    mStartHandle.update();
                    mEndHandle.update();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The check matters because a scroll during the drag may already have dropped
                    // the selection.
                    if (isShowing) showOperateWindow();
                    break;
            }
            // Consuming every event keeps the whole drag on this handle.
            return true;
        }

        /**
         * Returns the popup's top-left in window coordinates: the left handle ends at the start
         * edge, the right handle begins at the end edge, and both hang from the line bottom.
         */
        private int[] position() {
            Layout layout = mTextView.getLayout();
            int offset = isLeft ? mSelectionInfo.mStart : mSelectionInfo.mEnd;
            int line = layout.getLineForOffset(offset);
            float x;
            // An end at the start of a line belongs to the end of the line before.
            if (!isLeft && offset > 0 && layout.getLineStart(line) == offset) {
                line--;
                x = layout.getLineRight(line);
            } else {
                x = layout.getPrimaryHorizontal(offset);
            }
            int[] location = new int[2];
            mTextView.getLocationInWindow(location);
            int px = location[0] + mTextView.getTotalPaddingLeft() + (int) x - (isLeft ? mRadius * 2 : 0);
            int py = location[1] + mTextView.getTotalPaddingTop() + layout.getLineBottom(line);
            return new int[]{px, py};
        }

        void show() {
            int[] p = position();
            mPopup.showAtLocation(mTextView, Gravity.NO_GRAVITY, p[0], p[1]);
        }

        void update() {
            int[] p = position();
            // Width and height of -1 keep the popup's current size.
            mPopup.update(p[0], p[1], -1, -1);
        }

        void dismiss() {
            mPopup.dismiss();
        }
    }

    /**
     * Defaults apply to any setter that is not called; the TextView given to the constructor is
     * required.
     */
    public static class Builder {
        private TextView mTextView;
        private int mCursorHandleColor = 0xff1379d6;
        private int mSelectedColor = 0xffafe1f4;
        /**
         * Converted to pixels with the display density in the helper's constructor.
         */
        private int mCursorHandleSizeInDp = 24;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            mCursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(int cursorHandleSizeInDp) {
            mCursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public Builder setSelectedColor(int selectedBgColor) {
            mSelectedColor = selectedBgColor;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
