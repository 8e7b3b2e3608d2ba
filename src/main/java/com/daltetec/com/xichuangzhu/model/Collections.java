/*
 * Row class for the local "collections" table read through ORMLite, and Serializable so instances
 * can pass through Java serialization. Every column is a String, counts and orders included.
 * Display getters for name, abbr, desc, kind and short description return the "_tr" column when
 * getFanjian() is "2" and that column is non-empty, else the base column; setters and the raw
 * "_tr" getters bypass that choice. Cover helpers build either a remote image address with a fixed
 * suffix or a packaged resource id from the row id.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collections")
public class Collections implements Serializable {
    /**
     * short_desc and short_desc_tr are filled only by the ORM: the long constructor leaves them
     * null and no setter exists, so getShort_desc() returns null for rows built in code.
     */
    @DatabaseField(columnName = "short_desc")
    private String short_desc;
    @DatabaseField(columnName = "short_desc_tr")
    private String short_desc_tr;
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "show_order")
    private String show_order;
    /**
     * Held as text, so a caller that needs a number must parse it.
     */
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "abbr")
    private String abbr;
    @DatabaseField(columnName = "desc")
    private String desc;
    @DatabaseField(columnName = "cover")
    private String cover;
    @DatabaseField(columnName = "link")
    private String link;
    @DatabaseField(columnName = "kind_id")
    private String kind_id;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "name_tr")
    private String name_tr;
    @DatabaseField(columnName = "abbr_tr")
    private String abbr_tr;
    @DatabaseField(columnName = "desc_tr")
    private String desc_tr;
    @DatabaseField(columnName = "kind_tr")
    private String kind_tr;

    /**
     * Needed by ORMLite, which creates each row object empty and then sets the annotated fields.
     */
    public Collections() {
    }

    /**
     * Sets every column except short_desc and short_desc_tr, which stay null.
     */
    public Collections(String id, String show_order, String works_count, String name, String abbr, String desc, String cover, String link, String kind_id, String kind, String name_tr, String abbr_tr, String desc_tr, String kind_tr) {
        this.id = id;
        this.show_order = show_order;
        this.works_count = works_count;
        this.name = name;
        this.abbr = abbr;
        this.desc = desc;
        this.cover = cover;
        this.link = link;
        this.kind_id = kind_id;
        this.kind = kind;
        this.name_tr = name_tr;
        this.abbr_tr = abbr_tr;
        this.desc_tr = desc_tr;
        this.kind_tr = kind_tr;
    }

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

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    /**
     * Example: with setting "2", name "X" and name_tr "Y" this returns "Y"; with name_tr null or
     * "" it returns "X"; with setting "1" it always returns name.
     */
    public String getName() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(name_tr)) {
            return name_tr;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same choice as getName(), made between abbr_tr and abbr.
     */
    public String getAbbr() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(abbr_tr)) {
            return abbr_tr;
        }
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getDesc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(desc_tr)) {
            return desc_tr;
        }
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds the image address by appending the fixed query "?imageView2/2/w/150" to the stored
     * cover; a null cover becomes the text "null" followed by that suffix, as Java string
     * concatenation does.
     */
    public String getCover(int radius) {
        return cover + "?imageView2/2/w/150";
    }

    /**
     * Looks up a packaged resource by the name "collection_" plus the row id, e.g. id "7" gives
     * "collection_7"; the lookup itself happens in Utils.getResFromString.
     */
    public int getCoverRes(Context context) {
        return Utils.getResFromString(context, "collection_" + getId());
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getKind_id() {
        return kind_id;
    }

    public void setKind_id(String kind_id) {
        this.kind_id = kind_id;
    }

    public String getKind() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(kind_tr)) {
            return kind_tr;
        }
        return kind;
    }

    /**
     * Picks short_desc_tr over short_desc on the same rule as getName(); both values come only
     * from database rows.
     */
    public String getShort_desc() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(short_desc_tr)) {
            return short_desc_tr;
        }
        return short_desc;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
    /**
     * Raw column values, unaffected by the app-wide setting, unlike getName().
     */
    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public String getAbbr_tr() {
        return abbr_tr;
    }

    public void setAbbr_tr(String abbr_tr) {
        this.abbr_tr = abbr_tr;
    }

    public String getDesc_tr() {
        return desc_tr;
    }

    public void setDesc_tr(String desc_tr) {
        this.desc_tr = desc_tr;
    }


    public String getKind_tr() {
        return kind_tr;
    }

    public void setKind_tr(String kind_tr) {
        this.kind_tr = kind_tr;
    }

    @Override
    public String toString() {
        return "Collections{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", works_count='" + works_count + '\'' +
                ", name='" + name + '\'' +
                ", abbr='" + abbr + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", link='" + link + '\'' +
                ", kind_id='" + kind_id + '\'' +
                ", kind='" + kind + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", abbr_tr='" + abbr_tr + '\'' +
                ", desc_tr='" + desc_tr + '\'' +
                ", kind_tr='" + kind_tr + '\'' +
                '}';
    }
}
