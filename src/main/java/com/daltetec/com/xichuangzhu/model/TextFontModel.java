/*
 * Plain client-side record describing one selectable text font. It holds the font's type, name,
 * remote and file locations, size and source, flags for vip, loaded and checked state, and a free
 * tag. It is tied to neither the database nor cloud storage, and its values come only through its
 * two constructors and its setters.
 */
package com.daltetec.com.xichuangzhu.model;

public class TextFontModel {
    private int type;
    private String fontName;
    private String fontUrl;
    private int fontSize;
    private String fileUrl;
    /**
     * Neither constructor sets isVip, isChecked or tag, so they start as false, false and null
     * until their setters run.
     */
    private boolean isVip;
    private boolean isLoad;

    private int fontSrc;
    private boolean isChecked;
    private String tag;

    /**
     * Short form for entries that need only type, name and load state. fontUrl and fileUrl stay
     * null, and fontSize and fontSrc stay 0.
     */
    public TextFontModel(int type, String fontName, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.isLoad = isLoad;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    /**
     * Parameter order differs from field order: fontSrc comes after fileUrl, just before isLoad,
     * so positional calls must follow this order.
     */
    public TextFontModel(int type, String fontName, String fontUrl, int fontSize, String fileUrl, int fontSrc, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.fontUrl = fontUrl;
        this.fontSize = fontSize;
        this.fileUrl = fileUrl;
        this.fontSrc = fontSrc;
        this.isLoad = isLoad;
    }

    public int getFontSrc() {
        return fontSrc;
    }

    public void setFontSrc(int fontSrc) {
        this.fontSrc = fontSrc;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
