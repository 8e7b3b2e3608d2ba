/*
 * Wraps a cloud AVObject stored under the class name CollectPost and reads three boolean flags
 * from it by field key.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("CollectPost")
public class CollectPost extends AVObject {
    public boolean getIsWorkWriting(){
        return getBoolean("isWorkWriting");
    }
    public boolean getIsWorkNote(){
        return getBoolean("isWorkNote");
    }public boolean getIsWorkAudio(){
        return getBoolean("isWorkAudio");
    }
}
