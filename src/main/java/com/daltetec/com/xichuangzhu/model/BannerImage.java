/*
 * Typed view of a cloud "BannerImage" record with the same field layout as Ad but no quiz pointer:
 * getters read fields by name, and pointer fields are cast to their model classes.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@AVClassName("BannerImage")
public class BannerImage extends AVObject {
    public int getKind() {
        return getInt("kind");
    }

    public String getName() {
        return getString("name");
    }

    /**
     * The cast fails if the "post" pointer holds a record of another registered class.
     */
    public LikePost getPost() {
        return (LikePost) getAVObject("post");
    }

    /**
     * Yields "" when no image file is set or the lookup throws, never null.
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

    public XTAlbum getAlbum() {
        return (XTAlbum) getAVObject("album");
    }
}
