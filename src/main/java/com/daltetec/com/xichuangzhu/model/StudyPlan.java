/*
 * Wraps the cloud StudyPlan class as read-only getters over its owner, name, kind, display order,
 * work counts, progress and study-day counters.
 */
package com.daltetec.com.xichuangzhu.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("StudyPlan")
public class StudyPlan extends AVObject {

    public StudyPlan() {

    }

    public String getName() {
        return this.getString("name");
    }

    public AVUser getUser() {
        return this.getAVUser("user");
    }

    public int getKind() {
        return this.getInt("kind");
    }

    /**
     * From here on, some method names differ from their keys: getLastDate reads lastStudiedAt,
     * getStudiedCount reads studiedWorksCount, and getPercent reads percentage.
     */
    public Date getLastDate() {
        return this.getDate("lastStudiedAt");
    }

    public int getShowOrder() {
        return this.getInt("showOrder");
    }

    public int getWorksCount() {
        return this.getInt("worksCount");
    }

    public int getStudiedCount() {
        return this.getInt("studiedWorksCount");
    }

    public int getPercent() {
        return this.getInt("percentage");
    }

    public int getStudyDays() {
        return this.getInt("studyDays");
    }

    public int getcontinualStudyDays() {
        return this.getInt("continualStudyDays");
    }
}
