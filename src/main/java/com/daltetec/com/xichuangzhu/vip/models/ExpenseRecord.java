/*
 * Typed accessors for a cloud-stored ExpenseRecord object, each reading one named field. Pointer
 * fields are cast to the app's model types. Only the payment method gets a default value.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@AVClassName("ExpenseRecord")
public class ExpenseRecord extends AVObject{

    /**
     * 支付方式，缺省为空字符串
     */
    public String getPayment(){
        String payment=getString("payment");
        if (payment==null){
            payment="";
        }
        return payment;
    }
    /**
     * Returned as a raw Object because the stored number type is not fixed. Callers cast it to
     * Number, for example, and call a conversion method on it.
     */
    public Object getMoney(){
        return get("money");
    }
    public String getKind(){
        return getString("kind");
    }
    /**
     * This cast, like the album and font casts, succeeds only when the stored pointer resolves to
     * that subclass.
     */
    public LikePost getTargetPost(){
        return (LikePost)getAVObject("targetPost");
    }
    public AVUser getTargetUser(){
        return (AVUser) getAVObject("targetUser");
    }
    public XTAlbum getAlbum(){
        return (XTAlbum) getAVObject("album");
    }
    public Font getFont(){
        return (Font)getAVObject("font");
    }
    public int getMonths(){
        return getInt("months");
    }
}
