/*
 * Wraps the cloud Product class. It exposes the name, suffix, description, cover URL, link,
 * sold-out flag and cover size, plus the price as a string with two decimals.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.text.DecimalFormat;

@AVClassName("Product")
public class Product extends AVObject {

    public Product() {

    }

    public String getName() {
        return this.getString("name");
    }

    public String getuffix() {
        return this.getString("suffix");
    }

    public String getDesc() {
        return this.getString("desc");
    }

    public String getBanner() {
        // Any failure while reading the cover, including a missing file, returns an empty string.
        try {
            return this.getAVFile("cover").getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    public String getLinkurl() {
        return this.getString("url");
    }

    public String getStringPrice() {
        // The pattern 0.00 always shows two decimals: a price of 12.5 gives "12.50" and 3 gives
        // "3.00". The stored price must be a Number, because DecimalFormat throws
        // IllegalArgumentException for anything else.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(get("price")
        );
    }

    public boolean isSoldOut() {
        return getBoolean("isSoldOut");
    }

    public int getCoverWidth() {
        return this.getInt("coverWidth");
    }

    public int getCoverHeight() {
        return this.getInt("coverHeight");
    }
}
