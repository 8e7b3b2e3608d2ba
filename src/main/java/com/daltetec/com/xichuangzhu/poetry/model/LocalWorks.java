/*
 * Maps one row of the local ORMLite "works" table to a Serializable object and turns it into a
 * cloud Works record. Most text getters return the stored text unchanged unless the app-wide
 * getFanjian() setting is "2". In that case they run it through JChineseConvertor.s2t, which
 * converts simplified to traditional characters, and fall back to the stored text if the converter
 * throws. getTitle_tr and getContent_tr always convert. toWorks() feeds these getters' output into
 * a Works reference built from remote_id, so what it copies depends on the setting at the moment
 * it is called.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "works")
public class LocalWorks implements Serializable {
    /**
     * Stored as text, but toWorks parses it with Integer.parseInt for the cloud workId, so only a
     * numeric id string gets that link set.
     */
    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "title_tr")
    private String title_tr;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "author_tr")
    private String author_tr;
    @DatabaseField(columnName = "author_id")
    private String author_id;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "dynasty_tr")
    private String dynasty_tr;
    @DatabaseField(columnName = "foreword")
    private String foreword;
    @DatabaseField(columnName = "foreword_tr")
    private String foreword_tr;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "kind_cn")
    private String kind_cn;
    @DatabaseField(columnName = "kind_cn_tr")
    private String kind_cn_tr;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "content_tr")
    private String content_tr;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "intro_tr")
    private String intro_tr;
    @DatabaseField(columnName = "layout")
    private String layout;
    @DatabaseField(columnName = "annotation")
    private String annotation;
    @DatabaseField(columnName = "annotation_tr")
    private String annotation_tr;
    @DatabaseField(columnName = "translation")
    private String translation;
    @DatabaseField(columnName = "translation_tr")
    private String translation_tr;
    @DatabaseField(columnName = "appreciation")
    private String appreciation;
    @DatabaseField(columnName = "appreciation_tr")
    private String appreciation_tr;
    @DatabaseField(columnName = "master_comment")
    private String master_comment;
    @DatabaseField(columnName = "master_comment_tr")
    private String master_comment_tr;
    @DatabaseField(columnName = "highlighted_at")
    private long highlighted_at;
    @DatabaseField(columnName = "show_order")
    private int show_order;
    @DatabaseField(columnName = "posts_count")
    private String posts_count;
    /**
     * Object id of the author on the cloud side; toWorks wraps it in an "author" pointer and no
     * getter here reads it.
     */
    @DatabaseField(columnName = "author_remote_id")
    private String author_remote_id;


    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public LocalWorks() {
    }

    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public String getForeword() {
        return foreword;
    }

    public String getForeword_tr() {
        return foreword_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Ignores both the stored title_tr column and the getFanjian setting: it always derives the
     * value from title via s2t, returning the plain title if getInstance or s2t throws.
     */
    public String getTitle_tr() {
        try {
            JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
            return jChineseConvertor.s2t(title);
        } catch (Exception e) {
            return title;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        // This pattern repeats in the converting getters below: conversion runs on every call with
        // no caching, only when getFanjian() equals "2", and a converter exception yields the
        // stored text instead.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(author);
            } catch (Exception e) {
                return author;
            }
        } else {
            return author;
        }
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_remote_id(String author_remote_id) {
        this.author_remote_id = author_remote_id;
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        } else {
            return dynasty;
        }
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind_cn() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(kind_cn);
            } catch (Exception e) {
                return kind_cn;
            }
        } else {
            return kind_cn;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(intro);
            } catch (Exception e) {
                return intro;
            }
        } else {
            return intro;
        }
    }

    /**
     * Unlike getIntro, returns the raw intro_tr column with no conversion; getAnnotation_tr,
     * getTranslation_tr, getAppreciation_tr and getMasterComment_tr behave the same way.
     */
    public String getIntro_tr() {
        return intro_tr;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * Returns the highlighted_at column; no separate creation-time column exists in this table.
     */
    public long getCreated_at() {
        return highlighted_at;
    }

    public String getAnnotation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(annotation);
            } catch (Exception e) {
                return annotation;
            }
        } else {
            return annotation;
        }
    }

    public String getAnnotation_tr() {
        return annotation_tr;
    }

    public String getTranslation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(translation);
            } catch (Exception e) {
                return translation;
            }
        } else {
            return translation;
        }
    }

    public String getTranslation_tr() {
        return translation_tr;
    }

    public String getAppreciation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(appreciation);
            } catch (Exception e) {
                return appreciation;
            }
        } else {
            return appreciation;
        }
    }

    public String getAppreciation_tr() {
        return appreciation_tr;
    }

    public String getMasterComment() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                return jChineseConvertor.s2t(master_comment);
            } catch (Exception e) {
                return master_comment;
            }
        } else {
            return master_comment;
        }
    }

    public String getMasterComment_tr() {
        return master_comment_tr;
    }

    /**
     * Like getTitle_tr, always converts content regardless of the setting and does not read the
     * content_tr column.
     */
    public String getContent_tr() {
        try {
            JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
            return jChineseConvertor.s2t(content);
        } catch (Exception e) {
            return content;
        }
    }

    public void setTitle_Tr(String title_tr) {
        this.title_tr = title_tr;
    }

    public void setContent_tr(String content_tr) {
        this.content_tr = content_tr;
    }

    public void setAuthor_tr(String author_tr) {
        this.author_tr = author_tr;
    }

    public String getRemoteId() {
        return remote_id;
    }

    /**
     * Object id of the matching cloud Work; toWorks passes it to createWithoutData so the result
     * refers to that existing record instead of a new one.
     */
    @DatabaseField(columnName = "remote_id")
    private String remote_id;

    public Works toWorks() {

        // On AVException the trace is printed and works stays null, and null is what the method
        // then returns.
        Works works = null;
        try {
            works = Works.createWithoutData(Works.class, remote_id);
        } catch (AVException e) {
            e.printStackTrace();
        }
        try {

            // Fields are copied in order inside one try, so an exception at any step skips the
            // remaining ones and the partly filled object is still returned. parseInt comes last,
            // so a null or non-numeric id leaves only workId unset.
            works.setForeword(getForeword());
            works.setTitle(getTitle());
            // getTitle_tr always converts, so titleTr is derived from title even when the title_tr
            // column is empty; contentTr below is filled the same way.
            works.setTitleTr(getTitle_tr());
            works.setBaidu_wiki(baidu_wiki);
            // Sets a pointer to the "author" class object with that id without loading its data;
            // setAuthor below separately stores the display name under authorName.
            works.put("author", AVObject.createWithoutData("author", author_remote_id));
            // The converting getters run now, so when getFanjian() is "2" the converted text goes
            // into the plain keys (authorName, dynasty, intro and so on) rather than their Tr
            // keys.
            works.setAuthor(getAuthor());
            works.setDynasty(getDynasty());
            // kind_cn is passed raw, not through getKind_cn, so it is never converted; Works
            // stores it under the key "kind".
            works.setKind_cn(kind_cn);
            works.setContent(getContent());
            works.setContentTr(getContent_tr());
            works.setIntro(getIntro());
            works.setLayout(layout);
            works.setAnnotation(getAnnotation());
            works.setTranslation(getTranslation());
            works.setAppreciation(getAppreciation());
            works.setMasterComment(getMasterComment());
            works.setLocalWorkId(Integer.parseInt(id));
        } catch (Exception e) {

        }
        return works;
    }

}
