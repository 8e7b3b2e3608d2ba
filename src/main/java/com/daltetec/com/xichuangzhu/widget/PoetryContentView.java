/*
 * Lays out a vertical LinearLayout inside a ScrollView and adds FontTextViews to it through add,
 * which files each view as a title or as body text. The first constructor shows a plain title and
 * body. The Works constructor picks the layout by comparing title with the author and excerpt
 * strings and falls back to the poem for any other title. Every constructor ends with changeFont
 * and changeTxtSize(-1), so a new page matches the saved font and size; both methods are public so
 * a host can restyle a page later.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the poem pager: the poem itself (a given quote marked red), the author, the
 * excerpts of the work, or a text section (foreword, notes, translation...) under its title.
 */
public class PoetryContentView extends ScrollView {
    private LinearLayout box;
    /**
     * Kept in two lists so titles can be sized above body text; every view made by add lands in
     * exactly one of them.
     */
    private List<FontTextView> texts = new ArrayList<>();
    private List<FontTextView> titles = new ArrayList<>();

    public PoetryContentView(Context context, String title, String content) {
        super(context);
        init();
        add(title, true);
        add(content, false);
        changeFont();
        changeTxtSize(-1);
    }

    public PoetryContentView(Context context, String title, Works works) {
        this(context, title, works, null);
    }

    public PoetryContentView(Context context, String title, Works works, String review) {
        super(context);
        init();
        // title must be non-null here. The author page uses the author's name as its heading, not
        // the title passed in.
        if (title.equals(context.getString(R.string.p_zuozhe))) {
            add(works.getAuthor(), true);
            add(works.getAuthorDesc(), false);
        } else if (title.equals(context.getString(R.string.p_zhailu))) {
            add(title, true);
            addQuotes(new CollectionKindListDao(context).getCollectionWorksQuotes(works.getLocalWorkId()));
        } else {
            add(works.getTitle(), true).setGravity(Gravity.CENTER);
            add(works.getDynasty() + " · " + works.getAuthor(), false).setGravity(Gravity.CENTER);
            FontTextView content = add(works.getContent(), false);
            // Only the first match of review is marked. With no review, no content or no match,
            // start is -1 and the plain text set by add stays.
            int start = TextUtils.isEmpty(review) || works.getContent() == null ? -1 : works.getContent().indexOf(review);
            if (start >= 0) {
                SpannableString span = new SpannableString(works.getContent());
                // The span covers review.length characters from start; for example, a
                // five-character quote found at index 12 colors characters 12 to 16.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#c53c3c")), start, start + review.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setText(span);
            }
        }
        changeFont();
        changeTxtSize(-1);
    }

    private void init() {
        box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtils.dip2px(getContext(), 20);
        box.setPadding(pad, pad, pad, pad);
        addView(box);
    }

    private FontTextView add(String text, boolean isTitle) {
        FontTextView tv = new FontTextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setLineSpacing(0, 1.5f);
        tv.setTextIsSelectable(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; each entry keeps a 12 dp gap below it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = ScreenUtils.dip2px(getContext(), 12);
        box.addView(tv, lp);
        (isTitle ? titles : texts).add(tv);
        return tv;
    }

    private void addQuotes(final List<Review> quotes) {
        // A null list adds no rows, leaving only the heading.
        if (quotes == null) return;
        for (int i = 0; i < quotes.size(); i++) {
            final int position = i;
            // Each quote opens QuoteVpActivity with the whole list and its own index as the
            // "position" extra.
            add(quotes.get(i).getQuote(), false).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), QuoteVpActivity.class)
                            .putExtra("reviewList", (Serializable) quotes).putExtra("position", position));
                }
            });
        }
    }

    public void changeFont() {
        for (FontTextView tv : titles) tv.setPoetryTypeface();
        for (FontTextView tv : texts) tv.setPoetryTypeface();
    }

    /** size -1 takes the saved POETRY_TEXT_SIZE; text is 13 + size points, titles 5 more. */
    public void changeTxtSize(int size) {
        if (size == -1) {
            size = SharedParametersService.getIntValue(getContext(), SharedParametersService.POETRY_TEXT_SIZE);
        }
        // With a saved size of 3, body text becomes 16 and titles 21; setTextSize(float) takes
        // scaled pixels.
        for (FontTextView tv : titles) tv.setTextSize(13 + size + 5);
        for (FontTextView tv : texts) tv.setTextSize(13 + size);
    }
}
