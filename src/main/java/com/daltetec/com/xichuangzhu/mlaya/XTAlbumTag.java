/*
 * AVObject subclass for album tags, registered as XTAlbumTag. It holds the objectIds of eleven
 * known tag records as constants. getTagIcon maps a tag's objectId to a bundled drawable, so list
 * screens can show an icon without loading anything. Any id that is not one of the eleven falls
 * back to a generic icon.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;

@AVClassName("XTAlbumTag")
public class XTAlbumTag extends AVObject{
    /**
     * These must stay compile-time constants with distinct values, because they serve as switch
     * case labels and a duplicate label would not compile.
     */
    public static final String WENXUE = "5b1b4424a22b9d0034acff35"; //文学
    public static final String WENHUA ="5b1b448e17d009005ba0272d"; //文化
    public static final String SHENGHUO = "5b1b446ba22b9d0034ad012e";//生活
    public static final String GUOXUE = "5b1b441f67f356003191f352";//国学
    public static final String ERTONG = "5b1b431d9f5454003d83356c";//儿童
    public static final String FOXUE = "5b1b45099f54540035fe9bd0";//佛学
    public static final String YUWEN = "5b1a62df9f5454003b06faba";//语文
    public static final String JIAOYU = "5b1b46acd50eee0031e9af9d";//教育
    public static final String YINYUE = "5b1b42e0fe88c200367d108d";//音乐
    public static final String SHIGE = "5b1b429dfb4ffe0031345778";//诗歌
    public static final String XIQU = "5b1dde5917d009003b14b61f";

    public XTAlbumTag(){

    }

    public String getName(){
        return getString("name");
    }

    /**
     * The objectId must be non-null, since switching on a null String throws NullPointerException.
     * For example, passing YUWEN returns R.drawable.xm_yuwen.
     */
    public  static int getTagIcon(String objectId){
        int rs;
        switch (objectId){
            case WENXUE:
                rs = R.drawable.xm_wenxue;
                break;
            case WENHUA:
                rs = R.drawable.xm_wenhua;
                break;
            case SHENGHUO:
                rs = R.drawable.xm_shenghuo;
                break;
            case GUOXUE:
                rs = R.drawable.xm_guoxue;
                break;
            case ERTONG:
                rs = R.drawable.xm_ertong;
                break;
            case FOXUE:
                rs = R.drawable.xm_foxue;
                break;
            case YUWEN:
                rs = R.drawable.xm_yuwen;
                break;
            case JIAOYU:
                rs = R.drawable.xm_jiaoyu;
                break;
            case YINYUE:
                rs = R.drawable.xm_yinyue;
                break;
            case SHIGE:
                rs = R.drawable.xm_shige;
                break;
            case XIQU:
                rs = R.drawable.xm_xiqu;
                break;
            default:
                // Covers every id outside the eleven constants, including the recommended list's
                // tag.
                rs = R.drawable.xm_jingxuan;
                break;
        }


        return rs;
    }
}
