/*
 * Serializable holder for one splash advert. It carries image and fileName, an int kind, and
 * several possible targets: a url and ids for a post, topic, quiz, xtAlbumId and postCollectionId.
 * It has only getters and setters and does no checking of its own.
 */
package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * Splash ad saved by MainActivity (SharedPreferenceUtils "ADVER_MODEL") and shown by
 * SplashActivity; kind selects where a tap leads.
 */
public class AdversModel implements Serializable {
    /**
     * kind is a primitive int, so it reads 0 when never set.
     */
    private int kind;
    private String image;
    private String fileName;
    private String url;
    private String postId;
    private String topicId;
    private String quizId;
    private String xtAlbumId;
    private String postCollectionId;

    public int getKind() {
        return kind;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so passing null throws
     * NullPointerException.
     */
    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getXtAlbumId() {
        return xtAlbumId;
    }

    public void setXtAlbumId(String xtAlbumId) {
        this.xtAlbumId = xtAlbumId;
    }

    public String getPostCollectionId() {
        return postCollectionId;
    }

    public void setPostCollectionId(String postCollectionId) {
        this.postCollectionId = postCollectionId;
    }
}
