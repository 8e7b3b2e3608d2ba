/*
 * Wraps the cloud PostCollection class, exposing its name, description, post count and submission
 * flag, plus URLs for its banner image and its owner's avatar.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("PostCollection")
public class PostCollection extends AVObject {

    public PostCollection() {

    }

    public String getName() {
        return this.getString("name");
    }

    public String getDesc() {
        return this.getString("desc");
    }

    public int getPostsCount() {
        return this.getInt("postsCount");
    }
    
    public boolean allowSubmitPost(){
    	return this.getBoolean("allowSubmitPost");
    }
    
    public String getCover(){
        // A missing bannerImage file throws inside the try; the exception is logged and an empty
        // string is returned.
        try {
			return getAVFile("bannerImage").getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "";
    }

    public String getUserCover(int imgWidth) {
        AVUser user = getAVUser("user");
        if (user == null) {
            return "";
        }
        String url="";
        // Appends the width to a resize query on the avatar URL; for example, width 120 gives
        // avatarUrl + "?imageView2/2/w/120". A missing avatar leaves the result empty.
        try {
             url = this.getAVUser("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/";
            			url = url + String.valueOf(imgWidth);
        } catch (Exception e) {
        }
        return url;
    }
}
