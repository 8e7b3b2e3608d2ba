/*
 * Wraps the cloud Store class, exposing its name, description, banner image URL, and the banner's
 * stored width and height.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Store")
public class Store extends AVObject {

    public Store() {

    }

    public String getName() {
        return this.getString("name");
    }

    public String getDesc() {
        return this.getString("desc");
    }

    public String getBanner() {
        // Any failure while reading the banner file returns an empty string instead of throwing.
        try {
            return this.getAVFile("banner").getUrl();
        } catch (Exception e) {
            return "";
        }
    }

    public int getBannerWidth() {
        return this.getInt("bannerWidth");
    }

    public int getBannerHeight() {
        return this.getInt("bannerHeight");
    }
}
