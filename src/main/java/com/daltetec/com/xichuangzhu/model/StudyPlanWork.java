/*
 * Links one work to a study plan and a user on the cloud side. It holds its display order, the
 * time it was studied and a studied flag, and that flag is the only field this class can change.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.Date;

@AVClassName("StudyPlanWork")
public class StudyPlanWork extends AVObject {
    public StudyPlanWork() {

    }

    public Works getWorks() {
        // The pointer stored under the key work is cast to Works, so that field has to hold that
        // class.
        return (Works) getAVObject("work");
    }


    public AVUser getUser() {
        return (AVUser) this.getAVUser("user");
    }

    public StudyPlan getStudyPlan() {
        return (StudyPlan) this.getAVObject("studyPlan");
    }

    public int getShowOrder() {
        return this.getInt("showOrder");
    }

    public Date getStudiedAt() {
        return this.getDate("studiedAt");
    }

    public boolean getStudied() {
        return this.getBoolean("studied");
    }

    /**
     * put changes only the local copy; the cloud record keeps its old value until the object is
     * saved.
     */
    public void setStudied(boolean value) {
        this.put("studied", value);
    }
}
