/*
 * Typed view of a cloud "FontGroup" record holding a list of Font variants and a list of tags.
 * getFont() picks the one variant to show: a lone font as is, otherwise the first whose
 * chineseKind matches the app-wide setting. getMyFont() adds the current user's entitlement on top
 * of that choice, and getFontByTag() routes a filter tag to one of the two.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

@AVClassName("FontGroup")
public class FontGroup extends AVObject {

    public List<Font> getFonts() {
        return getList("fonts", Font.class);
    }

    public Font getFont() {
        // With several fonts, setting "1" looks for chineseKind 0 and any other setting for 1, so
        // a variant of another kind is never chosen; an empty list also ends in null.
        List<Font> fonts = getFonts();
        if(fonts==null)
            return null;
        else {
            if(fonts.size()==1){
                return fonts.get(0);
            } else {
                
                int type = 0;
                if("1".equals(XichuangzhuApplication.getInstance().getFanjian())){
                    //简体
                    type = 0;
                }
                else{
                    // 繁体
                    type = 1;
                }
                for(Font font : fonts){
                    if(font.getChineseKind() == type){
                        return font;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: a group with one VIP font gives that font to a VIP user (per Utils.isVip) but null
     * to others unless it is bought; with several fonts, a failed entitlement check on one
     * same-kind font moves the search on to the next.
     */
    private Font getMyFont(){
        List<Font> fonts = getFonts();
        if(fonts==null)
            return null;
        else {
            if(fonts.size()==1){
                Font font = fonts.get(0);

                if(Utils.isVip(AVUser.getCurrentUser())){
                    if(font.isVip() || font.isFree() || font.isBought())
                        return font;
                } else {
                    if(font.isFree()|| font.isBought())
                        return font;
                }

            } else {
                int type = 0;
                if("1".equals(XichuangzhuApplication.getInstance().getFanjian())){
                    //简体
                    type = 0;
                }
                else{
                    // 繁体
                    type = 1;
                }
                for(Font font : fonts){
                    if(font.getChineseKind() == type){
                        if(Utils.isVip(AVUser.getCurrentUser())){
                            if(font.isVip() || font.isFree() || font.isBought())
                                return font;
                        } else {
                            if(font.isFree()|| font.isBought())
                                return font;
                        }
                    }
                }

            }
        }
        return null;
    }

    /**
     * "全部" maps to getFont() and "我的" to getMyFont(); any other tag returns getFont() only when
     * the group's "tags" list holds it, and an empty tag, a missing tag list or an absent tag give
     * null.
     */
    public Font getFontByTag(String tag){
        if(TextUtils.isEmpty(tag)){
            return null;
        } else {
            if("全部".equals(tag)){
                return getFont();
            } else if("我的".equals(tag)){
                return getMyFont();
            } else {
                List<String> tags = getTags();
                if(tags==null){
                    return null;
                } else {
                    if(tags.contains(tag))
                        return getFont();
                    else
                        return null;
                }
            }
        }

    }

    /**
     * Returns "" when no variant fits, otherwise that variant's localized name.
     */
    public String getName() {
        if(getFont()==null){
            return "";
        } else {
            return getFont().getName();
        }
    }

    /**
     * Unlike the Tr fallbacks elsewhere, only "1" counts here: any other setting reads "descTr".
     */
    public String getDesc(){
        if(XichuangzhuApplication.getInstance().getFanjian().equals("1")){
            return getString("desc");
        }else {
            return getString("descTr");
        }
    }

    public List<String> getTags(){
        return getList("tags");
    }
}
