/*
 * Row class for the local "collection_kinds" table read through ORMLite; every column, including
 * id and show_order, is held as a String, and getName() picks between the base and translated
 * names from the app-wide setting.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_kinds")
public class CollectionKinds {
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "show_order")
    private String show_order;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the annotated
     * fields.
     */
    public CollectionKinds() {
    }

    public CollectionKinds(String id, String show_order, String name, String name_tr) {
        this.id = id;
        this.show_order = show_order;
        this.name = name;
        this.name_tr = name_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * show_order is text, so comparing two values as strings puts "10" before "9".
     */
    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getName() {
        // Returns name_tr only when the setting is "2" and name_tr is non-empty; e.g. setting "2"
        // with name_tr "" falls back to name.
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(name_tr)) {
            return name_tr;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    @Override
    public String toString() {
        return "CollectionKinds{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", name='" + name + '\'' +
                ", name_tr='" + name_tr + '\'' +
                '}';
    }
}
