/*
 * Downloads a post's audio in the background, saves it as a local .mp3 file and keeps a list of
 * AudioModel records stored under the "LOACAL_AUDIO" preference key, so later lookups can find the
 * local copy. The instance, the context and the list are all static and shared by every caller.
 * The lookups read the list from preferences on first use and count a record only while its file
 * still exists. load checks for a copy, fetches the bytes through an AVFile callback, then
 * saveAudio writes them on a new thread, puts the record at the front of the list and stores the
 * whole list.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioLoadUtil {

    private static AudioLoadUtil audioUtil;
    private static Context mcontext;
    private static List<AudioModel> models;

    /**
     * Sets the shared context on every call, before any preference access; the instance itself is
     * created once.
     */
    public static AudioLoadUtil getInstance(){
        mcontext = XichuangzhuApplication.mContext;
        if(audioUtil==null) {
            audioUtil = new AudioLoadUtil();
        }
        return audioUtil;
    }

    public void load(final LikePost post){
        // Besides deciding, this call leaves models non-null, which saveAudio relies on when it
        // adds the new record.
        if(isLoaded(post.getObjectId())){
            ToastUtils.shortShowToast("该语音已经下载过");
            return;
        }
        ToastUtils.shortShowToast("已加入下载队列");
        AVFile file = new AVFile("audio.mp3",post.getAudioUrl(),null);
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                // On an error or empty data nothing is saved and no further message is shown.
                if(e==null&&bytes!=null){
                    saveAudio(post,bytes);
                }
            }
        });
    }

    /**
     * A record whose file was deleted does not count, so load downloads that post again.
     */
    private boolean isLoaded(String postId){
        if(TextUtils.isEmpty(postId)){
            return false;
        }
        if(models==null) {
            models = (List<AudioModel>) SharedPreferenceUtils.get(mcontext, "LOACAL_AUDIO");
        }
        if(models==null){
            models = new ArrayList<>();
        }
        for(AudioModel model:models){
            if(postId.equals(model.getPostId())&&FileUtils.isFileExist(model.getLocalAudioUrl())){
                return true;
            }
        }
        return false;
    }
    /**
     * Same search as isLoaded but returns the path, or "" for an empty id or no match; saveAudio
     * inserts at index 0, so the newest matching record wins.
     */
    public String isLoadedUrl(String postId){
        if(TextUtils.isEmpty(postId)){
            return "";
        }
        if(models==null) {
            models = (List<AudioModel>) SharedPreferenceUtils.get(mcontext, "LOACAL_AUDIO");
        }
        if(models==null){
            models = new ArrayList<>();
        }
        for(AudioModel model:models){
            if(postId.equals(model.getPostId())&&FileUtils.isFileExist(model.getLocalAudioUrl())){
                return model.getLocalAudioUrl();
            }
        }
        return "";
    }

    /**
     * Slashes become underscores so a part cannot add directories, e.g. "a/b" gives "a_b";
     * String.valueOf turns null into "null".
     */
    private static String fileNamePart(String part) {
        return String.valueOf(part).replace('/', '_').replace('\\', '_');
    }

    private void saveAudio(final LikePost post, final byte[] bytes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                FileOutputStream fout;
                try {
                    // Path is the directory string plus title_username_millis.mp3 with no
                    // separator added; the timestamp keeps repeated downloads of the same post
                    // from overwriting each other.
                    file = new File(FileUtils.getXczDbPath()
                            + fileNamePart(post.getWorks() == null ? null : post.getWorks().getTitle()) + "_"
                            + fileNamePart(post.getUser().getUsername())
                            + "_" + System.currentTimeMillis() + ".mp3");
                    fout = new FileOutputStream(file);
                    fout.write(bytes, 0, bytes.length);
                    fout.flush();
                    // The record is built only after the write succeeded, so failed writes never
                    // enter the list.
                    AudioModel model = AudioModel.toAudioModel(post);
                    model.setLocalAudioUrl(file.getAbsolutePath());
                    models.add(0,model);
                    SharedPreferenceUtils.save(mcontext, models, "LOACAL_AUDIO");
                } catch (IOException e) {
                    // On failure the list and preferences are left unchanged.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
