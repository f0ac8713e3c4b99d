/*
 * Extends the tile player so that each playback start, including a resume after pause, is sent as
 * a custom video_play analytics event, tagged with where the video plays once the page has set a
 * PlayInfo.
 */
package com.yunos.tv.edu.playvideo.manager;

import com.yunos.tv.edu.base.ut.UtReporter;
import com.yunos.tv.edu.playvideo.activity.ChildBaseVideoActivity;
import com.yunos.tv.edu.playvideo.player.VideoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' player: reports each start with where it plays (the page's PlayInfo).
 */
public class VideoPlayManager extends VideoManager {

    public static class PlayInfo {
        public String from;
        public String fromName;
    }

    /**
     * The object is kept, not its values, so fields changed on it after setPlayInfo appear in
     * later events.
     */
    private PlayInfo playInfo;

    public VideoPlayManager(ChildBaseVideoActivity activity) {
        super(activity);
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    protected void onPlayStart() {
        Map<String, String> props = new HashMap<String, String>();
        // Without a PlayInfo the event is still sent, with an empty property map.
        if (playInfo != null) {
            props.put("from", playInfo.from);
            props.put("from_name", playInfo.fromName);
        }
        UtReporter.sendCustomEvent("video", "video_play", props);
    }
}
