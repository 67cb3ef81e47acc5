/*
 * Full-screen viewer overlay for a live stream: title, host info, counts, the operation bar, a
 * message list and a comment input bar. At construction it subscribes to the shared message
 * manager for received and sent messages, and release removes both subscriptions. Incoming and
 * outgoing messages are checked against liveData and funnelled into the handler as
 * MSG_ADD_MESSAGE, so list changes happen in addMessage, which drops duplicate ids, re-sorts by
 * time and scrolls to the end. setLiveController reads liveData to load history, so setLiveData
 * comes first; the click handlers use controller and liveData, so both are needed before user
 * interaction, and the player is supplied separately through setVideoView.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.LiveMessageAdapter;
import unnamed.MessageCallback;
import unnamed.InputUtil;
import unnamed.EmojiChecker;
import unnamed.ResultCallback;
import unnamed.ResourceUtil;
import unnamed.ForwardHelper;
import unnamed.ConfManager;
import unnamed.MessageListener;
import unnamed.LiveShareListener;
import unnamed.CommendRequest;
import unnamed.VideoLiveInfo;
import unnamed.LiveMessageUtil;
import unnamed.TipoffRequest;

public class LiveViewerLiveView extends LinearLayout implements SIXmppReceiveMessageListener, SIXmppSendMessageListener {

    public PLVideoView videoView;
    public LiveViewerStateView stateView;

    public TextView nameText;

    public ImageView packImage;

    public LiveViewerOPView opView;

    public TextView reportText;
    public PressLikeView likeView;
    public ListView messageList;
    public LiveCommentBarView commentBar;

    public VideoLiveInfo liveData;
    /**
     * Backing list shared with messageAdapter; it is changed only by adding in addMessage and
     * sorting, each followed by notifyDataSetChanged.
     */
    public List<SIXmppMessage> messages;
    public unnamed.LiveMessageAdapter messageAdapter;
    public LiveController controller;

    public LiveViewerLiveView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_live_view, this);

        stateView = (LiveViewerStateView) findViewById(R.id.state);
        opView = (LiveViewerOPView) findViewById(R.id.op);
        nameText = (TextView) findViewById(R.id.name);
        packImage = (ImageView) findViewById(R.id.pack);
        reportText = (TextView) findViewById(R.id.report);
        likeView = (PressLikeView) findViewById(R.id.like_show);
        messageList = (ListView) findViewById(R.id.msgs);
        messages = new ArrayList<>();
        // The adapter wraps this same list instance, which is why adding to messages and notifying
        // is enough to refresh the ListView.
        messageAdapter =new unnamed.LiveMessageAdapter(getContext(), messages);
        messageList.setAdapter(messageAdapter);
        commentBar = (LiveCommentBarView) findViewById(R.id.commentBar);

        packImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen player is stopped before the floating viewer is created for the
                // same liveData.
                LiveController.stopPlayer(videoView);
                controller.createViewerFloat(liveData);
            }
        });
        reportText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report request carries only the live id.
                TipoffRequest tipoffRequest = new TipoffRequest();
                tipoffRequest.liveId = liveData.liveId;
                controller.runTipoffTask(tipoffRequest);
            }
        });

        opView.likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like animation plays at once; the count text is refreshed from
                // liveData.likeCount only after the commend request succeeds and the following
                // loadLiveInfo also reports success, so a failure at either step leaves the old
                // number.
                likeView.addLike();
                CommendRequest commendRequest = new CommendRequest();
                commendRequest.liveId = liveData.liveId;
                controller.runCommendTask(commendRequest, new unnamed.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if(result){
                            controller.loadLiveInfo(liveData, new unnamed.ResultCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if(result){
                                        opView.likeCountText.setText(liveData.likeCount);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        opView.commentSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is chosen after the toggle, so a visible list shows the close-bullet
                // text and a hidden one the open-bullet text.
                messageList.setVisibility(messageList.getVisibility()==VISIBLE?GONE:VISIBLE);
                opView.commentSwitchButton.setText(messageList.getVisibility()==VISIBLE?R.string.app_live_op_txt_close_bullet : R.string.app_live_op_txt_open_bullet);
            }
        });
        opView.commentCreateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap shows the bar and opens the keyboard on commentEdit; the next tap
                // hides both.
                if(commentBar.getVisibility()==GONE){
                    commentBar.setVisibility(VISIBLE);
                    unnamed.InputUtil.showSoftInput(getContext(),commentBar.commentEdit,true);
                }else {
                    commentBar.setVisibility(GONE);
                    unnamed.InputUtil.hideSoftInput(getContext(),commentBar.commentEdit);
                }
            }
        });
        // Whether this button is visible at all is decided in setLiveData from isShareable.
        opView.shareButton.setOnClickListener(v -> controller.shareToCircle(liveData, new unnamed.LiveShareListener(LiveViewerLiveView.this)));

        // Comments sent from the bar take the same handler path as received ones, so addMessage's
        // id check keeps a single copy even if the sent message also comes back through
        // statusChanged.
        commentBar.messageListener = new unnamed.MessageListener() {
            @Override
            public void onMessageSent(SIXmppMessage message) {
                handler.obtainMessage(MSG_ADD_MESSAGE,message).sendToTarget();
            }
        };
        // Both registrations are undone in release.
        unnamed.ForwardHelper.getInstance().getMessageManager().addReceivedMessageListener(this);
        unnamed.ForwardHelper.getInstance().getMessageManager().addSendMessageListener(this);
    }

    /**
     * Codes only need to be distinct within this class's own handler.
     */
    public static final int MSG_ADD_MESSAGE = 1001;
    public static final int MSG_LIVE_ENDED = 1002;
    /**
     * Bound to the looper of the constructing thread, so addMessage and finishing the activity run
     * there whatever thread delivered the message.
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ADD_MESSAGE:
                    addMessage((SIXmppMessage) msg.obj);
                    break;
                case MSG_LIVE_ENDED:
                    // A live end shows a toast and finishes the host activity, which requires the
                    // context to be an Activity.
                    controller.showToast(R.string.app_live_ended);
                    ((Activity)getContext()).finish();
                    break;
            }
        }
    };
    @Override
    public void receiveMessage(String chatId, SIXmppMessage msg) {
        // Text messages are kept only when non-empty and when chatId equals this live's groupId.
        // Live op and start/end messages are filtered by liveId instead. Until liveData is set
        // (the viewer loads it after this view registers), nothing is taken.
        if(liveData == null){
            return;
        }
        if(msg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)
                &&!EmojiChecker.isEmpty(msg.textContent)
                &&chatId.equals(liveData.groupId)){
            handler.obtainMessage(MSG_ADD_MESSAGE,msg).sendToTarget();
        }else if(SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType
                ||SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType
                ||SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType){
            HashMap<String,String> retmap = OnconIMMessage.parseExtMsg(msg.textContent);
            String liveId = retmap.get("liveId");
            if(!liveData.liveId.equals(liveId)){
                return;
            }
            // A start-or-end message is listed only when it really is a start or an end; for an
            // end, the add is queued before MSG_LIVE_ENDED, so the handler lists it before
            // finishing.
            if(SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType){
                if(unnamed.LiveMessageUtil.isLiveStart(retmap) || unnamed.LiveMessageUtil.isLiveEnd(retmap)){
                    handler.obtainMessage(MSG_ADD_MESSAGE,msg).sendToTarget();
                }
                if(unnamed.LiveMessageUtil.isLiveEnd(retmap)){
                    handler.sendEmptyMessage(MSG_LIVE_ENDED);
                }
            }else if(SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType){
                // Of this content type only subtype "1" messages are listed.
                String subTypes = retmap.get("subtype");
                if("1".equals(subTypes)){
                    handler.obtainMessage(MSG_ADD_MESSAGE,msg).sendToTarget();
                }
            }else if(SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType){
                String opType = retmap.get("opType");
                // For opType "1" the operator's display name is appended to the received message's
                // own textContent as a "|||operatorUsername=" field before the message is listed;
                // other opTypes are dropped.
                if("1".equals(opType)){
                    String operator = retmap.get("operator");
                    String username = ConfManager.getInstance().getContactHelper().getDisplayName(operator);
                    msg.textContent = msg.textContent +"|||operatorUsername="+username;
                    handler.obtainMessage(MSG_ADD_MESSAGE,msg).sendToTarget();
                }

            }
        }
    }

    /**
     * Batch views are ignored; only single received messages are handled.
     */
    @Override
    public void viewMessage(String chatId, ArrayList<SIXmppMessage> list) {

    }

    /**
     * The same controller goes to the comment bar, and the history load uses the current liveData.
     */
    public void setLiveController(LiveController liveController) {
        this.controller = liveController;
        commentBar.setLiveController(liveController);
        controller.loadChatMessages(liveData, new unnamed.MessageCallback() {
            @Override
            public void onMessages(List<SIXmppMessage> msgs) {
                // addMessage skips what already came in live, so a message is listed once.
                for (SIXmppMessage msg : msgs) {
                    addMessage(msg);
                }
                // One sort and refresh after the batch; addMessage has already sorted per item, so
                // this mainly repeats the final state.
                unnamed.ResourceUtil.sortByTime(messages);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messages.size() - 1);
            }
        });
    }

    /**
     * Synchronized because both the history callback and the handler call it. The duplicate check
     * is a linear scan by id: if the history returns message X that already arrived live, the loop
     * finds X's id and returns before adding.
     */
    synchronized public void addMessage(SIXmppMessage msg) {
        for(SIXmppMessage m:messages){
            if(m.id.equals(msg.id)){
                return;
            }
        }
        messages.add(msg);
        unnamed.ResourceUtil.sortByTime(messages);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messages.size() - 1);
    }

    /**
     * liveData is stored before anything else; receiveMessage ignores everything while it is null.
     * The state text is always set to live here regardless of liveState.
     */
    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
        nameText.setText(liveData.liveName);

        stateView.headView.setMobile(liveData.mobile);
        stateView.nameText.setText(ConfManager.getInstance().getContactHelper().getDisplayName(liveData.mobile));
        stateView.stateText.setText(R.string.app_live_state_ing);
        stateView.countText.setText(liveData.viewerCount);

        opView.likeCountText.setText(liveData.likeCount);
        opView.setLiveData(liveData);
        commentBar.setLiveData(liveData);

        opView.shareButton.setVisibility(liveData.isShareable()?VISIBLE:GONE);
    }

    public void setVideoView(PLVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Status updates for outgoing messages are listed only once a controller is set and
     * filterLiveMessage accepts them for this live; earlier updates are dropped.
     */
    @Override
    public void statusChanged(SIXmppMessage msg, String status,final String domain) {
        if(controller!=null&&msg!=null&&controller.filterLiveMessage(liveData,msg)){
            handler.obtainMessage(MSG_ADD_MESSAGE,msg).sendToTarget();
        }
    }

    /**
     * Also stops the op view's orientation tracking; call it when the screen goes away so this
     * view no longer receives messages.
     */
    public void release() {
        unnamed.ForwardHelper.getInstance().getMessageManager().removeReceivedMessageListener(this);
        unnamed.ForwardHelper.getInstance().getMessageManager().removeSendMessageListener(this);
        opView.release();
    }

    @Override
    public void statusChanged(List<SIXmppMessage> msgs) {

    }
}
