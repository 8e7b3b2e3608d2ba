/*
 * Cloud record of class "Work" holding a poem's texts, each under a plain key and often a parallel
 * key ending in "Tr". Most text getters return the Tr value when getFanjian() equals "2" and that
 * value is non-empty, and otherwise the plain one. getTitle and getContent first let a saved font
 * group preference force one variant. Setters write the plain keys, while setTitleTr, setContentTr
 * and setAuthorDescTr write Tr keys; LocalWorks.toWorks fills an instance through these setters,
 * and getSubTitle takes a short excerpt from getContent.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

@AVClassName("Work")
public class Works extends AVObject {
    public Works() {

    }


    public String getForeword() {
        // Falls back to the plain foreword when forewordTr is empty or absent, so a record without
        // Tr data still shows text under setting "2".
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("forewordTr"))) {
                return this.getString("foreword");
            } else {
                return this.getString("forewordTr");
            }
        }
        return this.getString("foreword");
    }

    public void setForeword(String foreword) {
      this.put("foreword",foreword);
    }

    public String getTitle() {
        // The font group JSON is read from preferences and parsed again on every call.
        String fontGroupJson = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,
                "FONT_GROUP_MODEL_POETRY");

        try {
            // A missing or unparsable preference, or a null font, throws inside this try; the
            // exception is caught and the code drops to the setting-only logic below.
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontGroupJson);
            if (null != fontGroup) {
                Font font = fontGroup.getFont();
                // The font choice overrides the setting: a font needing simplified text returns
                // title, and one needing traditional returns whatever titleTr holds, even if
                // empty. Otherwise the usual empty-check fallback applies.
                if (font.needSimple()) {
                    return this.getString("title");
                } else if (font.needTradtional()) {
                    return this.getString("titleTr");
                } else {
                    if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                        if (TextUtils.isEmpty(this.getString("titleTr"))) {
                            return this.getString("title");
                        } else {
                            return this.getString("titleTr");
                        }
                    }
                    return this.getString("title");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when no font group gave an answer; same rule as getForeword.
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("titleTr"))) {
                return this.getString("title");
            } else {
                return this.getString("titleTr");
            }
        }
        return this.getString("title");
    }

    public void setTitle(String title) {
        this.put("title", title);
    }

    public void setTitleTr(String titleTr) {
        this.put("titleTr", titleTr);
    }

    public String getBaidu_wiki() {

        return this.getString("baiduWiki");
    }

    public void setBaidu_wiki(String baiduWiki) {
        this.put("baidu_wiki", baiduWiki);
    }

    public Authors getObjectAuthor() {
        // For objects built by LocalWorks.toWorks, this pointer carries the author's object id
        // taken from author_remote_id.
        return (Authors) this.getAVObject("author");
    }

    public String getAuthor() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("authorNameTr"))) {
                return this.getString("authorName");
            } else {
                return this.getString("authorNameTr");
            }
        }
        return this.getString("authorName");
    }

    public void setAuthor(String authorName) {
        this.put("authorName", authorName);
    }


    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("dynastyTr"))) {
                return this.getString("dynasty");
            } else {
                return this.getString("dynastyTr");
            }
        }

        return this.getString("dynasty");
    }

    public void setDynasty(String dynasty) {
        this.put("dynasty", dynasty);
    }


    public String getKind_cn() {
        // Kind lives under the key "kind" with no Tr variant, so it is returned unchanged whatever
        // the setting.
        return this.getString("kind");
    }

    public void setKind_cn(String kind) {
        this.put("kind", kind);
    }

    public String getContent() {

        String fontGroupJson = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,
                "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontGroupJson);
            if (null != fontGroup) {
                Font font = fontGroup.getFont();
                // Same font rules as getTitle, applied to content and contentTr.
                if (font.needSimple()) {
                    return this.getString("content");
                } else if (font.needTradtional()) {
                    return this.getString("contentTr");
                } else {
                    if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                        if (TextUtils.isEmpty(this.getString("contentTr"))) {
                            return this.getString("content");
                        } else {
                            return this.getString("contentTr");
                        }
                    }

                    return this.getString("content");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("contentTr"))) {
                return this.getString("content");
            } else {
                return this.getString("contentTr");
            }
        }

        return this.getString("content");
    }

    public void setContent(String content) {
        this.put("content", content);
    }

    public void setContentTr(String contentTr) {
        this.put("contentTr", contentTr);
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("introTr"))) {
                return this.getString("intro");
            } else {
                return this.getString("introTr");
            }
        }
        return this.getString("intro");
    }


    public void setIntro(String intro) {
        this.put("intro", intro);
    }

    public String getLayout() {
        return this.getString("layout");
    }

    public void setLayout(String layout) {
        this.put("layout", layout);
    }

    public String getAnnotation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("annotationTr"))) {
                return this.getString("annotation");
            } else {
                return this.getString("annotationTr");
            }
        }

        return this.getString("annotation");
    }

    public void setAnnotation(String annotation) {
        this.put("annotation", annotation);
    }

    public String getTranslation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("translationTr"))) {
                return this.getString("translation");
            } else {
                return this.getString("translationTr");
            }
        }

        return this.getString("translation");
    }

    public void setTranslation(String translation) {
        this.put("translation", translation);
    }

    public String getAppreciation() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("appreciationTr"))) {
                return this.getString("appreciation");
            } else {
                return this.getString("appreciationTr");
            }
        }

        return this.getString("appreciation");
    }

    public void setAppreciation(String appreciation) {
        this.put("appreciation", appreciation);
    }

    public String getMasterComment() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("masterCommentTr"))) {
                return this.getString("masterComment");
            } else {
                return this.getString("masterCommentTr");
            }
        }
        return this.getString("masterComment");
    }

    public void setMasterComment(String masterComment) {
        this.put("masterComment", masterComment);
    }

    public int getLocalWorkId() {
        // Local table id stored as an int under "workId"; LocalWorks.toWorks sets it from its
        // string id.
        return this.getInt("workId");
    }

    public void setLocalWorkId(int workId) {
        this.put("workId", workId);
    }

    public int getPostCount() {
        return this.getInt("postsCount");
    }

    public String getAuthorDesc() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            if (TextUtils.isEmpty(this.getString("authorDescTr"))) {
                return this.getString("authorDesc");
            } else {
                return this.getString("authorDescTr");
            }
        }
        return this.getString("authorDesc");
    }

    public void setAuthorDesc(String authorDesc) {
        this.put("authorDesc", authorDesc);
    }

    public void setAuthorDescTr(String authorDescTr) {
        this.put("authorDescTr", authorDescTr);
    }

    // The content up to and including the first full stop or question mark.
    public String getSubTitle() {
        // getContent has already applied the font and setting rules, so the excerpt comes from
        // whichever variant would be shown.
        String content = getContent();

        if (TextUtils.isEmpty(content)) return "";

        int index = -1;
        String subTitle = "";

        try {
            // Only the full-width 。 and ？ marks are searched; ASCII punctuation is not.
            int index1 = content.indexOf("。");
            int index2 = content.indexOf("？");

            L.i("index==" + index1 + "=" + index2);

            // min picks the earlier mark when both exist, but gives -1 when either is missing, so
            // max then takes the one found. Example: "床前明月光，疑是地上霜。举头望明月" has 。 at 11 and no ？, so
            // min is -1, max is 11, and the excerpt is the first 12 characters, ending at 。.
            index = Math.min(index1, index2);
            if (index == -1) {
                index = Math.max(index1, index2);
            }

            // With neither mark, both indexes are -1, index + 1 is 0 and substring returns an
            // empty string, which the check below turns into "".
            subTitle = content.substring(0, index + 1);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(subTitle)) {
            return "";
        }

        return subTitle;
    }

    private int workId;

}
