/*
 * Simple item with an optional id, a name and a mutable selected flag. id is null unless the
 * two-string constructor is used, and selected is false unless the boolean constructor is used.
 */
package com.daltetec.com.xichuangzhu.model;

/**
 * Plain id/name item with a selected flag: category headers and money chips.
 */
public class MyModel {
    private String id;
    private String name;
    private boolean selected;

    public MyModel(String name) {
        this.name = name;
    }

    public MyModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public MyModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
