/*
 * Typed view of a cloud "Font" record. It exposes pricing through payKind (0, 1 and 2 tested by
 * isFree, isVip and isPay), and picks one of four preview images from the font's chineseKind, the
 * app-wide getFanjian() setting and the night-mode default. The object id of the font's FontGroup
 * decides both whether the font counts as downloaded and whether it is the selected one. Those
 * checks go through getGroupId(), so they need the "group" pointer to be set.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

@AVClassName("Font")
public class Font extends AVObject {

    public FontGroup getGroup() {
        return (FontGroup) getAVObject("group");
    }

    public String getGroupId() {
        return getGroup().getObjectId();
    }

    public String getName() {
        // No fallback here: with setting "2" this returns "nameTr" even when only "name" is set.
        if(XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            return getString("nameTr");
        } else {
            return getString("name");
        }
    }

    public String getUrl() {
        return getString("url");
    }

    public boolean isSystem() {
        return getBoolean("isSystem");
    }

    /**
     * Depends on the localized name: when getName() gives null, e.g. setting "2" with no nameTr,
     * the price reads as 0 whatever "price" holds.
     */
    public int getPrice() {
        if(getName()==null){
            return 0;
        } else {
           return getInt("price");
        }
    }

    public int getPayKind() {
        return getInt("payKind");
    }

    /**
     * 0 simplified
     * 1 traditional
     * other: both
     */
    public int getChineseKind() {
        return getInt("chineseKind");
    }

    public String getImage() {
        AVFile file;
        // chineseKind 0 uses the base previews and 1 the "Tr" previews; any other value follows
        // the setting, e.g. kind 2 with setting "2" and night mode on picks previewImageTrNight.
        if(getChineseKind()==0){
            if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                file = getAVFile("previewImageNight");
            }else {
                file = getAVFile("previewImage");
            }
        } else {
            if(getChineseKind()==1){
                if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                    file = getAVFile("previewImageTrNight");
                }
                else
                    file = getAVFile("previewImageTr");
            }
            else {
                if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
                    if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                        file = getAVFile("previewImageTrNight");
                    }
                    else {
                        file = getAVFile("previewImageTr");
                    }
                }
                else {
                    if(AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES){
                        file = getAVFile("previewImageNight");
                    }else {
                        file = getAVFile("previewImage");
                    }
                }
            }
        }
        // A missing preview file yields "" instead of null.
        if(file == null)
            return "";
        else
            return file.getUrl();
    }

    /**
     * payKind values outside 0 to 2 make isFree, isVip and isPay all false.
     */
    public boolean isFree() {
        return getInt("payKind") == 0;
    }

    public boolean isVip() {
        return getInt("payKind") == 1;
    }

    public boolean isPay() {
        return getInt("payKind") == 2;
    }

    public boolean isLoad() {

        // Fonts in either of these two group ids, the same ids isChecked() uses as defaults, count
        // as present without a file check; any other font is present when a file named by its
        // object id exists under FileUtils.getXczDbPath().
        if((getGroupId().equals("5c0b87a9303f39005f7233e5"))||(getGroupId().equals("5c00a330808ca400729ac8d9")))
            return true;
        else
            return FileUtils.isFileExist(FileUtils.getXczDbPath() + getObjectId());
    }

    public boolean isBought() {
        return getBoolean("isBought");
    }

    public void setIsBought(boolean isBought) {
        put("isBought", isBought);
    }

    /**
     * Reads the saved group id for poetry or for other text from SharedParametersService,
     * substitutes the fixed default when it is empty, and reports whether this font's group
     * matches it.
     */
    public boolean isChecked(Context context, boolean isPoetry) {
        String id;
        if (isPoetry) {
            id = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
            if (TextUtils.isEmpty(id)) {
                id = "5c0b87a9303f39005f7233e5";
            }
        } else {
            id = SharedParametersService.getStringValue(context, "FONT_GROUP");
            if (TextUtils.isEmpty(id)) {
                id = "5c00a330808ca400729ac8d9";
            }
        }
        return getGroupId().equals(id);
    }

    public boolean needSimple() {
        return getBoolean("simplifiedChineseRequired");
    }

    public boolean needTradtional() {
        return getBoolean("traditionalChineseRequired");
    }

}
