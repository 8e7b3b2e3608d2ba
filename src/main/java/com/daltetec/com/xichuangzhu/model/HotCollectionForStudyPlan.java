/*
 * Typed view of a cloud "HotCollectionForStudyPlan" record that points at a collection record and
 * carries its own cover file.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("HotCollectionForStudyPlan")
public class HotCollectionForStudyPlan extends AVObject {
    public AVObject getCollection(){
        return getAVObject("collection");
    }

    /**
     * Reads "name" from the pointed record, "" when the pointer is missing; getCover() likewise
     * falls back to "" when no file is set.
     */
    public String getName(){
        if(getCollection()==null){
            return "";
        } else {
            return getCollection().getString("name");
        }
    }

    public String getCover(){
        AVFile file = getAVFile("cover");
        if(file==null){
            return "";
        } else {
            return file.getUrl();
        }
    }
}
