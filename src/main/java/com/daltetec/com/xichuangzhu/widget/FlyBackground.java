/*
 * Shows one quote at a time on a white card and lets the user swipe it away to reach the next.
 * Quotes wait in a queue that fetch() fills in batches of PAGE. next() takes the head, records its
 * id in history, draws it and notifies the listener, and loadData() resets the query and starts
 * this chain. The touch methods drag and tilt the card and, past a threshold, animate it out and
 * call next() when the animation ends. top is shared state: it is the quote on screen and, for
 * type 0, the seed of the next batch.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Quote card of the first tab. Quotes come from the local database in batches of 20: type 0 any
 * quotes, 1 quotes of the given author ids, 2 quotes of the given collections / collection kinds.
 * Swiping the card aside shows the next one and reports it through OnLoadColection.
 */
public class FlyBackground extends FrameLayout {
    private static final long PAGE = 20;
    private OnLoadColection onLoadColection;
    /**
     * Quotes fetched but not yet shown; refilled only when empty.
     */
    private List<Review> queue = new ArrayList<>();
    /**
     * Ids of every quote shown since construction; loadData() does not clear it.
     */
    private ArrayList<Integer> history = new ArrayList<>();
    private Review top;
    private List<String> ids, systemIds;
    private int type;
    private LinearLayout card;
    private FontTextView quote;
    private TextView from;
    private float downX;

    public interface OnLoadColection {
        void loadCollection(Review review);
    }

    public FlyBackground(Context context) {
        this(context, null);
    }

    public FlyBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = ScreenUtils.dip2px(context, 30);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(pad, pad, pad, pad);
        card.setBackgroundColor(Color.WHITE);
        quote = new FontTextView(context);
        quote.setTextSize(20);
        quote.setTextColor(Color.parseColor("#333333"));
        quote.setLineSpacing(0, 1.5f);
        card.addView(quote);
        from = new TextView(context);
        from.setTextColor(Color.GRAY);
        from.setPadding(0, pad, 0, 0);
        card.addView(from);
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        addView(card, lp);
    }

    public void setOnLoadColection(OnLoadColection onLoadColection) {
        this.onLoadColection = onLoadColection;
    }

    public void loadData(List<String> ids, int type) {
        loadData(ids, null, type);
    }

    public void loadData(List<String> ids, List<String> systemIds, int type) {
        this.ids = ids;
        this.systemIds = systemIds;
        this.type = type;
        // Only the queue is reset; top keeps the last shown quote, so a type 0 reload seeds its
        // first batch from it.
        queue.clear();
        next();
    }

    private void fetch() {
        ReViewDao dao = new ReViewDao(getContext());
        List<Review> list = null;
        // Any type other than 1 or 2 takes the type 0 path.
        if (type == 2) {
            List<CollectionQuotes> quotes = dao.getListQutsByMulity(PAGE, ids, systemIds);
            if (quotes != null) {
                list = new ArrayList<>();
                for (CollectionQuotes q : quotes) list.add(q.toReview());
            }
        } else if (type == 1) {
            list = dao.getByReview(null, PAGE, ids);
        } else {
            // a card from a theme filter has no author to seed from
            Review seed = top != null && top.getAuthor_id() != null ? top : dao.getRandomQuote();
            // When no seed is found, the batch stays empty.
            if (seed != null) list = dao.getByReview(seed, PAGE, null);
        }
        if (list != null) queue.addAll(list);
    }

    /** Shows the next quote, loading another batch when the current one is used up. */
    private void next() {
        if (queue.isEmpty()) fetch();
        // When a fetch adds nothing, the current quote stays shown and the listener is not called.
        if (queue.isEmpty()) return;
        top = queue.remove(0);
        if (top.getId() != null) history.add(top.getId());
        showData();
        if (onLoadColection != null) onLoadColection.loadCollection(top);
    }

    public void showData() {
        if (top == null) return;
        // Reapplies the app font each time, so a font changed elsewhere shows on the next quote or
        // on relayout().
        quote.setTypeface();
        quote.setText(Utils.markTrans(top.getQuote()));
        from.setText("—— " + top.getAuthor() + "《" + top.getWork() + "》");
    }

    public void relayout() {
        showData();
        requestLayout();
    }

    public Review getTopReview() {
        return top;
    }

    public ArrayList<Integer> getHistory() {
        return history;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        // Takes the gesture from the card only after a horizontal move of more than 8 dp, so taps
        // and small moves still reach the child.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > ScreenUtils.dip2px(getContext(), 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Measured against downX, which the intercept recorded on the press when the card's
        // children saw it first.
        float dx = ev.getX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                card.setTranslationX(dx);
                // The tilt grows with the drag: 150 px to the right turns the card 5 degrees.
                card.setRotation(dx / 30);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Thrown past a quarter of the width: the card flies out and the next comes in.
                if (Math.abs(dx) > getWidth() / 4f) {
                    // On a view 1080 px wide the threshold is 270 px; the card leaves by a full
                    // width toward the side it was dragged.
                    card.animate().translationX(dx > 0 ? getWidth() : -getWidth()).setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // next() runs before the reset, so the card returns to the
                                    // centre already holding the new quote.
                                    next();
                                    card.setTranslationX(0);
                                    card.setRotation(0);
                                }
                            }).start();
                } else {
                    card.animate().translationX(0).rotation(0).setDuration(200).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
