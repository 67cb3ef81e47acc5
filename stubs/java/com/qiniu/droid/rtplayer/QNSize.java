// Stand-in for the Qiniu RT player's QNSize: a video frame size.
package com.qiniu.droid.rtplayer;

public class QNSize {
    public final int width;
    public final int height;

    public QNSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
