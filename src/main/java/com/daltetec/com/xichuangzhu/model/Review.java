/*
 * Maps one row of the local quotes table and picks which text variant to show. The author, work
 * title, dynasty and quote each have a base column and a _tr column. Their getters return the _tr
 * value only when the fanjian setting is "2" and that value is non-empty. getQuote first checks
 * the font group saved in shared preferences, whose font can force one variant outright before the
 * setting is looked at. title is a plain field that is not stored in the table.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "quotes")
public class Review implements Serializable {

    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "id")
    private Integer id;
    @DatabaseField(columnName = "quote")
    private String quote;
    @DatabaseField(columnName = "author_id")
    private Integer author_id;
    @DatabaseField(columnName = "work_id")
    private Integer work_id;
    /**
     * The work_title column is mapped onto the field work, so getWork and setWork are what handle
     * the title.
     */
    @DatabaseField(columnName = "work_title")
    private String work;
    @DatabaseField(columnName = "wygtfs_error")
    private String wygtfs_error;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    @DatabaseField(columnName = "quote_tr")
    private String quote_tr;
    @DatabaseField(columnName = "author_tr")
    private String author_tr;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "work_title_tr")
    private String work_title_tr;
    @DatabaseField(columnName = "dynasty_tr")
    private String dynasty_tr;
    /**
     * Carries no DatabaseField annotation, so ORMLite neither reads nor writes it; only setTitle
     * sets it.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        // An empty author_tr falls back to author, even under setting "2".
        if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(author_tr))){
            return author_tr;
        }
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(Integer author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_tr() {
        return author_tr;
    }

    public void setAuthor_tr(String author_tr) {
        this.author_tr = author_tr;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public String getQuote() {
        // Reads the saved font group JSON and parses it again on every call, so a change of font
        // takes effect on the next read.
        String fontGroupJson = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,
                "FONT_GROUP_MODEL");

        try {

            // The parsed object is cast to FontGroup. A parse failure, a failed cast, or a null
            // font reaching the calls below all land in the catch, which falls back to the
            // setting-only rule at the end of the method.
            FontGroup group = (FontGroup) AVObject.parseAVObject(fontGroupJson);
            if (group != null) {

                Font font = group.getFont();

                // A font that needs simplified text wins over the setting. It is checked before
                // needTradtional, so a font that reports both gets quote.
                if (font.needSimple()) {
                    return quote;
                }
                // Unlike the setting rule, this returns quote_tr even when it is empty or null.
                if (font.needTradtional()) {
                    return quote_tr;
                }
                if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(quote_tr))){
                    return quote_tr;
                }
                return quote;


            } else {
                // When the parse gives null, the fanjian setting alone decides.
                if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(quote_tr))){
                    return quote_tr;
                }
                return quote;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception above, since every branch of the try returns. It applies
        // the same setting rule as the branch without a group.
        if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(quote_tr))){
            return quote_tr;
        }
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuote_tr() {
        return quote_tr;
    }

    public void setQuote_tr(String quote_tr) {
        this.quote_tr = quote_tr;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    /**
     * Traditional title only when the setting is "2" and work_title_tr is non-empty; otherwise
     * the simplified work title.
     */
    public String getWork() {
        if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(work_title_tr))){
            return work_title_tr;
        }
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public Integer getWork_id() {
        return work_id;
    }

    public void setWork_id(Integer work_id) {
        this.work_id = work_id;
    }


    public String getWork_title_tr() {
        return work_title_tr;
    }

    public void setWork_title_tr(String work_title_tr) {
        this.work_title_tr = work_title_tr;
    }

    public String getWygtfs_error() {
        return wygtfs_error;
    }

    public void setWygtfs_error(String wygtfs_error) {
        this.wygtfs_error = wygtfs_error;
    }

    @Override
    public String toString() {
        // Leaves out dynasty, dynasty_tr and title.
        return "Review{" +
                "author='" + author + '\'' +
                ", id=" + id +
                ", quote='" + quote + '\'' +
                ", author_id=" + author_id +
                ", work_id=" + work_id +
                ", work='" + work + '\'' +
                ", wygtfs_error='" + wygtfs_error + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", quote_tr='" + quote_tr + '\'' +
                ", author_tr='" + author_tr + '\'' +
                ", work_title_tr='" + work_title_tr + '\'' +
                '}';
    }

    public String getDynasty() {
        // dynasty_tr has no setter in this class, so only the table fills it.
        if((XichuangzhuApplication.getInstance().getFanjian().equals("2"))&&(!TextUtils.isEmpty(dynasty_tr))){
            return dynasty_tr;
        }
        return dynasty;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }
}
