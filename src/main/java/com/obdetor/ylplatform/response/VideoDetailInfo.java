/*
 * Carries a video's title and path; the player reads the path through getVideoPath.
 */
package com.obdetor.ylplatform.response;

import com.boredream.bdvideoplayer.bean.IVideoInfo;

/**
 * 播放的视频
 */
public class VideoDetailInfo implements IVideoInfo {
    public String title;
    public String videoPath;

    @Override
    public String getVideoPath() {
        return videoPath;
    }
}
