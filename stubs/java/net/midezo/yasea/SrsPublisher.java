// Stand-in for yasea's SrsPublisher: runs the camera through the app's CameraController, takes its
// NV21 preview frames as the encoded stream and sends them through the RtmpClient while publishing.
package net.midezo.yasea;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;

import unnamed.CameraController;
import unnamed.RtmpClient;

/**
 * Drives the app's CameraController and sends raw preview frames over the RtmpClient. It encodes
 * nothing, unlike yasea, which compresses video and audio before sending.
 */
public class SrsPublisher {
    public String rtmpUrl;
    protected SrsCameraView cameraView;
    protected SrsEncodeHandler encodeHandler;
    protected RtmpClient rtmpClient;
    protected SrsRecordHandler recordHandler;
    protected int cameraId;
    protected int previewWidth = SrsEncoder.vPrevWidth;
    protected int previewHeight = SrsEncoder.vPrevHeight;
    protected int outputWidth = SrsEncoder.vOutWidth;
    protected int outputHeight = SrsEncoder.vOutHeight;
    protected int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    protected volatile boolean encoding;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
    }

    public void setRtmpHandler(RtmpClient client) {
        rtmpClient = client;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public SrsCameraView getCameraView() {
        return cameraView;
    }

    public void setCameraView(SrsCameraView view) {
        cameraView = view;
    }

    /** The context of the camera view, which the camera's display rotation is read from. */
    protected Context getContext() {
        return cameraView == null ? null : cameraView.getContext();
    }

    public int getCamraId() {
        return cameraId;
    }

    public boolean isUsingFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Output size is only stored: frames go out at preview size, unlike yasea, whose encoder
     * scales to this size.
     */
    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    /** Opens the camera; the callback runs once it is open. */
    public boolean startCamera(CameraController.OpenCallback callback) {
        CameraController controller = CameraController.getInstance();
        controller.previewWidth = previewWidth;
        controller.previewHeight = previewHeight;
        controller.setPreviewOrientation(getContext(), screenOrientation);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (!controller.openCamera(callback, info.facing)) {
            return false;
        }
        controller.getCamera().setPreviewCallback((data, camera) -> onFrame(data));
        controller.startPreview(null);
        return true;
    }

    public void startCamera() {
        startCamera(null);
    }

    public void stopCamera() {
        CameraController.getInstance().release();
    }

    public void switchCameraFace(int id) {
        if (id == cameraId) {
            return;
        }
        cameraId = id;
        if (CameraController.getInstance().isOpened()) {
            stopCamera();
            startCamera();
        }
    }

    /** The output size follows the preview size of the new definition. */
    public void switchWH(int previewWidth, int previewHeight, int outputWidth, int outputHeight) {
        setPreviewResolution(previewWidth, previewHeight);
        setOutputResolution(outputWidth, outputHeight);
        if (CameraController.getInstance().isOpened()) {
            stopCamera();
            startCamera();
        }
    }

    public void startPublish(String url) {
        rtmpUrl = url;
        if (rtmpClient != null) {
            rtmpClient.connect(url);
        }
        startEncode();
    }

    public void stopPublish() {
        stopEncode();
        if (rtmpClient != null) {
            rtmpClient.close();
        }
    }

    /**
     * This only sets a flag that onFrame checks, unlike yasea, which starts its encoder and audio
     * capture here.
     */
    public void startEncode() {
        encoding = true;
    }

    public void stopEncode() {
        encoding = false;
    }

    /**
     * This does nothing, as this class never records, unlike yasea, which finishes its MP4 file
     * here.
     */
    public void stopRecord() {
    }

    public void onDestroy() {
        stopPublish();
        stopCamera();
    }

    /** A preview frame is sent while encoding; a send failure goes to the encode listener. */
    protected void onFrame(byte[] data) {
        if (!encoding || rtmpClient == null || !rtmpClient.isConnected()) {
            return;
        }
        try {
            rtmpClient.publishFrame(data);
        } catch (Throwable t) {
            if (encodeHandler != null) {
                encodeHandler.notifyEncodeThrowable(t);
            }
        }
    }
}
