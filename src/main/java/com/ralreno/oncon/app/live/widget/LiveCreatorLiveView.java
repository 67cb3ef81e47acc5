/*
 * Runs the broadcaster's on-air screen: it inflates a layout holding a state strip, an operations
 * bar, a title and a message list. Background events (IM callbacks, timer ticks, signal-strength
 * and stream-server reports) all go through uiHandler, so views change only on the thread that
 * built this view. Incoming messages are filtered and passed to addMessage, which drops duplicate
 * ids and keeps the list sorted by time. A stopped stream starts two delayed tasks, one showing
 * the retry layout and one showing the bad-state dialog, and enough later publishing reports
 * cancel both. setLiveData is expected before setLiveController, because the clock and history
 * loading started there read liveData; release undoes the timers, listeners and pending tasks.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ConfManager;
import unnamed.EmojiChecker;
import unnamed.ForwardHelper;
import unnamed.ResultCallback;
import unnamed.LiveMessageAdapter;
import unnamed.LiveMessageUtil;
import unnamed.MessageCallback;
import unnamed.LiveShareListener;
import unnamed.NetUtil;
import unnamed.ResourceUtil;
import unnamed.VideoLiveInfo;

// 主播直播界面
public class LiveCreatorLiveView extends LinearLayout implements SIXmppReceiveMessageListener, SIXmppSendMessageListener {
    /**
     * what codes for uiHandler; each one selects a branch of handleMessage, and msg.obj carries
     * the payload for MSG_ADD_MESSAGE, MSG_SIGNAL_STRENGTH and MSG_SERVER_STATE.
     */
    public static final int MSG_ADD_MESSAGE = 1001;
    public static final int MSG_UPDATE_TIME = 1002;
    public static final int MSG_SIGNAL_STRENGTH = 1003;
    public static final int MSG_SERVER_STATE = 1004;
    /**
     * Recovery after a stop needs more than this many publishing reports: the check is
     * incrementAndGet() > 10, so the 11th report is the first to recover.
     */
    public static final int RECOVERY_PUBLISHING_COUNT = 10;
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay before the bad-state dialog is shown for a stream that
     * is still stopped.
     */
    public static final int END_LIVE_DELAY_MS = 5 * 60 * 1000;
    /**
     * 5 * 1000 = 5000 ms, the delay before the retry layout is shown after a stop.
     */
    public static final int RETRY_LIVE_DELAY_MS = 5 * 1000;
    public LiveCreatorStateView stateView;
    public LiveCreatorOPView opView;
    public TextView titleText;
    public ImageView packImage;
    public ImageView stopImage;
    public ListView messageList;
    public LiveMessageAdapter messageAdapter;
    public LinearLayout retryLayout;
    /**
     * Set in setLiveController; click handlers, setServerState and the schedule methods
     * dereference it directly.
     */
    public LiveController liveController;
    public VideoLiveInfo liveData;
    /**
     * Backing list shared with messageAdapter; only addMessage adds to it, under this object's
     * lock.
     */
    public List<SIXmppMessage> messages;
    public Timer timeTimer;
    public Timer keepAliveTimer;
    public TimerTask timeTask;
    public TimerTask keepAliveTask;
    public ResultCallback exitListener;
    public TelephonyManager telephonyManager;
    public PhoneStateListener signalListener;
    public LiveController.LiveStateListener serverStateListener;
    /**
     * 0 means no outage is in progress; STATE_STOPPED stores the current time only while the value
     * is 0, and recovery resets it to 0.
     */
    public AtomicLong stateStartTime = new AtomicLong(0L);
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * view; timer, telephony and IM callbacks post here instead of touching views themselves.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_MESSAGE:
                    addMessage((SIXmppMessage) msg.obj);
                    break;
                case MSG_UPDATE_TIME:
                    // Runs once a second from timeTask and re-reads the live duration text from
                    // liveData.
                    stateView.timeText.setText(liveData.getLiveTime());
                    break;
                case MSG_SIGNAL_STRENGTH:
                    updateNetworkState((SignalStrength) msg.obj);
                    break;
                case MSG_SERVER_STATE:
                    // msg.obj is the boxed int posted by serverStateListener and is unboxed here.
                    setServerState((int) msg.obj);
                    break;
            }
        }
    };

    /**
     * Counts publishing reports since the last STATE_STOPPED; other states don't reset it, so once
     * it passes 10 every further publishing report repeats the recovery steps until the next stop.
     */
    public AtomicInteger publishingCount = new AtomicInteger(0);

    public LiveCreatorLiveView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreatorLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreatorLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Wires the child views and their click handlers, then registers this view with the message
     * manager and the telephony service; release is the counterpart that removes those
     * registrations.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_live_view, this);
        stateView = (LiveCreatorStateView) findViewById(R.id.state);
        opView = (LiveCreatorOPView) findViewById(R.id.op);
        titleText = (TextView) findViewById(R.id.name);
        packImage = (ImageView) findViewById(R.id.pack);
        stopImage = (ImageView) findViewById(R.id.stop);
        messageList = (ListView) findViewById(R.id.msgs);
        messages = new ArrayList<>();
        messageAdapter = new LiveMessageAdapter(getContext(), messages);
        messageList.setAdapter(messageAdapter);
        retryLayout = (LinearLayout) findViewById(R.id.live_retry_layout);

        packImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current liveData to liveController.createCreatorFloat.
                liveController.createCreatorFloat(liveData);
            }
        });
        stopImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmExit result goes to exitListener when one is set; otherwise the
                // context is cast to Activity and finished, so this fallback needs the view to be
                // hosted directly by an Activity.
                liveController.confirmExit(liveData, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (exitListener != null) {
                            exitListener.onResult(success);
                        } else {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
            }
        });
        opView.commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the list; the next line reads the new visibility, so a list that is now
                // shown gets the "close bullet" text and a hidden one the "open bullet" text.
                messageList.setVisibility(messageList.getVisibility() == VISIBLE ? GONE : VISIBLE);
                opView.commentButton.setText(messageList.getVisibility() == VISIBLE ? R.string.app_live_op_txt_close_bullet : R.string.app_live_op_txt_open_bullet);
            }
        });
        opView.shareButton.setOnClickListener(view -> {
            liveController.shareToCircle(liveData, new LiveShareListener(LiveCreatorLiveView.this));
        });
        ForwardHelper.getInstance().getMessageManager().addReceivedMessageListener(this);
        ForwardHelper.getInstance().getMessageManager().addSendMessageListener(this);
        initSignalListener();
    }

    /**
     * Signal changes are posted as MSG_SIGNAL_STRENGTH; serverStateListener is only created here
     * and takes effect once setLiveController assigns it to liveController.stateListener.
     */
    private void initSignalListener() {
        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signal) {
                super.onSignalStrengthsChanged(signal);
                uiHandler.obtainMessage(MSG_SIGNAL_STRENGTH, signal).sendToTarget();
            }
        };
        // Registers for signal-strength updates; release unregisters the same listener with
        // LISTEN_NONE.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        serverStateListener = state -> uiHandler.obtainMessage(MSG_SERVER_STATE, state).sendToTarget();
    }

    /**
     * Quality is judged per network type: Wi-Fi by NetUtil.getWifiLevel, mobile by
     * SignalStrength.getLevel, both good at level 3 or above (level 2 shows bad). No network shows
     * bad, TYPE_OTHER shows good, and any other type leaves the indicator as it was. The signal
     * argument is used only for mobile.
     */
    private void updateNetworkState(SignalStrength signal) {
        NetUtil netUtil = new NetUtil(getContext());
        switch (NetUtil.getNetworkType(getContext())) {
        case NetUtil.TYPE_WIFI:
            if (netUtil.getWifiLevel() >= 3) {
                showGoodNetwork();
            } else {
                showBadNetwork();
            }
            break;
        case NetUtil.TYPE_MOBILE:
            // SignalStrength.getLevel exists from API 23, so on older devices the mobile indicator
            // is hidden rather than guessed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (signal.getLevel() >= 3) {
                    showGoodNetwork();
                } else {
                    showBadNetwork();
                }
            } else {
                stateView.netStateIcon.setVisibility(GONE);
                stateView.netStateText.setVisibility(GONE);
            }
            break;
        case NetUtil.TYPE_NONE:
            showBadNetwork();
            break;
        case NetUtil.TYPE_OTHER:
            showGoodNetwork();
            break;
        }
    }

    /**
     * Sets visibility, icon, text colour and text together; showBadNetwork does the same with the
     * bad resources.
     */
    private void showGoodNetwork() {
        stateView.netStateIcon.setVisibility(VISIBLE);
        stateView.netStateText.setVisibility(VISIBLE);
        stateView.netStateIcon.setImageResource(R.drawable.ic_app_live_netstate_good);
        stateView.netStateText.setTextColor(getResources().getColor(R.color.txt_app_live_network_state_good));
        stateView.netStateText.setText(R.string.app_live_netstate_good);
    }

    private void showBadNetwork() {
        stateView.netStateIcon.setVisibility(VISIBLE);
        stateView.netStateText.setVisibility(VISIBLE);
        stateView.netStateIcon.setImageResource(R.drawable.ic_app_live_netstate_bad);
        stateView.netStateText.setTextColor(getResources().getColor(R.color.txt_app_live_network_state_bad));
        stateView.netStateText.setText(R.string.app_live_netstate_bad);
    }

    /**
     * All states are ignored once the controller has ended the live. For state 3 and unknown codes
     * serverState stays empty, so the server-state text is cleared.
     */
    private void setServerState(int state) {
        // Once the live has ended, late reports from the publisher no longer change any view.
        if (liveController.liveEnded.get()) {
            return;
        }
        String serverState = "";
        switch (state) {
        case LiveController.STATE_CONNECTING:
            serverState = getContext().getString(R.string.app_live_RTMP_STATE_CONNECTING);
            break;
        case LiveController.STATE_PUBLISHING:
            // 该状态连续出现足够多次后恢复为直播中
            if (publishingCount.incrementAndGet() > RECOVERY_PUBLISHING_COUNT) {
                // Recovery, for example on the 11th publishing report after a stop: clearing
                // stateStartTime lets the next stop alert again, then the retry layout is hidden,
                // the dialog dismissed and both delayed tasks removed.
                stateStartTime.set(0L);
                stateView.stateText.setText(R.string.app_live_state_ing);
                retryLayout.setVisibility(GONE);
                liveController.dismissBadStateDialog();
                cancelEndLive();
                cancelRetry();
            }
            break;
        case LiveController.STATE_DISCONNECTED:
            serverState = getContext().getString(R.string.app_live_RTMP_STATE_DISCONNECTED);
            // A disconnect only shows the paused state and schedules nothing; only STATE_STOPPED
            // starts the timeout path.
            stateView.stateText.setText(R.string.app_live_state_pause2);
            break;
        case LiveController.STATE_STOPPED:
            serverState = getContext().getString(R.string.app_live_RTMP_STATE_STOPED);
            // Flags the live as interrupted; compareAndSet leaves an already true flag as it is.
            liveData.interrupted.compareAndSet(false, true);
            // Resets the count, so a new stop needs 11 fresh publishing reports before it
            // recovers.
            publishingCount.set(0);
            // The first stop swaps 0 for the current time and alerts and schedules once; a second
            // stop before recovery finds the stored time, the swap fails, and the alert is not
            // repeated nor the five-minute deadline pushed back.
            if (stateStartTime.compareAndSet(0L, System.currentTimeMillis())) {
                liveController.showAlert(R.string.app_live_creator_live_bad_alertmsg);
                scheduleEndLive();
                scheduleRetry();
            }
            break;
        case LiveController.STATE_ERROR:
            serverState = getContext().getString(R.string.app_live_RTMP_STATE_EXCEPTION);
            break;
        }
        stateView.setServerState(serverState);
    }

    /**
     * Synchronized with cancelRetry. The handler is created lazily on the calling thread's looper
     * and reused, and the previous task is removed before posting, so calls made here leave at
     * most one retry task pending. The task shows retryLayout after 5000 ms and logs any
     * Throwable.
     */
    public synchronized void scheduleRetry() {
        if (liveController.liveEnded.get()) {
            return;
        }
        Log.info("LiveCreatorLiveView.retryLiveBecauseofBad");
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryTask);
        } else {
            retryHandler = new Handler();
        }
        // The runnable is stored in retryTask as it is posted, so cancelRetry removes exactly the
        // pending instance.
        retryHandler.postDelayed(retryTask = () -> {
            try {
                retryLayout.setVisibility(VISIBLE);
            } catch (Throwable e) {
                Log.error(e);
            }
        }, RETRY_LIVE_DELAY_MS);
    }

    public Handler retryHandler;
    public Runnable retryTask;

    /**
     * Does nothing if no retry was ever scheduled; it does not hide retryLayout, which the
     * recovery branch does itself.
     */
    public synchronized void cancelRetry() {
        if (retryHandler != null && retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
        }
    }

    public Handler endLiveHandler;
    public Runnable endLiveTask;

    /**
     * Same one-pending-task pattern as scheduleRetry, with a 300000 ms delay; the task shows the
     * bad-state dialog, whose result goes to exitListener or finishes the Activity as with the
     * stop button.
     */
    public synchronized void scheduleEndLive() {
        if (liveController.liveEnded.get()) {
            return;
        }
        Log.info("LiveCreatorLiveView.endLiveBecauseofBad");
        if (endLiveHandler != null) {
            endLiveHandler.removeCallbacks(endLiveTask);
        } else {
            endLiveHandler = new Handler();
        }
        endLiveHandler.postDelayed(endLiveTask = () -> {
            try {
                liveController.showBadStateDialog(liveData, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (exitListener != null) {
                            exitListener.onResult(success);
                        } else {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
            } catch (Throwable e) {
                Log.error(e);
            }
        }, END_LIVE_DELAY_MS);
    }

    /**
     * Does nothing when no end-live task was ever scheduled.
     */
    public synchronized void cancelEndLive() {
        if (endLiveHandler != null && endLiveTask != null) {
            endLiveHandler.removeCallbacks(endLiveTask);
        }
    }

    /**
     * Each timer is stopped by cancelling both its task and the Timer thread, then the publisher
     * is released, the IM and telephony listeners are removed, and both pending tasks are removed.
     */
    public void release() {
        if (timeTask != null) {
            timeTask.cancel();
        }
        if (timeTimer != null) {
            timeTimer.cancel();
        }
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
        }
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        liveController.releasePublisher();
        ForwardHelper.getInstance().getMessageManager().removeReceivedMessageListener(this);
        ForwardHelper.getInstance().getMessageManager().removeSendMessageListener(this);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        cancelEndLive();
        cancelRetry();
    }

    /**
     * Batch status updates are ignored.
     */
    @Override
    public void statusChanged(List<SIXmppMessage> msgs) {
    }

    @Override
    public void statusChanged(SIXmppMessage msg, String status, String chatId) {
        // Messages that liveController.filterLiveMessage accepts for this live go to the list;
        // addMessage's id check stops a repeated report from showing twice.
        if (liveController.filterLiveMessage(liveData, msg)) {
            uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
        }
    }

    /**
     * Message views are ignored.
     */
    @Override
    public void viewMessage(String chatId, ArrayList<SIXmppMessage> msgs) {
    }

    @Override
    public void receiveMessage(String chatId, SIXmppMessage msg) {
        // Non-empty text from this live's group (chatId must equal groupId) goes straight to the
        // list.
        if (msg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT) && !EmojiChecker.isEmpty(msg.textContent) && chatId.equals(liveData.groupId)) {
            uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
        }
        // Live-control messages carry key/value text parsed by OnconIMMessage.parseExtMsg; they
        // are shown only when their liveId matches this live's non-empty liveId, and then only for
        // subtype "1" (OP_61), a start or end event, or opType "1" (LIVE_OP).
        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType || SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType || SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
            // 解析liveId
            HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
            String liveId = map.get("liveId");
            if (!TextUtils.isEmpty(liveData.liveId) && liveData.liveId.equals(liveId)) {
                if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType) {
                    if ("1".equals(map.get("subtype"))) {
                        uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
                    }
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType) {
                    if (LiveMessageUtil.isLiveStart(map)) {
                        uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
                    } else if (LiveMessageUtil.isLiveEnd(map)) {
                        uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
                    }
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
                    if ("1".equals(map.get("opType"))) {
                        String oid = map.get("operator");
                        String oname = ConfManager.getInstance().getContactHelper().getDisplayName(oid);
                        // Changes the received message object itself, appending the operator's
                        // display name, looked up from the operator id, to its text before it is
                        // listed.
                        msg.textContent = msg.textContent + "|||operatorUsername=" + oname;
                        uiHandler.obtainMessage(MSG_ADD_MESSAGE, msg).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Timer tasks run on each Timer's own thread: the clock task only posts MSG_UPDATE_TIME (first
     * at delay 0, then every 1000 ms), while the heartbeat calls sendHeartbeat from that thread
     * after LIVE_TIMEOUT_MS and again every LIVE_TIMEOUT_MS. The controller is then given to both
     * child views, history is loaded and serverStateListener is attached.
     */
    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        timeTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        };
        timeTimer = new Timer();
        timeTimer.schedule(timeTask, 0, 1000);

        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                liveController.sendHeartbeat(liveData);
            }
        };
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(keepAliveTask, LiveController.LIVE_TIMEOUT_MS, LiveController.LIVE_TIMEOUT_MS);
        opView.setLiveController(liveController);

        liveController.loadChatMessages(liveData, new MessageCallback() {
            @Override
            public void onMessages(List<SIXmppMessage> list) {
                // addMessage skips what already came in live, so a message is listed once.
                for (SIXmppMessage msg : list) {
                    addMessage(msg);
                }
                // Each addMessage call has already sorted and notified; this final pass sorts the
                // whole batch once more and scrolls to the newest entry.
                ResourceUtil.sortByTime(messages);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messages.size() - 1);
            }
        });
        stateView.setLiveController(liveController);
        liveController.stateListener = serverStateListener;
    }

    /**
     * Fills the title and counts and resets the state text to the live state; opView also gets
     * liveData, which decides whether its share buttons show.
     */
    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
        titleText.setText(liveData.liveName);
        stateView.stateText.setText(R.string.app_live_state_ing);
        stateView.likeCountText.setText(liveData.likeCount);
        stateView.viewerCountText.setText(liveData.viewerCount);
        opView.setLiveData(liveData);
    }

    /**
     * Duplicates are found by a linear scan comparing ids, so a message that arrives both live and
     * from history is listed once. Every add re-sorts by time and scrolls to the last row; the
     * method is synchronized because both uiHandler and the history callback call it.
     */
    private synchronized void addMessage(SIXmppMessage msg) {
        for (SIXmppMessage message : messages) {
            if (message.id.equals(msg.id)) {
                return;
            }
        }
        messages.add(msg);
        ResourceUtil.sortByTime(messages);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messages.size() - 1);
    }
}
