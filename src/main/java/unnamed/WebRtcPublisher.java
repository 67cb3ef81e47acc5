/*
 * Publishes a WebRTC stream built from frames the caller pushes in. A PeerConnection is set up
 * with a video track fed from NV21 byte arrays, an SDP offer is sent as JSON in an HTTP POST, and
 * the server's answer is applied as the remote description. All session work runs in order on one
 * HandlerThread: start posts the factory, connection, media-source and publish steps in that
 * order, stop and release post teardown, and a self-rescheduling StatsTask polls sending stats.
 * Results reach the PublishListener as numbered EventMessages (1 session created, 2 ICE connected,
 * 3 answer applied, 4 stats, 5 stopped, 6 render size changed) or as RTCPublishError codes. The
 * EglBase created in the constructor is shared by the codec factories and the render view, and
 * release frees it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtplayer.QNSize;
import com.qiniu.droid.rtplayer.Qja3o2vx62.Qja3o2vx62;
import com.qiniu.droid.rtplayer.aISPj7KHQ7.sUTWEAMAI;
import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.ralreno.webrtc.publisher.RTCPublishError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

public class WebRtcPublisher {
    private Context context;
    /**
     * Runs every session task on one background looper, so PublisherSession methods never overlap
     * one another; the blocking waits inside publish also hold up stats polling and any stop or
     * release queued behind it.
     */
    private Handler handler;
    private PublishListener listener;
    private PublisherSession session;
    /**
     * The default format is 640 by 480 at 30 frames per second until setVideoFormat replaces it.
     */
    private int height = 480;
    private int width = 640;
    private EglBase eglBase;
    private QNSurfaceView surfaceView;
    /**
     * Set by release before its teardown is posted, so the next StatsTask run stops rescheduling
     * itself; start clears it again.
     */
    private boolean released;
    /**
     * Milliseconds; it is zero until setStatsInterval is called, which keeps stats polling off.
     */
    private long statsInterval;
    private int frameRate = 30;
    private PublishConfig config;

    /**
     * The looper thread starts here and the first StatsTask run is queued at once, so polling is
     * live even before start; it does nothing until a session exists and statsInterval is
     * positive.
     */
    public WebRtcPublisher(Context appContext, PublishConfig config, PublishListener listener) {
        eglBase = EglUtils.create();
        context = appContext;
        this.config = config;
        this.listener = listener;
        HandlerThread thread = new HandlerThread(WebRtcPublisher.class.getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new StatsTask());
    }

    /**
     * 开始推送流
     */
    public void start(PublishRequest request) {
        this.released = false;
        // The steps must run in this order: the connection needs the factory, the media source
        // adds tracks to the connection, and publish offers those tracks. A second start reuses
        // the session and its factory, and createPeerConnection disposes the old connection before
        // building a new one.
        handler.post(() -> {
            if (session == null) {
                session = new PublisherSession();
            }
            session.createPeerConnectionFactory();
            session.createPeerConnection();
            session.createMediaSource();
            session.publish(request.getStreamUrl(), request.isUseHttp());
        });

    }

    /**
     * 释放资源
     */
    public void release() {
        released = true;
        handler.post(() -> {
            if (session != null) {
                session.release();
            }
        });
        // The handler runs tasks one at a time in order, so waiting for a task posted after
        // session.release() waits up to 5000 ms for that release to finish before the EGL
        // context is released and the looper quits.
        waitDone(5000);
        eglBase.release();
        // Quitting the looper drops any tasks still queued, including the next StatsTask run.
        handler.getLooper().quit();
    }

    /**
     * 停止流
     */
    public void stop() {
        // Only the connection is torn down; the factory, the audio module and the EGL context
        // stay, so start can run again afterwards.
        handler.post(() -> {
            if (session != null) {
                session.stop();
            }
        });
    }
    /**
     * 获取EGL上下文
     */
    public EglBase.Context eglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * 设置渲染view，画面尺寸变化时通知监听者
     */
    public void setSurfaceView(QNSurfaceView view) {
        // The view is initialised with the publisher's shared EGL context, so this must be called
        // after construction and before release frees that context.
        surfaceView = view;
        surfaceView.init(eglContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int frameWidth, int frameHeight, int rotation) {
                // The rotation is ignored; event 6 carries only the raw frame width and height as
                // a QNSize.
                QNSize size = new QNSize(frameWidth, frameHeight);
                listener.onEvent(new EventMessage(6, new EventMessage.Payload<>(size)));
            }
        });
    }

    /**
     * 等待handler中任务执行完毕
     */
    private boolean waitDone(long timeoutMills) {
        // The lock is held while posting and is released only by wait, so the handler thread
        // cannot notify before this thread is waiting; otherwise an early notify would be lost and
        // the wait would run to the full timeout.
        Object lock = new Object();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        synchronized (lock) {
            handler.post(task);
            try {
                lock.wait(timeoutMills);
                // This removes the task if the timeout passed before it ran. The method returns
                // true after a timeout as well as after completion; only an interruption gives
                // false.
                handler.removeCallbacks(task);
                return true;
            } catch (InterruptedException e) {
                Logger.info("waitDone interrupted");
                return false;
            }
        }
    }

    /**
     * Parameters come in height, width, frame-rate order, unlike pushFrame, which takes width
     * before height.
     */
    public void setVideoFormat(int height, int width, int frameRate) {
        this.height = height;
        this.width = width;
        this.frameRate = frameRate;
    }

    /**
     * 推送帧数据
     * @param data 帧数据
     * @param width 宽度
     * @param height 高度
     * @param timestamp 时间戳
     */
    public void pushFrame(byte[] data, int width, int height, long timestamp) {
        // Frames that come before start's task has created the session are dropped.
        if (session != null) {
            // This runs on the caller's thread rather than the handler thread, so frames go
            // straight to the video source while session tasks wait in the queue.
            session.pushFrame(data, width, height, timestamp);
        }
    }

    /**
     * 统计信息回调间隔
     */
    public void setStatsInterval(long interval) {
        // Milliseconds between stats reports to the listener; polling itself happens every second,
        // and pollStats drops summaries that arrive sooner.
        this.statsInterval = interval;
    }

    /**
     * Owns the WebRTC objects of one publish session; every method except pushFrame is called from
     * the handler thread.
     */
    class PublisherSession {
        private PeerConnectionFactory factory;
        private PeerConnection peerConnection;
        private VideoSource videoSource;
        private AudioSource audioSource;
        private VideoTrack videoTrack;
        private AudioTrack audioTrack;
        /**
         * Time of the last stats event; because it starts at zero, the first summary is reported
         * at once.
         */
        private long lastStatsTime;
        private RtpSender videoSender;
        private RtpSender audioSender;
        /**
         * True while a connection is being torn down, so ICE state changes caused by dispose are
         * not reported as errors.
         */
        private boolean disposing;
        private JavaAudioDeviceModule audioDeviceModule;
        private StatsConverter statsConverter = new StatsConverter();

        /**
         * Event 1, carrying the EGL context, is sent as soon as the session exists, before any
         * connection work; the audio module is built in communication mode.
         */
        public PublisherSession() {
            listener.onEvent(new EventMessage(1, new EventMessage.Payload<>(eglContext())));
            //音频设备管理
            audioDeviceModule = JavaAudioDeviceModule.builder(context)
                    .setUseCommunicationMode(true)
                    .createAudioDeviceModule();
        }
        //创建PeerConnectionFactory，用来管理正在发送的流
        public void createPeerConnectionFactory() {
            // A factory built by an earlier start is reused, so PeerConnectionFactory.initialize
            // runs only the first time.
            if (factory != null)
                return;

            Logger.debug( "createPeerConnectionFactory =>");

            // The field trial makes an SPS/PPS/IDR sequence count as an H.264 keyframe.
            String fieldTrialsInitString = "";
            // override codec params
            fieldTrialsInitString += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";

            // Initialize field trials.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .setEnableInternalTracer(false).setFieldTrials(fieldTrialsInitString).createInitializationOptions());

            PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext()));
            // The false argument turns off the Intel VP8 hardware encoder, and the true argument
            // enables H.264 High Profile.
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext(), false, true));
            builder.setAudioDeviceModule(audioDeviceModule);
            builder.setOptions(null);
            factory = builder.createPeerConnectionFactory();

            if (config.getLogLevel() != null) {
                // The mapping is by ordinal, so the config's log-level enum must list its levels
                // in the same order as Logging.Severity and have no more entries, or the values()
                // lookup throws.
                Logging.enableLogToDebugOutput(Logging.Severity.values()[config.getLogLevel().ordinal()]);
            }

            Logger.info("Peer connection factory created.");
        }
        //销毁peerConnection以及其下的资源
        public void dispose() {
            // disposing stays true after this until createPeerConnection builds a new connection,
            // so late ICE callbacks from the old connection are ignored.
            if (peerConnection != null) {
                disposing = true;
                peerConnection.dispose();
                peerConnection = null;
            }
            if (videoSource != null) {
                // Tells the video source that capture has stopped; createMediaSource reports a
                // start again on the next start.
                videoSource.getCapturerObserver().onCapturerStopped();
            }
            Logger.info( "dispose <=");
        }
        /**
         * 创建Offer时使用的约束
         */
        public MediaConstraints createMediaConstraints() {
            // Both receive options are false because the connection only sends media; DTLS-SRTP
            // key agreement is requested as an optional constraint.
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
            constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            return constraints;
        }

        /**
         * 统计画面质量
         */
        public void pollStats() {
            // Nothing is polled without a connection, that is, before start or after dispose.
            if (peerConnection == null) {
                return;
            }

            peerConnection.getStats(report -> {
                //解析出音视频状态
                Map<String, RTCStats> trackStatsMap = new HashMap<>();
                Map<String, RTCStats> senderStatsMap = new HashMap<>();
                for (RTCStats stats : report.getStatsMap().values()) {
                    Map<String, Object> members = stats.getMembers();

                    if ("track".equals(stats.getType())) {
                        //frame nums
                        Logger.debug("getStats:" + stats);
                        String trackIdentifier = sUTWEAMAI.b(members, "trackIdentifier");
                        if (trackIdentifier != null) {
                            trackStatsMap.put(trackIdentifier, stats);
                        }
                    }

                    if ("outbound-rtp".equals(stats.getType())) {
                        //bytes sent
                        Logger.debug("getStats:" + stats);
                        String trackID = sUTWEAMAI.b(members, "trackId");
                        if (trackID != null) {
                            senderStatsMap.put(trackID, stats);
                        }
                    }
                }

                //计算出帧率和码率
                StatsSummary summary = null;
                // Joins each track stats entry to the outbound-rtp entry whose trackId equals the
                // track entry's id. Tracks with no sending entry are skipped, so when nothing is
                // being sent the summary stays null and no event fires.
                for (RTCStats trackStats : trackStatsMap.values()) {
                    String trackID = trackStats.getId();
                    RTCStats senderStats = senderStatsMap.get(trackID);
                    if (senderStats == null) {
                        continue;
                    }
                    if (summary == null) {
                        summary = new StatsSummary();
                    }
                    StatsSummary trackSummary = statsConverter.convert(trackStats, senderStats);
                    if (trackSummary != null) {
                        // A track whose kind is video fills the frame rate and video bitrate, and
                        // any other kind fills only the audio bitrate, so one summary can carry
                        // all three values.
                        String kind = sUTWEAMAI.b(trackStats.getMembers(), "kind");
                        if (kind.equals("video")) {
                            summary.frameRate = trackSummary.frameRate;
                            summary.videoBitrate = trackSummary.videoBitrate;
                        } else {
                            summary.audioBitrate = trackSummary.audioBitrate;
                        }
                    }
                }

                // Reports at most once per statsInterval. Example: with an interval of 3000 ms and
                // polls about 1000 ms apart, after one report the polls at about 1000, 2000 and
                // 3000 ms fail the strict greater-than test, and the one at about 4000 ms is sent.
                if (summary != null && System.currentTimeMillis() - this.lastStatsTime > statsInterval) {
                    //通知上层
                    listener.onEvent(new EventMessage(4, new EventMessage.Payload<>(summary)));
                    lastStatsTime = System.currentTimeMillis();
                }
            });
        }

        /**
         * This needs the factory and a live peerConnection, so it must follow
         * createPeerConnection. The video source is not a screencast and gets frames only through
         * pushFrame; onCapturerStarted at the end reports a successful capture start to the
         * source.
         */
        private void createMediaSource() {
            Logger.debug("createMediaSource =>");

            videoSource = factory.createVideoSource(false);

            String videoTrackId = "ARDAMSv" + 0;
            videoTrack = factory.createVideoTrack(videoTrackId, videoSource);
            videoSender = peerConnection.addTrack(videoTrack);

            //创建音频采集
            MediaConstraints constraints = new MediaConstraints();
            // The audio track and sender created here are removed again in publish once the offer
            // exists.
            audioSource = factory.createAudioSource(constraints);
            String audioTrackId = "ARDAMSa" + 0;
            audioTrack = factory.createAudioTrack(audioTrackId, audioSource);
            this.audioSender = peerConnection.addTrack(audioTrack);
            videoSource.getCapturerObserver().onCapturerStarted(true);
        }
        //创建PeerConnection，代表一个webrtc链接
        public boolean createPeerConnection() {
            Logger.debug("createPeerConnection =>");
            // Any previous connection is disposed first, so a repeated start replaces the old
            // connection.
            dispose();
            List<PeerConnection.IceServer> iceServerList = new ArrayList<>();
            // The empty server list configures no STUN or TURN servers, so ICE gathers only local
            // host candidates.
            PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServerList);
            // MAXBUNDLE carries all media over one transport.
            configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            // Use ECDSA encryption.
            configuration.keyType = PeerConnection.KeyType.ECDSA;
            configuration.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            peerConnection = factory.createPeerConnection(configuration, new PeerConnection.Observer() {
                @Override
                public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                    Logger.info("onSignalingChange: " + signalingState);
                }

                @Override
                public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
                    Logger.info("onIceConnectionChange: " + iceConnectionState);
                    // States raised while dispose runs are skipped, so a deliberate close is not
                    // reported as error 20006.
                    if (disposing) {
                        return;
                    }
                    if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                        listener.onEvent(new EventMessage(2, new EventMessage.Payload<>(true)));
                    } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED ||
                            iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                        // Both DISCONNECTED and FAILED report error 20006; other states, such as
                        // CHECKING or CLOSED, are only logged.
                        listener.onError(new RTCPublishError(20006, "unexpected ice state " + iceConnectionState));
                    }
                }

                @Override
                public void onIceConnectionReceivingChange(boolean b) {
                    Logger.info("onIceConnectionReceivingChange");
                }

                @Override
                public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                    Logger.info("onIceGatheringChange");
                }

                @Override
                public void onIceCandidate(IceCandidate iceCandidate) {
                    Logger.info("onIceCandidate");
                }

                @Override
                public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                    Logger.info("onIceCandidatesRemoved");
                }

                @Override
                public void onAddStream(MediaStream mediaStream) {
                    Logger.info("onAddStream");
                }

                @Override
                public void onRemoveStream(MediaStream mediaStream) {
                    Logger.info("onRemoveStream");
                }

                @Override
                public void onDataChannel(DataChannel dataChannel) {
                    Logger.info("onDataChannel");
                }

                @Override
                public void onRenegotiationNeeded() {
                    Logger.info("onRenegotiationNeeded");
                }

                @Override
                public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                    Logger.info("onAddTrack");
                }
            });
            // Reset after creation so that ICE changes on the new connection are reported again.
            disposing = false;
            Logger.debug("create " + peerConnection + " <=");

            return peerConnection != null;
        }
        //释放PeerConnectionFactory以及PeerConnection相关资源
        public void release() {
            // dispose runs first; then the tracks and sources are freed before the factory that
            // created them, followed by the tracer and the audio module.
            Logger.info("release =>");
            dispose();
            // videoSource serves as the sign that createMediaSource ran, since that method creates
            // the video track, video source and audio source together.
            if (videoSource != null) {
                videoTrack.dispose();
                videoSource.dispose();
                audioSource.dispose();
            }
            if (factory != null) {
                factory.dispose();
            }
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            audioDeviceModule.release();
            // Clears the outer publisher's context field.
            context = null;
        }
        //停止PeerConnection数据传输
        public void stop() {
            // Event 5 follows dispose, so the listener hears of the stop only after the connection
            // is closed.
            Logger.info( "stop =>");
            this.dispose();
            listener.onEvent(new EventMessage(5, new EventMessage.Payload<>(true)));
        }
        //推流到指定流，并解析响应SDP
        public void publish(String streamURL, boolean useHTTP) {

            // This blocks the handler thread through offer creation, the local description, the
            // HTTP exchange and the remote description, and each failure ends the method. Offer
            // failures are only logged, while HTTP, response and answer failures reach the
            // listener as RTCPublishError.
            AsyncResult.AsyncValue<SessionDescription> offerState;
            try {
                offerState = createOffer(createMediaConstraints());
            } catch (InterruptedException ie) {
                Logger.error( "e: " + ie.getMessage());
                return;
            }
            // The audio sender is removed and its track disposed after the offer is created and
            // before it is set as the local description.
            if (audioTrack != null) {
                peerConnection.removeTrack(audioSender);
                audioTrack.dispose();
            }

            if (offerState.value == null) {
                Logger.error("createOffer failed");
                return;
            }
            //setLocalDescription
            Logger.info("createOffer: " + offerState.value.description);
            Logger.info( "setLocalDescription");
            try {
                setLocalDescription(offerState.value);
            } catch (InterruptedException ie) {
                Logger.error( "e: " + ie.getMessage());
                return;
            }

            String url = buildPublishUrl(streamURL, useHTTP);
            //发送post请求，并传递sdp信息
            String jsonOffer = buildRequestBody(url, offerState.value.description, streamURL, null);

            Qja3o2vx62 request = new Qja3o2vx62("POST", url, jsonOffer);
            request.a("application/json; charset=utf-8");
            String result = request.a(false);
            Logger.info("post: " + url + "; request: " + jsonOffer + "; with response: " + result);

            if (result == null) {
                // Error 20001 means no response, 20004 means the body is not JSON or the answer is
                // rejected, and 20005 means the wait for the remote description was interrupted.
                listener.onError(new RTCPublishError(20001, "No response from " + url + "; " + request.a()));
                return;
            }

            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(result);
            } catch(JSONException e) {
                listener.onError(new RTCPublishError(20004, "Response format error " + result));
                Logger.error( "e: " + e.getMessage());
                return;
            }
            // optInt reads a missing code as 0, so only a nonzero code is an error; 403 and 404
            // map to 20002 and 20003, and any other code maps to 20004.
            int code = jsonResponse.optInt("code");
            if (code != 0) {
                listener.onError(new RTCPublishError(mapErrorCode(code), "Response error: " + result));
                return;
            }
            //解析SDP，并设置为remoteDescription
            String sdp = jsonResponse.optString("sdp");
            try {
                if (setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp)).value == null) {
                    listener.onError(new RTCPublishError(20004, "Answer rejected: " + sdp));
                    return;
                }
            } catch (InterruptedException ie) {
                listener.onError(new RTCPublishError(20005, ie.getMessage()));
                Logger.error( "e: " + ie.getMessage());
                return;
            }
            Logger.info("setRemoteDescription: " + sdp);
            // set remoteDescription success
            listener.onEvent(new EventMessage(3, new EventMessage.Payload<>(true)));
        }
        /**
         * 设置远端SDP，方便后续建立P2P连接
         */
        public AsyncResult.AsyncValue<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
            // Turns the callback API into a blocking call: either set callback releases the latch,
            // and result.value is true only on success and stays null on failure. The wait has no
            // timeout, so it depends on WebRTC calling back on a thread other than the waiting
            // one.
            final CountDownLatch latch = new CountDownLatch(1);
            final AsyncResult.AsyncValue<Boolean> result = new AsyncResult.AsyncValue<>();
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                @Override
                public void onSetSuccess() {
                    result.value = true;
                    latch.countDown();
                }

                @Override
                public void onCreateFailure(String s) {
                }

                @Override
                public void onSetFailure(String s) {
                    Logger.error("e: " + s);
                    latch.countDown();
                }
            }, sdp);

            latch.await();
            return result;
        }

        /**
         * Wraps the NV21 bytes, converts them to I420 and hands the frame to the source with
         * rotation 0; the VideoFrame constructor takes the timestamp as nanoseconds.
         */
        private void pushFrame(byte[] data, int width, int height, long timestamp) {
            VideoFrame videoFrame = null;
            try {
                VideoFrame.Buffer nv21buffer = new NV21Buffer(data, width,
                        height, null);
                VideoFrame.I420Buffer buffer = nv21buffer.toI420();
                videoFrame = new VideoFrame(buffer, 0, timestamp);
                videoSource.getCapturerObserver().onFrameCaptured(videoFrame);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The frame is released whether or not capture succeeded, once the source has been
                // handed it.
                if (videoFrame != null) {
                    videoFrame.release();
                }
            }
        }

        /**
         * 创建SDP
         */
        public AsyncResult.AsyncValue<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
            // Uses the same latch pattern: result.value holds the offer on success and stays null
            // when creation fails.
            final CountDownLatch latch = new CountDownLatch(1);
            final AsyncResult.AsyncValue<SessionDescription> result = new AsyncResult.AsyncValue<>();
            peerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    result.value = sessionDescription;
                    latch.countDown();
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onCreateFailure(String s) {
                    latch.countDown();
                }

                @Override
                public void onSetFailure(String s) {
                }
            }, constraints);
            latch.await();
            return result;
        }

        /**
         * Uses the same latch pattern as setRemoteDescription: value is true on success and stays
         * null on failure.
         */
        public AsyncResult.AsyncValue<Boolean> setLocalDescription(SessionDescription sdp) throws InterruptedException {
            final CountDownLatch latch = new CountDownLatch(1);
            final AsyncResult.AsyncValue<Boolean> result = new AsyncResult.AsyncValue<>();
            peerConnection.setLocalDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                @Override
                public void onSetSuccess() {
                    result.value = true;
                    latch.countDown();
                }

                @Override
                public void onCreateFailure(String s) {
                }

                @Override
                public void onSetFailure(String s) {
                    latch.countDown();
                    Logger.info("e: " + s);
                }
            }, sdp);

            latch.await();
            return result;
        }

        /**
         * RTC推流请求格式
         */
        private String buildRequestBody(String api, String sdp, String streamUrl, String clientIP) {
            // The api field is left out when null, and clientip is written as an empty string. A
            // JSONException is only logged, so the returned body can lack the fields that follow
            // the failing put.
            JSONObject jsonObject = new JSONObject();
            try {
                if (api != null) {
                    jsonObject.put("api", api);
                }
                jsonObject.put("streamurl", streamUrl);
                jsonObject.put("clientip", "");
                jsonObject.put("sdp", sdp);
            } catch (JSONException e) {
                Logger.error( "e: " + e.getMessage());
            }
            return jsonObject.toString();
        }

        /**
         * Any code other than 403 or 404 becomes 20004, the same code used for an unparsable
         * response or a rejected answer.
         */
        private int mapErrorCode(int rawCode) {
            if (rawCode == 403) {
                return 20002;
            } else if (rawCode == 404) {
                return 20003;
            } else {
                return 20004;
            }
        }

        private String buildPublishUrl(String streamUrl, boolean useHTTP) {
            //解析流，拼装RTC推流地址
            int urlStart = streamUrl.indexOf("://");
            String protocol = streamUrl.substring(0, urlStart);
            String url = streamUrl.substring(urlStart + 3);
            int apiStart = url.indexOf("/");
            String hostAndPort = url.substring(0, apiStart); // # 'midezo.net:11985'
            String host = hostAndPort;
            int portStart = hostAndPort.indexOf(":");
            if (portStart > -1) {
                host = hostAndPort.substring(0, portStart); // # 'midezo.net'
            }

            Logger.info("stream: " + streamUrl + "; hostAndPort: " + hostAndPort + "; protocol: " + protocol);
            return (useHTTP ? "http" : "https") + "://" + hostAndPort + "/rtc/v1/publish/";
        }
    }

    /**
     * Reposts itself every delayMillis on the handler, so it runs between session tasks and never
     * alongside them; once released is true it stops posting and the chain ends.
     */
    private class StatsTask implements  Runnable {
        private long delayMillis = 1000;

        @Override
        public void run() {
            if (released) {
                return;
            }
            // A statsInterval of 0 or less turns polling off while the loop keeps running; before
            // start there is no session to poll.
            if (statsInterval > 0 && session != null) {
                session.pollStats();
            }
            handler.postDelayed(this, delayMillis);
        }
    }
}
