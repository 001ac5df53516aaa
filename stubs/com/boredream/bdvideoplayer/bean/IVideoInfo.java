/*
 * Stand-in for the video a BDVideoView plays (com.boredream.bdvideoplayer.bean): the app's
 * response.VideoDetailInfo implements it and gives the path or URL that android.widget.VideoView
 * opens.
 */
package com.boredream.bdvideoplayer.bean;

public interface IVideoInfo {

    String getVideoPath();
}
