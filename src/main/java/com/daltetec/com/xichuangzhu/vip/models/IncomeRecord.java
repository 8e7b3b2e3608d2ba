/*
 * Typed read access to a cloud-stored IncomeRecord object: the giving user, amount, payment, kind
 * and related post.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@AVClassName("IncomeRecord")
public class IncomeRecord extends AVObject{
    /**
     * 赠送者
     */
    public AVUser getFromUser(){
        return getAVUser("fromUser");
    }
    /**
     * 金额
     */
    public Object getMoney(){
        // Returned as a raw Object, so callers choose the numeric conversion.
        return get("money");
    }
    public String getPayment(){
        return getString("payment");
    }

    public String getKind(){
        return getString("kind");
    }
    public LikePost getPost(){
        return (LikePost)getAVObject("post");
    }
}
