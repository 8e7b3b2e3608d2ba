/*
 * Wraps one cloud banner entry, returning its kind, image URL, link URL, and the post and user it
 * points to.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@AVClassName("PostCollectionBannerImage")
public class PostCollectionBannerImage extends AVObject {
    public PostCollectionBannerImage() {

    }

    public int getKind() {
        return this.getInt("kind");
    }

    public String getImg() {
        // Checks for a missing image file first, so getUrl is never called on null and an empty
        // string comes back instead.
        if (getAVFile("image") == null) {
            return "";
        }
        return this.getAVFile("image").getUrl();
    }

    public String getUrl() {
        return this.getString("url");
    }

    public LikePost getPost() {
        // The stored pointer is cast to LikePost, so the post field has to hold that class.
        return (LikePost) this.getAVObject("post");
    }

    public AVUser getUser() {
        return (AVUser) this.getAVObject("user");
    }
}
