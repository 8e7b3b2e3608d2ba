/*
 * Maps a cloud "Author" record to typed accessors. The name, intro and dynasty getters pick the
 * translated "...Tr" field when the app-wide setting from getFanjian() is "2" and that field is
 * non-empty, and fall back to the base field otherwise. Setters write only the base fields. A
 * quotes value rides along on the Java instance beside the stored data.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@AVClassName("Author")
public class Authors extends AVObject {
    /**
     * Example: with setting "2", nameTr empty and name set, the base name is returned; with
     * setting "1" nameTr is never read.
     */
    public String getName() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("nameTr"))) {
            return getString("nameTr");
        } else {
            return getString("name");
        }
    }

    /**
     * Writes "name" only, so after this call getName() still shows nameTr whenever the setting is
     * "2" and nameTr is non-empty.
     */
    public void setName(String name) {
        put("name", name);
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("descTr"))) {
            return getString("descTr");
        } else {
            return getString("desc");
        }
    }

    /**
     * Stores into "desc", the same field getIntro() reads as its fallback.
     */
    public void setIntro(String intro) {
        put("desc", intro);
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2") && !TextUtils.isEmpty(getString("dynastyTr"))) {
            return getString("dynastyTr");
        } else {
            return getString("dynasty");
        }
    }

    public void setDynasty(String dynasty) {
        put("dynasty", dynasty);
    }

    public String getBirth_year() {
        return getString("birthYear");
    }

    public void setBirth_year(String birth_year) {
        put("birthYear", birth_year);
    }


    public String getDeath_year() {
        return getString("deathYear");
    }

    public void setDeath_year(String death_year) {
        put("deathYear", death_year);
    }


    public String getBaidu_wiki() {
        return getString("baiduWiki");
    }

    public void setBaidu_wiki(String baidu_wiki) {
        put("baiduWiki", baidu_wiki);
    }


    public String getDynasty_tr() {
        return getString("dynastyTr");
    }

    public void setDynasty_tr(String dynasty_tr) {
        put("dynastyTr", dynasty_tr);
    }


    public int getLocalAuthorId() {
        return getInt("authorId");

    }

    public void setLocalAuthorId(int authorId) {
        put("authorId", authorId);
    }

    public int getWorksCount() {
        return getInt("worksCount");

    }

    /**
     * Writes "worksCount", the field getWorksCount() reads.
     */
    public void setWorkCount(int worksCount) {
        put("worksCount", worksCount);
    }

    public int getWorksShiCount() {
        return getInt("worksShiCount");
    }

    public int getWorksCiCount() {
        return getInt("worksCiCount");
    }

    public int getWorksWenCount() {
        return getInt("worksWenCount");
    }

    public int getWorksQuCount() {
        return getInt("worksQuCount");
    }

    public int getWorksFuCount() {
        return getInt("worksFuCount");
    }

    private int authorId;
    /**
     * Held in a plain Java field rather than through put, so it is not among the record's stored
     * fields and lives only on this instance.
     */
    private Review quotes;

    public Review getQuotes() {
        return quotes;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }

}
