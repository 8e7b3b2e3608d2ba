/*
 * A serializable record for one playable audio item and the poem it belongs to, serializable so
 * AudioLoadUtil can store lists of them in preferences. Three toAudioModel overloads build it from
 * a post, from a WorksTrack or from an XTTrack, marking the source in tag as "post", "xmly" or
 * "xt". Each copies the audio address, duration and speaker, then takes the poem's text either
 * from a Works object or, when none is attached, from the track's own title and description. Only
 * the post overload sets postId, and getAudioUrl uses postId to swap in a downloaded local file.
 * For the other two sources, postId stays null and the lookup returns "", so the remote address is
 * used.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.mlaya.WorksTrack;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.Serializable;

public class AudioModel implements Serializable {
    private String workAuthor;
    private String workTitle;
    private String userName;
    private String userAvatar;
    /**
     * Absolute path of the saved file; set by AudioLoadUtil after a download, never by the
     * factories here.
     */
    private String localAudioUrl;
    private String audioUrl;
    private int audioDuration;
    private String postId;
    private String workLayout;
    private String workContent;
    private String workDynasty;
    /**
     * Starts as "" so a model returned early by a factory has an empty tag rather than null.
     */
    private String tag = "";
    /**
     * postCName and postCId are filled by no factory here; xtCName and xtCId are set only by the
     * WorksTrack overload, from the track's album.
     */
    private String postCName;
    private String postCId;
    private String xtCName;
    private String xtCId;

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getAudioUrl() {
        // Each call searches the download list, which may read preferences the first time and
        // checks file existence. Example: a record for this postId whose file exists yields its
        // absolute path; if that file was deleted, the stored remote audioUrl is returned.
        String loadLocal = AudioLoadUtil.getInstance().isLoadedUrl(postId);
        L.i("lcu--"+loadLocal);
        return TextUtils.isEmpty(loadLocal)?audioUrl:loadLocal;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLocalAudioUrl() {
        return localAudioUrl;
    }

    public void setLocalAudioUrl(String localAudioUrl) {
        this.localAudioUrl = localAudioUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getWorkAuthor() {
        return workAuthor;
    }

    public void setWorkAuthor(String workAuthor) {
        this.workAuthor = workAuthor;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    /**
     * A null post yields an empty model with tag "" instead of null.
     */
    public static AudioModel toAudioModel(LikePost post) {
        AudioModel model = new AudioModel();
        if(post==null){
            return model;
        }
        model.setTag("post");
        // The cast narrows the post's duration to an int.
        model.setAudioDuration((int) post.getDuration());
        model.setAudioUrl(post.getAudioUrl());
        model.setUserAvatar(post.getAvatarUrl(150));
        model.setUserName(post.getAuthorName());
        model.setPostId(post.getObjectId());
        if(post.getWorks()!=null) {
            // The local id is turned into a string for the lookup; the locally stored Works is
            // preferred, and the post's own Works is used when none is found.
            Works postWork = new CollectionKindListDao(XichuangzhuApplication.mContext).getWorksById(post.getWorks().getLocalWorkId()+"");
            if(postWork==null){
                postWork = post.getWorks();
            }
            model.setWorkAuthor(postWork.getAuthor());
            model.setWorkTitle(postWork.getTitle());
            model.setWorkContent(postWork.getContent());
            model.setWorkLayout(postWork.getLayout());
            model.setWorkDynasty(postWork.getDynasty());
        }
        return model;
    }
    /**
     * works must be non-null since getTrack is called on it directly; a null track gives an empty
     * model with tag "".
     */
    public static AudioModel toAudioModel(WorksTrack works) {
        Track track = works.getTrack();
        Works moWork = works.getWorks();
        AudioModel model = new AudioModel();
        if(track==null){
            return model;
        }
        model.setTag("xmly");
        model.setAudioDuration(track.getDuration());
        model.setAudioUrl(track.getPlayUrl64());
        model.setUserAvatar(track.getCoverUrlLarge());
        // Without an announcer userName stays null.
        if(track.getAnnouncer()!=null) {
            model.setUserName(track.getAnnouncer().getNickname());
        }
        if(moWork!=null) {
            model.setWorkTitle(moWork.getTitle());
            model.setWorkContent(moWork.getContent());
            model.setWorkAuthor(moWork.getAuthor());
            model.setWorkLayout(moWork.getLayout());
            model.setWorkDynasty(moWork.getDynasty());
        }else{
            // With no Works attached, layout is forced to "html" and title and content come from
            // the track's title and intro.
            model.setWorkLayout("html");
            model.setWorkTitle(track.getTrackTitle());
            model.setWorkContent(track.getTrackIntro());
        }
        // The album is read without a null check, so the track must carry one.
        model.setXtCName(track.getAlbum().getAlbumTitle());
        model.setXtCId(track.getAlbum().getAlbumId()+"");
        return model;
    }
    /**
     * track must be non-null; unlike the other overloads there is no early return, so tag is
     * always "xt".
     */
    public static AudioModel toAudioModel(XTTrack track) {
        Works works = track.getWorks();
        AVUser user = track.getUser();
        AudioModel model = new AudioModel();
        model.setTag("xt");
        model.setAudioDuration(track.getDuration());
        model.setAudioUrl(track.getPlayUrl());
        if(user!=null) {
            // Any exception while reading the avatar file is swallowed, leaving userAvatar null
            // while userName is still set.
            try {
                model.setUserAvatar(user.getAVFile("avatar").getUrl());
            }catch (Exception e){}
            model.setUserName(user.getUsername());
        }
        if(works!=null) {
            model.setWorkTitle(works.getTitle());
            model.setWorkContent(works.getContent());
            model.setWorkAuthor(works.getAuthor());
            model.setWorkLayout(works.getLayout());
            model.setWorkDynasty(works.getDynasty());
        }else{
            // Layout and dynasty are not set in this branch, so they stay null, unlike the "html"
            // layout of the WorksTrack overload.
            model.setWorkTitle(track.getTitle());
            model.setWorkContent(track.getDesc());
        }
        return model;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkLayout() {
        return workLayout;
    }

    public void setWorkLayout(String workLayout) {
        this.workLayout = workLayout;
    }

    public String getWorkDynasty() {
        return workDynasty;
    }

    public void setWorkDynasty(String workDynasty) {
        this.workDynasty = workDynasty;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPostCName() {
        return postCName;
    }

    public void setPostCName(String postCName) {
        this.postCName = postCName;
    }

    public String getPostCId() {
        return postCId;
    }

    public void setPostCId(String postCId) {
        this.postCId = postCId;
    }

    public String getXtCName() {
        return xtCName;
    }

    public void setXtCName(String xtCName) {
        this.xtCName = xtCName;
    }

    public String getXtCId() {
        return xtCId;
    }

    public void setXtCId(String xtCId) {
        this.xtCId = xtCId;
    }
}
