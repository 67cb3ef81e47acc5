/*
 * Wraps the legacy android.hardware.Camera API behind one shared controller from getInstance,
 * holding the open camera, its last Parameters and the chosen preview, picture and orientation
 * values. The usual order is setPreviewOrientation, then openCamera, which picks a camera by
 * facing, opens it and runs initCamera to apply preview size, NV21 format, focus mode, frame-rate
 * range and display orientation, then startPreview with a SurfaceTexture, and finally stopPreview
 * or release. The size, focus and picture setters re-read the camera's parameters, change them and
 * write them back, updating the cached width, height and aspect-ratio fields that callers read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.ralreno.oncon.live.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.midezo.yasea.SrsEncoder;

public class CameraController {
	
	public static final int DEFAULT_FPS = 30;
	public static final String CAMERA_NULL_MESSAGE = "camera is null";
	public static final String LOG_TAG = "CameraInstance";

	/**
	 * Null whenever no camera is open; isOpened, release and most setters test it before touching
	 * the device.
	 */
	public Camera camera;
	public Camera.Parameters parameters;
	/**
	 * Set only by startPreview and cleared by stopPreview and release, so a second startPreview is
	 * refused until one of those runs.
	 */
	public boolean previewing = false;
	/**
	 * Index of the last camera whose facing matched in openCamera; while it is -1, openCamera
	 * falls back to the default camera and setPreviewOrientation searches by facing instead.
	 */
	public int cameraId = -1;
	/**
	 * Requested preview size; initCamera and setPreviewSize replace it with the nearest supported
	 * size and then with what the device reports.
	 */
	public int previewWidth = 480;
	public int previewHeight = 480;
	/**
	 * Replaced by the device's picture size in initCamera, or by the size setPictureSize selects.
	 */
	public int pictureWidth = 1000;
	public int pictureHeight = 1000;
	/**
	 * Starts as front, but openCamera(callback) asks for the back camera and overwrites this when
	 * a back camera is found or the default one is opened.
	 */
	public int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Does nothing before a camera is open. Example: a 1280x720 request with 1280x720 supported
	 * stores that size, pushes it to the camera and sets aspectRatio to 1280/720 ≈ 1.78; the ratio
	 * is long side over short side, so it never drops below 1 for positive sizes.
	 */
	public void setPreviewSize(int width, int height) {
		if (!isOpened()) {
			return;
		}

		Camera.Size size = this.findClosestPreviewSize(camera.new Size(width, height));

		if (size != null) {
			previewWidth  = size.width;
			previewHeight = size.height;
		}

		// Fresh parameters are read so the write below carries the device's current settings
		// rather than the cached copy.
		parameters = camera.getParameters();
		parameters.setPreviewSize(previewWidth, previewHeight);
		camera.setParameters(parameters);

		aspectRatio = previewWidth > previewHeight ?
				(float)previewWidth/(float)previewHeight : (float)previewHeight/(float)previewWidth;
	}

	public int getFacing(){
		return facing;
	}

	public float aspectRatio;

	public float getAspectRatio(){
		return aspectRatio;
	}

	/**
	 * Requires an open camera. A size replaces the best so far only when both its width and height
	 * are larger, so the result depends on list order: for 640x480, 1280x720, 960x960 it returns
	 * 1280x720, because 960x960 is not wider.
	 */
	public Camera.Size findMaxPreviewSize(){
		Camera.Size maxSize=null;

		for (Camera.Size tmpSize : camera.getParameters().getSupportedPreviewSizes()){
			if (maxSize==null || (tmpSize.width>maxSize.width && tmpSize.height>maxSize.height)){
				maxSize = tmpSize;
			}
		}

		return maxSize;
	}

	/**
	 * Same scan as findMaxPreviewSize, but a size wins only when it is smaller in both dimensions.
	 */
	public Camera.Size findMinPreviewSize(){
		Camera.Size minSize=null;

		for (Camera.Size tmpSize : camera.getParameters().getSupportedPreviewSizes()){
			if (minSize==null || (tmpSize.width<minSize.width && tmpSize.height<minSize.height)){
				minSize = tmpSize;
			}
		}
		return minSize;
	}


	public interface OpenCallback {
		void onOpened();
	}

	/**
	 * Returns the device's current settings, or null when no camera is open; edits reach the
	 * device only through setParameters.
	 */
	public synchronized Camera.Parameters getParameters() {
		if (camera!=null){
			return camera.getParameters();
		}
		return null;
	}

	public int previewOrientation =  Configuration.ORIENTATION_PORTRAIT;

	public int getPreviewOrientation() {
		return previewOrientation;
	}

	public boolean isOpened() {
		return camera != null;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	/**
	 * Lazily created by getInstance under the class lock, so callers that use getInstance share
	 * one controller.
	 */
	public static CameraController instance = null;

	public synchronized static CameraController getInstance() {
		if (instance == null) {
			instance = new CameraController();
		}

		return instance;
	}

	public int getPictureHeight() {
		return pictureHeight;
	}

	public int getPictureWidth() {
		return pictureWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	/**
	 * Clears the previewing flag and detaches any preview callback before releasing, so a later
	 * openCamera or startPreview starts from a clean state; does nothing when no camera is open.
	 */
	public synchronized void release() {
		if (camera != null) {
			previewing = false;
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Acts only when a preview was started through startPreview and the camera is still open.
	 */
	public synchronized void stopPreview() {
		if (previewing && camera != null) {
			Log.i(LOG_TAG, "Camera stopPreview...");
			previewing = false;
			camera.stopPreview();
		}
	}

	/**
	 * Configures a freshly opened camera; openCamera calls it and releases the camera if it
	 * throws.
	 */
	public void initCamera(int fps) {
		if (camera == null) {
			Log.e(LOG_TAG, "initCamera: Camera is not opened!");
			return;
		}
		parameters = camera.getParameters();
		// Supported picture formats are only logged; the picture format itself is left unchanged.
		List<Integer> formats = parameters.getSupportedPictureFormats();
		for (int format: formats) {
			Log.i(LOG_TAG, String.format("Picture Format: %x", format));
		}

		/*
		 * set preview size.
		 * Must be one of supported preview sizes.
		 */

		Camera.Size previewSize=findClosestPreviewSize(camera.new Size(previewWidth,previewHeight));
		// Null only when the device lists no preview sizes, in which case the requested size is
		// written as is.
		if (previewSize!=null){
			previewWidth = previewSize.width;
			previewHeight= previewSize.height;
		}

		parameters.setPreviewSize(previewWidth, previewHeight);

		parameters.setPreviewFormat(ImageFormat.NV21);//NV21

		// Continuous video focus is applied only when listed, since an unsupported value makes
		// setParameters fail.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		// The frame-rate range is chosen around SrsEncoder.VFPS; selectFpsRange prefers a range
		// that contains that rate.
		int[] range = selectFpsRange(SrsEncoder.VFPS, parameters.getSupportedPreviewFpsRange());
		parameters.setPreviewFpsRange(range[0], range[1]);

		// A rejected parameter set is only logged, so the camera keeps its previous settings and
		// the sizes read back below reflect that.
		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		// displayOrientation comes from setPreviewOrientation, which has to run before openCamera
		// to take effect here; otherwise the default of 90 is applied.
		camera.setDisplayOrientation(displayOrientation);

		// Re-reading after the write makes the cached preview and picture sizes match what the
		// device actually accepted.
		parameters = camera.getParameters();

		Camera.Size pictureSize = parameters.getPictureSize();
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;

		aspectRatio = previewWidth > previewHeight ?
				(float)previewWidth/(float)previewHeight :
				(float)previewHeight/(float)previewWidth;

		pictureWidth = pictureSize.width;
		pictureHeight = pictureSize.height;
		Log.i(LOG_TAG,
				String.format("Camera Picture Size: %d x %d", pictureWidth,
				pictureSize.height));
		Log.i(LOG_TAG,
				String.format("Camera Preview Size: %d x %d",
				size.width, size.height));
	}

	/**
	 * Asks for the back-facing camera.
	 */
	public boolean openCamera(CameraController.OpenCallback callback) {
		return openCamera(callback, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * @param callback     Called once the camera is opened and initialized.
	 * @param cameraFacing The desired camera facing. Can be either
	 *                     <ul>
	 *                     <li>{@link Camera.CameraInfo#CAMERA_FACING_FRONT} or</li>
	 *                     <li>{@link Camera.CameraInfo#CAMERA_FACING_BACK}</li>
	 *                     </ul>
	 * @return {@code true} if open camera successfully, {@code false} else.
	 */
	public synchronized boolean openCamera(CameraController.OpenCallback callback, int cameraFacing) {
		Log.d(LOG_TAG, "tryOpenCamera.facing:" + cameraFacing + ";mPreviewOrientation:" + previewOrientation);

		try {
			// Scans every camera; when several share the facing, the highest index wins because
			// the loop keeps overwriting cameraId.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				int numberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == cameraFacing) {
						cameraId = i;
						facing = cameraFacing;
					}
				}
			}

			// Any running preview and previously opened camera are shut down first, since opening
			// a camera that is still held fails.
			stopPreview();
			if (camera != null) {
				camera.release();
			}
			// cameraId may still hold a match from an earlier call; at -1, Camera.open() opens the
			// first back-facing camera.
			if (cameraId >= 0) {
				camera = Camera.open(cameraId);
			} else {
				camera = Camera.open();
				facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
		} catch (Exception e) {
			// Any failure leaves no camera open and returns false without calling the callback.
			Log.e(LOG_TAG, "Open Camera Failed!");
			e.printStackTrace();
			camera = null;
			return false;
		}
		if (camera != null) {
			Log.i(LOG_TAG, "Camera opened!");
			// if open success, try to init the camera.
			try {
				// A failure here releases the camera, so isOpened agrees with the false return.
				initCamera(DEFAULT_FPS);
			} catch (Exception e) {
				camera.release();
				camera = null;
				return false;
			}
			// The callback runs only after the camera is both opened and initialized.
			if (callback != null) {
				callback.onOpened();
			}
			return true;
		}
		return false;
	}

	/**
	 * Refuses to start twice; a texture that cannot be attached is only logged, and the preview is
	 * still started and marked active.
	 */
	public synchronized void startPreview(SurfaceTexture surfaceTexture) {
		Log.i(LOG_TAG, "Camera startPreview...");
		if (previewing) {
			Log.e(LOG_TAG, "Err: camera is previewing...");
			return;
		}
		if (camera != null) {
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stores and applies the caller's parameters only while a camera is open; otherwise they are
	 * dropped.
	 */
	public synchronized void setParameters(Camera.Parameters params){
		if (camera!=null){
			parameters = params;
			camera.setParameters(parameters);
		}
	}

	public Camera getCamera(){
		return camera;
	}

	/**
	 * Sets the focus mode on the camera if the camera supports it.
	 */
	public synchronized void setFocusMode(String focusMode) {
		if (camera==null){
			return;
		}
		parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(focusMode)) {
			parameters.setFocusMode(focusMode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Without an open camera the request is only stored. With atLeast, sizes are scanned largest
	 * first and each one covering width x height replaces the choice, ending at the smallest
	 * covering size, or the largest size if none covers it. Example: supported 4000x3000,
	 * 1920x1080, 1280x720, 640x480 and a 1000x700 request give 1280x720. Without atLeast the scan
	 * runs smallest first and ends at the largest size not exceeding the request, here 640x480.
	 */
	public synchronized void setPictureSize(int width, int height, boolean atLeast) {
		if (camera==null){
			pictureWidth = width;
			pictureHeight= height;
			return;
		}
		parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
		Camera.Size desiredSize = null;
		if (atLeast) {
			Collections.sort(sizeList, sizeDescComparator);
			for (Camera.Size size : sizeList) {
				if (desiredSize == null) {
					desiredSize = size;
					continue;
				} else {
					if (size.width < width || size.height < height ){
						continue;
					}
					desiredSize = size;
				}
			}
		} else {
			Collections.sort(sizeList, sizeAscComparator);
			for (Camera.Size size : sizeList) {
				if (desiredSize == null) {
					desiredSize = size;
					continue;
				} else {
					if (size.width > width || size.height > height) {
						continue;
					}
					desiredSize = size;
				}
			}
		}
		pictureWidth = desiredSize.width;
		pictureHeight= desiredSize.height;
		// A rejected size is only logged; the fields above keep the selected values.
		try {
			parameters.setPictureSize(pictureWidth, pictureHeight);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses r = 0.2, a 200-unit square in the camera's 2000-unit-wide area space.
	 */
	public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
		focusAtPoint(x, y, 0.2f, callback);
	}

	/**
	 * x and y are fractions of the preview in [0, 1]; r sets the square's side as r * 1000 area
	 * units. Example: x = 0 gives areaLeft -1100, clamped to -1000, with right at -900.
	 */
	public synchronized void focusAtPoint(float x, float y, float r, Camera.AutoFocusCallback callback) {
		if (camera == null) {
			Log.e(LOG_TAG, "Error: focus after release.");
			return;
		}
		parameters = camera.getParameters();
		int max_num_metering_areas = parameters.getMaxNumMeteringAreas();
		if (max_num_metering_areas > 0) {
			// Map the point from [0, 1] to the camera's [-1000, 1000] area coordinates.
			int areaSize = (int) (r * 1000);
			// For x=y=0.5 and r=0.2 the rect is (-100,-100,100,100). Edges are clamped to ±1000.
			int areaLeft = (int) (x * 2000 - 1000) - areaSize / 2;
			int areaTop = (int) (y * 2000 - 1000) - areaSize / 2;
			int left = Math.max(areaLeft, -1000);
			int top = Math.max(areaTop, -1000);
			int right = Math.min(areaLeft + areaSize, 1000);
			int bottom = Math.min(areaTop + areaSize, 1000);
			Rect focusRect = new Rect();
			focusRect.left = left;
			focusRect.top = top;
			focusRect.right = right;
			focusRect.bottom = bottom;
			List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
			// A single area is sent, with weight 800 inside the API's 1 to 1000 range.
			focusArea.add(new Camera.Area(focusRect, 800));
			try {
				// Pending focus is cancelled and the mode switched to auto so the one autoFocus
				// call below scans the new area.
				camera.cancelAutoFocus();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				parameters.setFocusAreas(focusArea);
				camera.setParameters(parameters);
				camera.autoFocus(callback);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error: focusAtPoint failed: " + e.toString());
			}
		} else {
			// Without metering-area support the camera focuses with its own default area.
			Log.i(LOG_TAG, "The device does not support metering areas...");
			try {
				camera.autoFocus(callback);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error: focusAtPoint failed: " + e.toString());
			}
		}
	}

	/**
	 * Value initCamera passes to setDisplayOrientation; setPreviewOrientation recomputes it.
	 */
	public int displayOrientation = 90;

	/**
	 * Derives displayOrientation from the chosen camera's sensor mount angle and the requested
	 * configuration orientation; the device sees it only at the next initCamera. Examples:
	 * portrait with a back sensor at 90 gives 90, a front sensor at 270 gives (360 - 270) % 360 =
	 * 90; landscape with a back sensor at 90 gives 180. Other orientations keep the previous
	 * value.
	 */
	public void setPreviewOrientation(Context context, int orientation) {
		Log.d(LOG_TAG, "setPreviewOrientation.orientation:"+orientation+";mPreviewOrientation:"+previewOrientation);

		this.previewOrientation = orientation;

		Camera.CameraInfo info = new Camera.CameraInfo();
		// Before any open, the camera id is the one openCamera would pick for the facing.
		int id = cameraId;
		for (int i = Camera.getNumberOfCameras() - 1; id < 0 && i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			id = info.facing == facing ? i : id;
		}
		// Math.max falls back to camera 0 when no camera has the wanted facing.
		Camera.getCameraInfo(Math.max(id, 0), info);

		final int displayDegree = getDisplayRotationDegrees(context);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (info.orientation + 0) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			}else{
				displayOrientation = (info.orientation + 360) % 360;
			}
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (info.orientation - 90) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			}else{
				displayOrientation = (info.orientation + 90) % 360;
			}
		}

		// A positive display rotation reduces the result modulo that rotation, so 90 with the
		// display at 90 becomes 0; a rotation of 0 or the -1 failure value leaves it unchanged.
		if (displayDegree>0){
			displayOrientation = displayOrientation % displayDegree;
		}
	}

	/**
	 * @param context Context of current activity;
	 * @return 0, 90, 180, 270, -1(Unknown).
	 */
	public int getDisplayRotationDegrees(Context context){
		try {
			// The cast requires an Activity; any other Context throws, which is caught and yields
			// -1.
			int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
			int degrees = 0;
			if (rotation==Surface.ROTATION_0){
				degrees = 0;
			}else if (rotation==Surface.ROTATION_90){
				degrees = 90;
			}else if (rotation==Surface.ROTATION_180){
				degrees = 180;
			}else if (rotation==Surface.ROTATION_270){
				degrees = 270;
			}else{
				return -1;
			}
			return degrees;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  -1;
	}

	/**
	 * Returns an exact width and height match at once; otherwise the supported size whose
	 * width/height ratio is closest to the request's, keeping the earlier size on ties. Example:
	 * for 480x480 (ratio 1.0) among 1280x720, 640x480 and 352x288 the differences are 0.78, 0.33
	 * and 0.22, so 352x288 wins. Returns null only when the list is empty.
	 */
	private Camera.Size findClosestPreviewSize(Camera.Size size_in){
		float ratio = (float)size_in.width/(float)size_in.height;

		Camera.Size size = null;

		for (Camera.Size tmpSize : camera.getParameters().getSupportedPreviewSizes()){
			Log.d(LOG_TAG,"camera.supportedPreviewSize:width:"+tmpSize.width+";height:"+tmpSize.height);
			if (tmpSize.equals(size_in)){
				return tmpSize;
			}else if (size!=null){

				float diff     = Math.abs((float)tmpSize.width/(float)tmpSize.height - ratio);
				float bestDiff = Math.abs((float)size.width  /(float)size.height   - ratio);

				Log.d(LOG_TAG,"camera.supportedPreviewSize:diff:"+diff+";bestDiff:"+bestDiff+";ratio:"+ratio);

				if (diff < bestDiff){
					size = tmpSize;
				}
			}else{
				size = tmpSize;
			}
		}

		return size;
	}

	/**
	 * Returns the first supported size, in the device's list order, with either side equal to
	 * dimension, else findMaxPreviewSize's result.
	 */
	public Camera.Size findPreviewSizeByDimension(int dimension){
		Camera.Size goal = null;

		List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

		for ( Camera.Size tmpSize : supportedPreviewSizes ){
			if ( tmpSize.width==dimension || tmpSize.height==dimension){
				goal = tmpSize;
				break;
			}
		}

		if (goal==null){
			goal = findMaxPreviewSize();
		}

		return goal;
	}

	/**
	 * The list must be non-empty. Android reports preview fps ranges scaled by 1000, hence the
	 * multiplication. The first range is the starting choice even if it excludes the rate; later
	 * ranges replace it only if they contain the rate and their two ends are closer in sum.
	 * Example: for 30 and [15000,15000], [15000,30000], [30000,30000] the distances are 30000,
	 * 15000 and 0, so [30000,30000] is returned.
	 */
	private int[] selectFpsRange(int fps, List<int[]> frameRateList) {
		fps *= 1000;
		int[] bestRange = frameRateList.get(0);
		int bestDistance = Math.abs(bestRange[0] - fps) + Math.abs(bestRange[1] - fps);
		for (int[] range : frameRateList) {
			Log.d(LOG_TAG, "camera.adaptFpsRange:range[0]:" + range[0] + ";range[1]:" + range[1]);

			if (range[0] <= fps && range[1] >= fps
					&& (Math.abs(range[0] - fps) + Math.abs(range[1] - fps) < bestDistance)) {
				bestRange = range;
				bestDistance = Math.abs(range[0] - fps) + Math.abs(range[1] - fps);
			}
		}
		return bestRange;
	}

	/**
	 * Orders sizes by width, then height, largest first; setPictureSize uses it for the atLeast
	 * scan.
	 */
	public Comparator<Camera.Size> sizeDescComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size size, Camera.Size t1) {
			int delta = t1.width - size.width;
			if (delta == 0) {
				return t1.height - size.height;
			} else {
				return delta;
			}
		}
	};

	/**
	 * Smallest-first counterpart, used by setPictureSize when atLeast is false.
	 */
	public Comparator<Camera.Size> sizeAscComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size size, Camera.Size t1) {
			int delta = size.width - t1.width;
			if (delta == 0) {
				return size.height - t1.height;
			} else {
				return delta;
			}
		}
	};

}
