// Stand-in for the Qiniu RT player's QNSurfaceView (a GL renderer): a plain surface that keeps the
// EGL context and the renderer events it is given.
package com.qiniu.droid.rtplayer.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class QNSurfaceView extends SurfaceView {
    public EglBase.Context eglContext;
    public RendererCommon.RendererEvents events;

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context eglContext, RendererCommon.RendererEvents events) {
        this.eglContext = eglContext;
        this.events = events;
    }
}
