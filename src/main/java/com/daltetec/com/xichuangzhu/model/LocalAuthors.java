/*
 * Represents an author row from the local authors table and converts it into the cloud-side
 * Authors object. The name, intro and dynasty getters run JChineseConvertor's s2t on the stored
 * text when the fanjian setting is "2", converting on every call rather than reading a separate
 * column. If conversion throws, they return the stored text. toAuthors copies these converted
 * values, along with the raw years, wiki field and work count, into an Authors object bound to
 * remoteId. Numeric columns are kept as Strings and parsed only during that conversion.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import taobe.tec.jcc.JChineseConvertor;

@DatabaseTable(tableName = "authors")
public class LocalAuthors implements Serializable{

    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "birth_year")
    private String birth_year;
    @DatabaseField(columnName = "death_year")
    private String death_year;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    @DatabaseField(columnName = "views_count")
    private String views_count;
    /**
     * Key of the matching cloud object, used by toAuthors to bind the Authors instance. It has a
     * getter but no setter, so here only ORMLite fills it.
     */
    @DatabaseField(columnName = "remote_id")
    private String remoteId;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "works_shi_count")
    private String works_shi_count;
    @DatabaseField(columnName = "works_ci_count")
    private String works_ci_count;
    @DatabaseField(columnName = "works_wen_count")
    private String works_wen_count;
    @DatabaseField(columnName = "works_qu_count")
    private String works_qu_count;
    @DatabaseField(columnName = "works_fu_count")
    private String works_fu_count;

    /**
     * Carries no DatabaseField annotation, so ORMLite ignores it and it stays null after a query
     * until setQuotes is called.
     */
    private Review quotes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        // The setting is checked on every call, and any exception from the convertor returns the
        // unconverted name, so callers still get text.
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                return JChineseConvertor.getInstance().s2t(name);

            } catch (Exception e) {
                return name;
            }
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {

                return JChineseConvertor.getInstance().s2t(intro);
            } catch (Exception e) {
                return intro;
            }
        }
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public String getDynasty() {
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                return JChineseConvertor.getInstance().s2t(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        }
        return dynasty;
    }
    /**
     * Converts whatever the setting is, whereas getDynasty converts only under setting "2".
     * toAuthors therefore always has a converted dynasty to send.
     */
    public String getDynasty_tr() {

        try {
            return JChineseConvertor.getInstance().s2t(dynasty);
        } catch (Exception e) {
            return dynasty;
        }

    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public String getDeath_year() {
        return death_year;
    }

    public void setDeath_year(String death_year) {
        this.death_year = death_year;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public void setBaidu_wiki(String baidu_wiki) {
        this.baidu_wiki = baidu_wiki;
    }

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the converted getter values, and leaves out remoteId,
        // views_count and the works_*_count columns.
        return "Authors{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", works_count='" + works_count + '\'' +
                ", dynasty='" + dynasty + '\'' +
                ", birth_year='" + birth_year + '\'' +
                ", death_year='" + death_year + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", baidu_wiki='" + baidu_wiki + '\'' +
                '}';
    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * Returns null if createWithoutData throws: the first setter then fails on the null reference,
     * and the catch below swallows that failure too.
     */
    public Authors toAuthors() {
        Authors authors = null;
        try {
            authors = Authors.createWithoutData(Authors.class,this.remoteId);
        } catch (AVException e) {
            e.printStackTrace();
        }
        // A single catch covers all the setters, so a failure stops copying at that point and a
        // partly filled object is returned. A non-numeric or null id stops before any field is
        // set, while a non-numeric works_count leaves only the work count unset.
        try {
            authors.setLocalAuthorId(Integer.parseInt(id));
            // Uses the converting getters, so under setting "2" the cloud object receives the
            // converted name, dynasty and intro.
            authors.setName(this.getName());
            authors.setBaidu_wiki(this.baidu_wiki);
            authors.setBirth_year(this.birth_year);
            authors.setDeath_year(this.death_year);
            authors.setDynasty(this.getDynasty());
            authors.setDynasty_tr(this.getDynasty_tr());
            authors.setIntro(this.getIntro());
            authors.setWorkCount(Integer.parseInt(this.getWorks_count()));
        } catch (Exception e) {

        }
        return authors;
    }

    public String getWorks_shi_count() {
        return works_shi_count;
    }
    public String getWorks_ci_count() {
        return works_ci_count;
    }
    public String getWorks_wen_count() {
        return works_wen_count;
    }
    public String getWorks_qu_count() {
        return works_qu_count;
    }
    public String getWorks_fu_count() {
        return works_fu_count;
    }
}
