/*
 * Conference panel whose remote video is drawn into a TextureView that is handed to the control
 * panel, while the local camera view is kept inside the root at one pixel. Conference events,
 * setConf and the lifecycle callbacks add nothing beyond the base class apart from logging.
 * initView must run first, because setControlPannel passes videoTextureView and setSrsCameraView
 * adds into videoPannelRoot.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.List;

import unnamed.ConfInfo;
import unnamed.ConfMember;

public class VideoPannel2Linphone extends VideoPannelBase{

	public static final String TAG = "VideoPannel2Linphone";

	public Context context;

	public FrameLayout videoPannelRoot;

	public TextureView videoTextureView;
	
	/**
	 * Display width in pixels, set in initView; used as both sides of the square camera size.
	 */
	public int screenSize;
	
	public static final int MSG_TALKING = 1001;
	public static final int MSG_LEAVE_MEM = 1002;
	public static final int MSG_ADD_MEM = 1003;

	public VideoPannel2Linphone(Context context) {
		super(context);
		this.context  = context;
	}
	
	public VideoPannel2Linphone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPannel2Linphone(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VideoPannel2Linphone(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	/**
	 * Every message code is accepted but ignored, and onConfEvent here posts none.
	 */
	public Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TALKING:
				break;
			case MSG_LEAVE_MEM:
				break;
			case MSG_ADD_MEM:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Grows the camera view to a screenSize square by editing its existing params object in place,
	 * only while it is attached to videoPannelRoot and not already that size.
	 */
	private void applySquareSize() {  
        if (srsCameraView != null) {  
            ViewParent viewParent = srsCameraView.getParent();  
            if (viewParent != null) {
            	if (viewParent == videoPannelRoot) {
            		if (srsCameraView.getLayoutParams().height != screenSize 
    	    				|| srsCameraView.getLayoutParams().width != screenSize) {
    	    			srsCameraView.getLayoutParams().height = screenSize;
    	    			srsCameraView.getLayoutParams().width = screenSize;
    	    		}
				}
            }
        }  
    } 
	
	/**
	 * Square, centered params, screenSize on each side, used when the camera view is first added.
	 */
	public FrameLayout.LayoutParams cameraLp2;
	/**
	 * Sets the camera view to 1×1, which keeps it in the hierarchy while occupying a single pixel.
	 */
	private void shrinkCameraView() {
		if (srsCameraView != null) {
            ViewParent viewParent = srsCameraView.getParent();
            if (viewParent != null) {
            	if (viewParent == videoPannelRoot) {
            		if (srsCameraView.getLayoutParams().height != 1 
            				|| srsCameraView.getLayoutParams().width != 1) {
            			srsCameraView.getLayoutParams().height = 1;
            			srsCameraView.getLayoutParams().width = 1;
            		}
				}
            }
        }
	}
	
	public View.OnClickListener cameraClickListener;
	public View.OnLongClickListener cameraLongClickListener;
	
	@Override
	public void onConfEvent(String from, String action,
			List<ConfMember> mems) {
		super.onConfEvent(from, action, mems);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());  
		inflater.inflate(R.layout.app_conf_video_pannel2_linphone, this);  
		videoPannelRoot = (FrameLayout) findViewById(R.id.video_pannel2_root);
		videoTextureView = (TextureView) findViewById(R.id.videoView1);
		videoTextureView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewCallback != null) {
					// Reports an empty string because no member is tied to the remote texture.
					viewCallback.onVideoClick("");
				}
			}
		});

		// The context must be an Activity for the window manager lookup.
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenSize = dm.widthPixels;
	    cameraLp2 = new FrameLayout.LayoutParams(screenSize, screenSize);
	    cameraLp2.gravity = Gravity.CENTER; 
	}
	@Override
	public void onDestroy() {
		Log.logWithTag(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.logWithTag(TAG, "onPause");
	}
	@Override
	public void onResume() {
		Log.logWithTag(TAG, "onResume");
	}

	@Override
	public void onStop() {
		Log.logWithTag(TAG, "onStop");
	}

	@Override
	public void release() {
	}

	@Override
	public void setConf(ConfInfo conf) {
		super.setConf(conf);
	        
	}

	@Override
	public void setConfWhileChangeViewMode(ConfInfo conf){
		super.setConfWhileChangeViewMode(conf);
		setConf(conf);
	}
	
	@Override
	public void setControlPannel(ControlPannelBase controlPannel) {
		super.setControlPannel(controlPannel);
		// Gives the control panel the texture that remote video renders into; it needs initView to
		// have run first.
		controlPannel.setRemoteVideoView(videoTextureView);
	}
	
	@Override
    public void setSrsCameraView(View cameraView) {
		super.setSrsCameraView(cameraView);
		    // These listeners report the local bound number, since the camera view shows the local
		    // user.
		    cameraLongClickListener = new View.OnLongClickListener() {

		        @Override
		        public boolean onLongClick(View v) {
		            if (longClickCallback != null) {
		                longClickCallback.onVideoLongClick(AccountData.getInstance().getBindphonenumber());
		            }
		            return false;
		        }
		    };

		    cameraClickListener = new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            if (viewCallback != null) {
		                viewCallback.onVideoClick(AccountData.getInstance().getBindphonenumber());
		            }
		        }
		    };
		// Moves the camera view out of any other parent before adding it, and skips re-adding when
		// it is already here.
		ViewParent viewParent = cameraView.getParent();  
        if  (viewParent != null) {  
        	if (viewParent != videoPannelRoot) {  
        		((ViewGroup)viewParent).removeView(cameraView);
        		videoPannelRoot.addView(cameraView, cameraLp2);  
        	}
        }else{
        	videoPannelRoot.addView(cameraView, cameraLp2);  
        }
        // Runs right after the add, so the camera view ends at 1×1 whatever size it was added
        // with.
        shrinkCameraView();
        cameraView.setOnClickListener(cameraClickListener);
        cameraView.setOnLongClickListener(cameraLongClickListener);

    }
}
