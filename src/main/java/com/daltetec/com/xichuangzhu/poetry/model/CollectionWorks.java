/*
 * ORMLite-mapped, Serializable row of the collection_works table that describes one work inside a
 * collection: title, full title, author, dynasty, content, the collection's text and an ordering
 * value. When the application's fanjian setting is "2", the text getters convert the stored value
 * from simplified to traditional script with JChineseConvertor.s2t. They return the stored value
 * unchanged under any other setting or when the conversion throws. The conversion runs on every
 * call and nothing is cached. Setters store raw values, so what is persisted is never converted.
 * toWorks copies the localized fields into a Works object.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "collection_works")
//精选诗文
public class CollectionWorks implements Serializable{

    /**
     * No-arg constructor, which ORMLite needs to build instances reflectively when it reads rows.
     */
    public CollectionWorks() {
    }

    /**
     * Assigns id through collection from the matching leading arguments; work_kind stays null.
     */
    public CollectionWorks(String id, String show_order, String work_id, String work_title, String work_full_title, String work_author, String work_dynasty, String work_content, String collection_id, String collection, String show_order1, String work_id1, String work_title1, String work_author1, String work_dynasty1, String work_content1) {
        this.id = id;
        this.show_order = show_order;
        this.work_id = work_id;
        this.work_title = work_title;
        this.work_full_title = work_full_title;
        this.work_author = work_author;
        this.work_dynasty = work_dynasty;
        this.work_content = work_content;
        this.collection_id = collection_id;
        this.collection = collection;
    }

    /**
     * Row id kept as text, separate from work_id, which toWorks parses into the local work id.
     */
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "show_order")
    private String show_order;
    @DatabaseField(columnName = "work_id")
    private String work_id;
    @DatabaseField(columnName = "work_title")
    private String work_title;
    @DatabaseField(columnName = "work_full_title")
    private String work_full_title;
    @DatabaseField(columnName = "work_author")
    private String work_author;
    @DatabaseField(columnName = "work_dynasty")
    private String work_dynasty;
    @DatabaseField(columnName = "work_content")
    private String work_content;
    /**
     * collection_id links the row to its collection, while collection holds text that
     * getCollection localizes.
     */
    @DatabaseField(columnName = "collection_id")
    private String collection_id;
    @DatabaseField(columnName = "collection")
    private String collection;
    @DatabaseField(columnName = "work_kind")
    private String work_kind;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    /**
     * The catch also covers a failure to obtain the converter instance, so the raw title is always
     * the fallback; under any setting other than "2" the stored title is returned untouched.
     */
    public String getWork_title() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_title);
            } catch (Exception e) {
                return work_title;
            }
        } else {
            return work_title;
        }
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    /**
     * Same conversion and fallback rule as getWork_title, applied to the full title.
     */
    public String getWork_full_title() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_full_title);
            } catch (Exception e) {
                return work_full_title;
            }
        } else {
            return work_full_title;
        }
    }

    public void setWork_full_title(String work_full_title) {
        this.work_full_title = work_full_title;
    }

    /**
     * Same conversion rule; the author name is converted on each call.
     */
    public String getWork_author() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_author);
            } catch (Exception e) {
                return work_author;
            }
        } else {
            return work_author;
        }
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    /**
     * Same conversion rule applied to the dynasty text.
     */
    public String getWork_dynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_dynasty);
            } catch (Exception e) {
                return work_dynasty;
            }
        } else {
            return work_dynasty;
        }

    }

    public void setWork_dynasty(String work_dynasty) {
        this.work_dynasty = work_dynasty;
    }

    /**
     * Converted afresh on each call because no converted copy is kept, so repeated reads repeat
     * the conversion.
     */
    public String getWork_content() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(work_content);
            } catch (Exception e) {
                return work_content;
            }
        } else {
            return work_content;
        }

    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    /**
     * Same conversion rule applied to the collection text.
     */
    public String getCollection() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                return JChineseConvertor.getInstance().s2t(collection);
            } catch (Exception e) {
                return collection;
            }
        } else {
            return collection;
        }
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    /**
     * Uses the localized getters, so the Works carries converted text under setting "2". All five
     * steps share one try block. If work_id is null or non-numeric, parseInt throws after title,
     * author, dynasty and content are already set. The exception is swallowed, so the caller gets
     * a Works with those fields filled but no local work id.
     */
    public Works toWorks() {
        Works mWorks = new Works();
        try {
            mWorks.setTitle(getWork_title());
            mWorks.setAuthor(getWork_author());
            mWorks.setDynasty(getWork_dynasty());
            mWorks.setContent(getWork_content());
            mWorks.setLocalWorkId(Integer.parseInt(getWork_id()));
        } catch (Exception e) {
        }
        return mWorks;
    }

}
