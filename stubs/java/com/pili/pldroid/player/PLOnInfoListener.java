// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): a listener of the player.
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    /** Info code: the first video frame is shown. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** Info code: the stream's server is connected. */
    int MEDIA_INFO_CONNECTED = 200;

    void onInfo(int what, int extra);
}
