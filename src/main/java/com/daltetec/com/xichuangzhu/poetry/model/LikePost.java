/*
 * Typed wrapper over cloud objects of class Post. It reads counts, text, media file URLs, the
 * posting user and related objects by field key. A post's kind is its channel: getChannel reads
 * the object id of the channel pointer, the is*Post checks compare that id with fixed channel id
 * constants, and getNameById maps those ids to Chinese display names, which getChannelName falls
 * back to. Media getters return "" rather than null when a file field is absent. getAudioUrl
 * chooses between a compressed and a full audio file according to the current user's VIP status.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

@AVClassName("Post")
public class LikePost extends AVObject {
    /**
     * Object ids of channel records. getChannel returns ids in this form and getNameById switches
     * on these constants, so a new channel needs both a constant and a case there before it gets a
     * name.
     */
    public static final String WRITING_CHANNEL = "56ebd9b4816dfa0052dc3618";
    public static final String DRAW_CHANNEL = "56ebdd3f731956005d0d557f";
    public static final String NOTE_CHANNEL = "56f5f82a75c4cd4ccfc39ba3";
    public static final String AUDIO_CHANNEL = "56ebd9e57db2a20052ff4c96";
    public static final String PICTURE_CHANNEL = "56ebd7ebda2f60004c8218d2";
    public static final String ORIGINAL_CHANNEL = "56ebdbaf731956005c24be9a";
    public static final String DAYREWAR_CHANNEL = "56ebd926f3609a00545a5a73";
    public static final String MUSIC_CHANNEL = "58e728258d6d81006174b7f1";
    public static final String MARKET_CHANNEL = "58ca1ff5570c3500588e9d70";//集市
    public static final String FEED_BACK = "5c415bed7565716f2487e621";
    public static final String VIDEO_CHANNEL = "5a431d142f301e003ceb27ff";//视频
    public static final String SEAL_CUTTING = "5ca36f480237d700688ae299";//篆刻
    public static final String ESSAY_CHANNE = "5a25149b0b616000459af427";//随笔
    public static final String NEWPOETRY_CHANNEL = "5aefccf8fb4ffe0068c149d3";//新诗
    public static final String NOVEL_CHANNEL = "5b703c4ba22b9d0031849e61";//故事
    public static final String HAN_FU = "5e5e558c21b47e0081e6c591";//汉服

    public LikePost() {

    }

    public int getLikesCount() {
        return getInt("likesCount");
    }

    /**
     * The count comes from the server field tippingsCount.
     */
    public int getRewardsCount() {
        return getInt("tippingsCount");
    }

    public int getCommentsCount() {
        return getInt("commentsCount");
    }

    /**
     * The quote is stored in the post's text field; setQuote writes the same key.
     */
    public String getQuote() {
        return getString("text");
    }

    public void setQuote(String quote) {
        put("text", quote);
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public Works getWorks() {
        return (Works) getAVObject("work");
    }


    /**
     * Appends an image-processing query with the width set to twidth; e.g. twidth 300 gives the
     * file URL followed by "?imageView2/2/w/300". A post without an image yields "" instead of a
     * URL.
     */
    public String getImageUrl(int twidth) {
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl() + "?imageView2/2/w/" + twidth;
    }

    public String getImageUrl() {
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl();
    }

    /**
     * A missing channel cannot make these checks throw, because getChannel then returns "", which
     * matches no constant.
     */
    public boolean isDayRewarPost() {
        return getChannel().equals(DAYREWAR_CHANNEL);
    }

    public boolean isNotePost() {
        return getChannel().equals(NOTE_CHANNEL);
    }

    public boolean isWritingPost() {
        return getChannel().equals(WRITING_CHANNEL);
    }

    public boolean isAudioPost() {
        return getChannel().equals(AUDIO_CHANNEL);
    }

    public boolean isDrawPost() {
        return getChannel().equals(DRAW_CHANNEL);
    }

    public boolean isPicturePost() {
        return getChannel().equals(PICTURE_CHANNEL);
    }

    public boolean isOriginalPost() {
        return getChannel().equals(ORIGINAL_CHANNEL);
    }

    public boolean isMusicPost() {
        return getChannel().equals(MUSIC_CHANNEL);
    }

    public boolean isMarketPost() {
        return getChannel().equals(MARKET_CHANNEL);
    }

    public boolean isEssayPost() {
        return getChannel().equals(ESSAY_CHANNE);
    }


    /**
     * Reads only the pointer's object id, so the channel's other fields need not be loaded for the
     * is*Post checks.
     */
    public String getChannel() {
        if (getAVObject("channel") == null) {
            return "";
        } else {
            return getAVObject("channel").getObjectId();
        }
    }

    //长度
    public float getDuration() {
        // Stored as an integer and widened to float, e.g. 95 becomes 95.0f.
        return getInt("duration");
    }

    //集市外链接
    public String getMarketUrl() {
        // Reads the same url field as getExternalUrl and getAdUrl.
        return getString("url");
    }

    //普通外链接
    public String getExternalUrl() {
        return getString("url");
    }

    /**
     * Reads back the value that setLiked put under the same key.
     */
    public boolean isLiked() {
        return getBoolean("liked");
    }

    public void setLiked(boolean isLiked) {
        put("liked", isLiked);
    }

    public boolean isFollowed() {
        return getBoolean("followed");
    }

    public void setFollowed(boolean followed) {
        put("followed", followed);
    }

    public void setCollected(boolean collected) {
        put("collected", collected);
    }

    public boolean getCollected() {
        return getBoolean("collected");
    }

    public String getVideoUrl() {
        if (getAVFile("video") == null) {
            return "";
        }
        return getAVFile("video").getUrl();
    }

    public String getVideoCover() {
        if (getAVFile("videoCover") == null) {
            return "";
        }
        return getAVFile("videoCover").getUrl();
    }


    public int getVideoWidth() {
        return getInt("videoWidth");
    }

    public int getVideoHeight() {
        return getInt("videoHeight");
    }

    /**
     * The full audio file, used for VIP users and as the fallback for everyone else.
     */
    private String getVipAudio() {

        if (getAVFile("audio") == null) {
            return "";
        }
        return getAVFile("audio").getUrl();
    }

    //音频
    public String getAudioUrl() {
        // VIP users, as judged by Utils.isVip on the current user, get the full audio file. Other
        // users get compressedAudio, fall back to the full file when no compressed file exists,
        // and get "" when neither exists.
        if (Utils.isVip(AVUser.getCurrentUser())) {
            return getVipAudio();
        }
        if (getAVFile("compressedAudio") == null) {
            return getVipAudio();
        }
        return getAVFile("compressedAudio").getUrl();
    }


    // 用户头像
    public String getAvatarUrl(int twidth) {
        if (getAVUser("user") == null) {
            return "";
        }
        try {
            // The avatar is always requested at size 200 through Utils.getImgUrl. Any exception,
            // such as one from a user with no avatar file, returns "".
            return Utils.getImgUrl(getAVUser("user").getAVFile("avatar").getUrl(), 200);
        } catch (Exception e) {
            return "";
        }
    }

    public String getAuthorName() {
        if (getAVUser("user") == null) {
            return "";
        }
        return getAVUser("user").getString("username");
    }

    public AVUser getUser() {
        return getAVUser("user");
    }


    // 频道名称
    public String getChannelName() {
        try {
            // Tries three sources in order: the post's own channelName field, the channel object's
            // name, then the fixed id-to-name table. E.g. a channel pointer with no loaded name
            // and the AUDIO_CHANNEL id yields that channel's table label. A missing channel
            // pointer makes the chained call throw, which returns "".
            if (!TextUtils.isEmpty(getString("channelName"))) {
                return getString("channelName");
            } else if (!TextUtils.isEmpty(getAVObject("channel").getString("name"))) {
                return getAVObject("channel").getString("name");
            } else {
                return getNameById(getAVObject("channel").getObjectId());
            }
        } catch (Exception e) {
            return "";
        }
    }

    //广告标记
    public String getAdImage() {
        if (getAVFile("adImage") == null) {
            return "";
        }
        return getAVFile("adImage").getUrl();
    }

    /**
     * A switch on a String compares with equals, so a null channelId throws NullPointerException;
     * an unknown id returns "".
     */
    public static String getNameById(String channelId) {
        switch (channelId) {
            case DAYREWAR_CHANNEL:
                return "日赏";
            case NOTE_CHANNEL:
                return "笔记";
            case WRITING_CHANNEL:
                return "写字";
            case AUDIO_CHANNEL:
                return "语音";
            case DRAW_CHANNEL:
                return "绘画";
            case PICTURE_CHANNEL:
                return "配图";
            case ORIGINAL_CHANNEL:
                return "原创";
            case MUSIC_CHANNEL:
                return "音乐";
            case MARKET_CHANNEL:
                return "市集";
            case ESSAY_CHANNE:
                return "随笔";
            case VIDEO_CHANNEL:
                return "视频";
            case NEWPOETRY_CHANNEL:
                return "新诗";
            case NOVEL_CHANNEL:
                return "故事";
            case SEAL_CUTTING:
                return "篆刻";
            case HAN_FU:
                return "汉服";
            default:
                return "";
        }
    }

    public boolean isUserSticked() {
        return getBoolean("stickedInUserPage");
    }

    /**
     * Held only in this Java object, not among the AVObject fields, so it starts false on every
     * instance and is never saved to the server.
     */
    private boolean isExpanded = false;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public Boolean getShowMyTit() {
        // Boxes getBoolean's result; setMyTit can only ever set the flag to true.
        if (getBoolean("showMyTit")) {
            return true;
        } else {
            return false;
        }
    }

    public void setMyTit() {
        put("showMyTit", true);
    }

    public List<PostTag> getTags() {
        // The raw list is assigned to List<PostTag> without a checked cast, then logged and
        // returned as is.
        List<PostTag> tags = getList("tags");
        L.i("tags==" + tags);

        return tags;
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getAVObject("album");
    }

    public String getAdUrl() {
        return getString("url");
    }

    public int getAdKind() {
        // The link kind is read from the urlKind field that goes with getAdUrl.
        return getInt("urlKind");
    }

    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }

    public PostCollection getCollection() {
        return (PostCollection) getAVObject("postCollection");
    }

    public int getJumpKind() {
        return getInt("jumpKind");
    }
}
