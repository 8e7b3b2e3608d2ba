/*
 * Wraps the cloud List class. It reads the list's name, description, owner, work count, display
 * order and secret flag by key, and builds image URLs for the list cover and for its owner's
 * avatar.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName("List")
public class PoetryList extends AVObject{

	 public PoetryList(){
		 	
	   }
    public String getName(){
    	return  getString("name");
    }
    public String getDesc(){
    	return  getString("desc");
    }
    public AVUser getUser(){
    	return  getAVUser("user");
    }
    public int getWorkCount(){
    	return  getInt("worksCount");
    }
    public void setWorkCount(int count){
    	 put("worksCount",count);
    }
    public int getOrder(){
    	return  getInt("showOrder");
    }
    public void setOrder(int order){
    	 put("showOrder",order);
    }
    public Boolean getSecret(){
    	return   getBoolean("secret");
    }
	public String getCoverimg() {
		// Any exception while reading the cover file leaves url empty. An empty url is then
		// replaced by a fixed default image, so the result is never an empty string.
		String url = "";
		
		try {
			if(this.getAVFile("cover")!=null)
			 url = this.getAVFile("cover").getUrl();
			
		} catch (Exception e) {
		}
		return  TextUtils.isEmpty(url)? "http://cdn.example/13bf5d1bcca91502.png":url;
	}
		//获取作者头像
	public String getUserCover(int heigth) {
		// Returns an empty string when there is no owner. Otherwise the avatar URL goes to
		// Utils.getImgUrl with 200, and a missing avatar file ends in the catch with an empty
		// result.
		AVUser user=getAVUser("user");
		if (user==null){
			return "";
		}
		String url="";
		try {
			 url = Utils.getImgUrl(this.getAVUser("user").getAVFile("avatar").getUrl(), 200);
			
		} catch (Exception e) {
		}
		return  url;
	}
	

}
