package net.brivora.screenrecorder.tools;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import unnamed.EncoderListener;
import unnamed.FrameData;
import unnamed.RtmpSender;
import unnamed.ScreenCapture;
import unnamed.SenderListener;
import unnamed.Setup;
import unnamed.SizeListener;
import unnamed.StreamConfig;

public class screenTools implements SenderListener {
    public Context context;

    public void setOpenCallback(OpenCallback openCallback) {
        this.openCallback = openCallback;
    }

    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    public OpenCallback openCallback;
    public WriteCallback writeCallback;
    public boolean running = true;

    public interface OpenCallback {
        void onOpen(int code);
    }

    public interface WriteCallback {
        void write(int code);
    }

    static {
        // The native library is loaded once when the class loads, before any constructor runs.
        System.loadLibrary("screenrecorderrtmp");
    }

    public static final String TAG = "DevScreenTools  ";
    public static ScreenCapture recorder;

    public static int openCount = 0;
    public static int writeErrorCount = 0;
    public static int writeErrorLimit = 4;
    public static int openLimit = 5000;

    public static boolean networkLost = false;
    public static RtmpSender sender;
    //同步锁
    public Object lock;

    //编码数据
    public static EncoderListener encoderListener;
    //配置类
    public static StreamConfig config;

    public static MediaProjection projection;

    public static FrameData lastFrame;

    public static String rtmpUrl;

    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;


    public screenTools(Context context) {
        this.context = context;
        lock = new Object();
        Setup.init();
        initSender();
        registerNetworkCallback();
    }


    public void start(MediaProjection mediaProjection, String url) {
        // The counters are reset so that a new session can report open success and the limit once
        // again.
        openCount = 0;
        writeErrorCount = 0;
        //开启状态设为true
        running=true;
        rtmpUrl = url;
        if (TextUtils.isEmpty(rtmpUrl)) {
            return;
        }
        projection = mediaProjection;
        if (projection == null) {
            return;
        }
        startStreaming();
    }


    public void initSender() {
        //初始化编码配置
        config = new StreamConfig();
        //设置缓冲区大小
        config.audioBufferSize = 8192;
        //设置采样率
        config.sampleRate = 44100;
        //设置帧率
        config.frameRate = 15;
        // The stream size is taken from the static FrameData size when this method runs. Later
        // resizes change FrameData, not this config.
        config.width = FrameData.videoWidth;
        config.height = FrameData.videoHeight;
        //初始化发送端
        sender = new RtmpSender();
        sender.init(config, context);
        //初始化发送端接收器
        encoderListener = new EncoderListener() {
            @Override
            public void onEncoded(FrameData frame, int errorCode) {
                lastFrame = frame;
                sender.send(lastFrame, errorCode);
            }
        };
        sizeListener = new SizeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // The first argument becomes FrameData.videoWidth and the second FrameData.videoHeight. The
                // last encoded frame is then resent with code 9.
                FrameData.videoWidth = width;
                FrameData.videoHeight = height;
                sender.send(lastFrame, 9);
            }
        };
        config.enabled = true;
        sender.setListener(screenTools.this);
    }


    public static class ScreenChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int orientation =
                    intent.getIntExtra("orientation", 0);// 指当前是哪种屏幕状态：1竖屏；2横屏
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.print("devuser", "横屏");
                // Landscape asks for 960x540 and portrait for 540x960. Other orientation values do
                // nothing.
                screenTools.getRecorder().resize(screenTools.getSizeListener(), 960, 540);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.print("devuser", "竖屏");
                screenTools.getRecorder().resize(screenTools.getSizeListener(), 540, 960);
            }
        }
    }

    public void closeSender(int code) {
        // Sender close shares the lock with start, stop and release, so a close cannot run in the
        // middle of one of them.
        synchronized (lock) {
            sender.close(code);
        }
    }

    public void stop() {
        // 释放编码发送相关
        running=false;
        synchronized (lock) {
            if (recorder != null) {
                //释放录制屏幕相关
                recorder.release();
                recorder = null;
            }
            if (!TextUtils.isEmpty(rtmpUrl)) {
                // An empty URL makes onAvailable skip its reconnect after stopping.
                rtmpUrl = "";
            }
            Log.print("DevScreen00000000000", "1");
            closeSender(0);
            if (projection != null) {
                // MediaProjection exists only from API 21, so stop() is guarded by version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    projection.stop();
                }
                projection = null;
            }
        }
    }

    public void unregisterNetworkCallback() {
        if (networkCallback != null && connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }


    public static SizeListener sizeListener;


    public static SizeListener getSizeListener() {
        return sizeListener;
    }


    public void startStreaming() {
        synchronized (lock) {
            // The recorder is started before connect, so encoded frames reach encoderListener,
            // which forwards them to the sender.
            recorder = new ScreenCapture(encoderListener, FrameData.videoWidth, FrameData.videoHeight, 800 * 1024, 1, projection);
            recorder.start();
            Log.print(TAG, "RTMP=========startStreaming: " + rtmpUrl);
            sender.connect(rtmpUrl);
        }
    }

    public void registerNetworkCallback() {
        // Registers only once. The fields stay null below API 21, where no callback exists.
        if (networkCallback == null && connectivityManager == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        if (TextUtils.isEmpty(rtmpUrl)){
                            return;
                        }
                        sender.connect(rtmpUrl);
                        // Regaining a network starts a fresh write-error count for the new
                        // connection.
                        setWriteErrorCount(0);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            // 表示此网络具有连接互联网功能
                            // 判断网络类型
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                // wifi
                                Log.print(ContentValues.TAG, "onCapabilitiesChanged: 网络类型为wifi");
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                // 蜂窝网络
                                Log.print(ContentValues.TAG, "onCapabilitiesChanged: 蜂窝网络");
                            } else {
                                Log.print(ContentValues.TAG, "onCapabilitiesChanged: 其他网络");
                            }
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        networkLost = true;
                    }

                };
                NetworkRequest request = new NetworkRequest.Builder().build();
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }
    }


    public void release() {
        synchronized (lock) {
            if (sender != null) {
                sender.release();
            }
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            unregisterNetworkCallback();
        }
    }

    public static int setWriteErrorCount(int writeErrorCount) {
        screenTools.writeErrorCount = writeErrorCount;
        return screenTools.writeErrorCount;
    }

    public static ScreenCapture getRecorder() {
        return recorder;
    }


    @Override
    public void onOpen(int errorCode) {
        Log.print(TAG, "onOpen======   " + errorCode + "  " + openCount);
        // Past openLimit the callback fires exactly once, when openCount is openLimit + 1. The
        // extra increment then silences every later call. With 5000, only the 5001st count
        // reports.
        if (openCount > openLimit) {
            if (openCount == openLimit + 1) {
                openCallback.onOpen(errorCode);
                openCount++;
            }
            return;
        }
        //正常开启时不需要重连，返回错误时重连
        if (errorCode == 0) {
            // Success is reported only while openCount is 0. A reconnect that succeeds after a
            // failure is not reported again until start() resets the counters.
            if (openCount == 0) {
                openCallback.onOpen(errorCode);
                openCount++;
            }
        } else if (!RtmpSender.reconnecting) {
            openCount++;
            Log.print("DevScreen00000000000", "3");
            sender.connect(rtmpUrl);
        }
    }

    @Override
    public void onWriteError(int errorCode, int fps) {
        // A report with fps above 100 clears the error count before the limit check.
        if (fps > 100){
            writeErrorCount = 0;
        }
        Log.print(TAG, "onWriteError=====" + errorCode + " " + writeErrorCount);
        // Same once-only rule as onOpen: the callback fires when the count is writeErrorLimit + 1.
        if (writeErrorCount > writeErrorLimit) {
            //只在刚超过上限时回调一次
            if (writeErrorCount == writeErrorLimit + 1) {
                writeCallback.write(errorCode);
                writeErrorCount++;
            }
            return;
        }

        //写入错误时需要重连
        if (errorCode == 9 && !RtmpSender.reconnecting) {
            writeErrorCount++;
            Log.print("DevScreen00000000000", "4");
            closeSender(1);
        }
    }

    @Override
    public void onClose(final int code) {
        Log.print(TAG, "Close =====" + code);
        // running is false only after stop(), so this close releases everything. The flag is then
        // set back for the next session. Any other close is treated as a dropped link and
        // reconnects.
        if (!running) {
            release();
            running=true;
        }else {
            Log.print("DevScreenRtmpSender", "已经stop完成了");
            //开始重连
            sender.connect(rtmpUrl);
        }
    }

}
