/*
 * Plain mutable holder for one quote picture, with public fields that callers set directly. Its
 * toString prints only title, quote and pic.
 */
package com.daltetec.com.xichuangzhu.model;

/**
 * 单张诗词图片
 */
public class QuotePicModel {
    public String title;
    public String quote;
    public String pic;
    public String workId;
    public boolean isCollected;
    public int quoteId;

    @Override
    public String toString() {
        return "QuotePicModel{" +
                "title='" + title + '\'' +
                ", quote='" + quote + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
