/*
 * ORMLite-mapped row of the collection_quotes table holding one quote with its author and work,
 * plus an optional _tr column for each of the three. The getters for quote, author and work read
 * the application-wide fanjian setting on every call. When it equals "2", the same setting under
 * which CollectionWorks converts text to traditional script, they return the _tr value; otherwise
 * they return the base column. toReview turns the row into a Review by parsing the text ids as
 * integers.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_quotes")
//精选名言
public class CollectionQuotes {
    /**
     * Row key kept as text; toReview parses it into the Review's integer id.
     */
    @DatabaseField(columnName = "quote_id")
    private String quote_id;

    public String getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }

    @DatabaseField(columnName = "quote")
    private String quote;

    @DatabaseField(columnName = "quote_tr")
    private String quote_tr;

    public String getQuote() {
        // The base column is the fallback when quote_tr is null or empty, since TextUtils.isEmpty
        // covers both, so a row without a _tr value still shows text; e.g. setting "2" with
        // quote_tr "" returns quote.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(quote_tr)) {
            return quote_tr;
        }else {
            return quote;
        }

    }

    public String getQuote_tr() {
        return quote_tr;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    @DatabaseField(columnName = "quote_author")
    private String quote_author;
    @DatabaseField(columnName = "quote_author_tr")
    private String quote_author_tr;

    public String getQuote_author() {
        // Same rule as getQuote: the _tr value is used only under setting "2" and only when it is
        // non-empty.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(quote_author_tr)) {
            return quote_author_tr;
        }else {
            return quote_author;
        }
    }

    public void setQuote_author(String quote_author) {
        this.quote_author = quote_author;
    }

    @DatabaseField(columnName = "quote_work")
    private String quote_work;

    @DatabaseField(columnName = "quote_work_tr")
    private String quote_work_tr;

    public String getQuote_work() {
        // Same fallback rule applied to the work name.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&&!TextUtils.isEmpty(quote_work_tr)) {
            return quote_work_tr;
        }else {
            return quote_work;
        }
    }

    public void setQuote_work(String quote_work) {
        this.quote_work = quote_work;
    }

    @DatabaseField(columnName = "collection_id")
    private String collection_id;

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    @DatabaseField(columnName = "show_order")
    private String show_order;

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getQuote_author_tr() {
        return quote_author_tr;
    }

    @DatabaseField(columnName = "collection_kind_id")
    private String collection_kind_id;

    public String getQuote_work_tr() {
        return quote_work_tr;
    }

    /**
     * Work id as text; toReview parses it into the Review's work_id.
     */
    @DatabaseField(columnName = "quote_work_id")
    private String quote_work_id;

    public String getQuote_work_id() {
        return quote_work_id;
    }

    public void setQuote_work_id(String quote_work_id) {
        this.quote_work_id = quote_work_id;
    }
    /**
     * Copies the localized author and quote, so the Review holds whichever text the setting picks
     * at call time. quote_id and quote_work_id must hold decimal integer strings, because
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text; e.g. "123"
     * becomes 123.
     */
    public Review toReview(){
        Review mReview = new Review();
        mReview.setId(Integer.parseInt(getQuote_id()));
        mReview.setAuthor(getQuote_author());
        mReview.setQuote(getQuote());
        mReview.setWork_id(Integer.parseInt(getQuote_work_id()));
        return mReview;
    }
}
