/*
 * Holds process-wide shared values: mutable static flags, counters and ids that screens set and
 * read to signal each other, next to fixed strings and request codes. The mutable fields are plain
 * statics with no synchronization, so they return to their initial values whenever the process
 * restarts and any class can change them.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.model.Ad;

import java.util.List;

public class Constant {
    /**
     * These flags start false and stay set until some code clears them.
     */
    public static boolean hasDayChannel = false,studyPlanChange = false;
    public static boolean hasReward = false,hasAddCouplet = false;
    public static String xtAlbumID = "";
    public static final String HUAWENFANGSONG = "fonts/wyue.otf";
    public static boolean dbError = false,hasChannelChanged = false,hasSelectChannel=false;
    public static int vpHeight = 0,floatPlayerX = 0,floatPlayerY = 0;
    public static String staticPostID = "",followedUser = "";
    /**
     * Null until assigned elsewhere, so readers must check it before use.
     */
    public static List<Ad> adDataList;
    public static boolean xmlyHasPaid = false;
    public static boolean hasEditQuote = false;
    public static final String LOGO = "http://bigfile.example/App@300.png";

    //  cardUrl
    public static final String CARD_URL ="http://web.example/spdb-card";

    //wechat api
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    //--------------------------Request_Code------------------------------------------
    public static final int REQ_CODE_POST_COMMENT = 211;//写帖子评论
    /**
     * Request codes only need to differ from one another so that a result can be matched to the
     * request that asked for it.
     */
    public static final int REQ_CODE_REPLY_COMMENT = 212;//写帖子评论的回复
    public static final int REQ_CODE_CHANGE_PASWD=5712;
    public static final int REQ_CODE_CHANGE_PHONE =5711;
    public static final int REQ_CODE_ADD_RECMD = 541;//添加推荐
    public static final int REQ_CODE_ADD_ERRATA = 542;//添加勘误
    public static final int REQ_CODE_ORI_UPDATE = 27;
    /**
     * Action strings placed on an Intent so the receiving screen can tell which of the four flows
     * it serves.
     */
    public static final String INTENT_ACTION_REGISTER="REGISTER_APP";
    public static final String INTENT_ACTION_BINDPHONE="BIND_PHONE_NUM";
    public static final String INTENT_ACTION_CHGPHONE="CHANGE_PHONE_NUM";
    public static final String INTENT_ACTION_RESTPASW="RESET_PASSWORD";
    public static final String DEFAULT_AVATAR_URL = "http://lcfile.example/c3b740afe0edc90abe7e.png";
    public static int handPosition = 0;

    //------------------------使用条款---隐私政策----------------------
    public static final String termsUrl = "file:///android_asset/protocol.html";
    /**
     * Both pages are read from HTML files bundled in the app's assets rather than fetched over the
     * network.
     */
    public static final String privacyUrl = "file:///android_asset/privacy.html";



}
