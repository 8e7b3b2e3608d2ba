/*
 * Typed view of a cloud "FontGroupTag" record: a tag name, readable and writable, and the count
 * stored in "fontGroupsCount".
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("FontGroupTag")
public class FontGroupTag extends AVObject {

    public String getName(){
        return getString("name");
    }

    public int getCount(){
        return getInt("fontGroupsCount");
    }

    public void setName(String name){
        put("name", name);
    }
}
