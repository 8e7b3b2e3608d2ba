/*
 * Mutable holder that pairs a poetry Works with a player Track, so one list item can carry both
 * the text record and its playable audio.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.ximalaya.ting.android.opensdk.model.track.Track;

public class WorksTrack {
    private Works works;
    private Track track;

    public WorksTrack(Works works, Track track) {
        this.works = works;
        this.track = track;
    }

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
