/*
 * Wraps a cloud-stored "Ad" record as a typed object: each getter reads one field by name from the
 * underlying AVObject data, and pointer fields are cast to the model class the caller expects, so
 * a pointer holding a record of another class fails at the cast.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.Quiz;

@AVClassName("Ad")
public class Ad extends AVObject {
    public int getKind() {
        return getInt("kind");
    }

    public String getName() {
        return getString("name");
    }

    public LikePost getPost() {
        return (LikePost) getAVObject("post");
    }

    /**
     * Gives "" rather than null when no image file is set or reading it throws, so callers always
     * get a non-null string.
     */
    public String getImageUrl() {
        String url = "";
        try {
            if (getAVFile("image") == null)
                return url;
            else
                url = getAVFile("image").getUrl();
        } catch (Exception e) {

        }

        return url;
    }

    public String getUrl() {
        return getString("url");
    }

    public PostCollection getPostColl() {
        return (PostCollection) getAVObject("postCollection");
    }

    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getAVObject("album");
    }
}
