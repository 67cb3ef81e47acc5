/*
 * A comment input bar for a live session. It follows the soft keyboard so it sits above it, and
 * sends the typed text either as an IM group message or as a comment request through
 * LiveController. setLiveController and setLiveData must both run before the send button is
 * pressed, because the send handler reads liveController and liveData. After a successful send the
 * text is cleared, the bar hides itself and the keyboard is dismissed. Only IM sends are reported
 * to messageListener.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.ResultCallback;
import unnamed.CommentRequest;
import unnamed.ConfManager;
import unnamed.DeviceUtil;
import unnamed.InputUtil;
import unnamed.MessageListener;
import unnamed.VideoLiveInfo;

public class LiveCommentBarView extends LinearLayout {

    public EditText commentEdit;
    public TextView memoView;
    public Button sendButton;

    public Handler handler;
    public int displayHeight;
    public FrameLayout contentFrame;
    public View contentView;

    public LiveController liveController;

    public VideoLiveInfo liveData;

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    /**
     * Looks up the group for liveData.groupId to fill the memo line. Any throwable from the lookup
     * is logged and treated as no group. The memo is then hidden with INVISIBLE, so the bar keeps
     * the space it takes in the layout.
     */
    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;

        SIXmppGroupInfo groupInfo = null;
        try {
            groupInfo = ConfManager.getInstance().getGroupInfo(liveData.groupId);
        } catch (Throwable e) {
            Log.error(e);
        }
        if (groupInfo == null) {
            memoView.setVisibility(View.INVISIBLE);
        } else {
            memoView.setVisibility(View.VISIBLE);
            memoView.setText(getResources().getString(R.string.app_live_send_comment_memo, groupInfo.name));
        }
    }

    public LiveCommentBarView(Context context) {
        super(context);
        initView(context);
    }

    public LiveCommentBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.app_live_comment_view, this);

        handler = new Handler();
        commentEdit = (EditText) findViewById(R.id.comment);
        memoView = (TextView) findViewById(R.id.memo);
        sendButton = (Button) findViewById(R.id.send);

        displayHeight = DeviceUtil.getScreenHeight(getContext());

        // Runs on every layout pass of the edit text's view tree. It infers the keyboard height
        // from the window's visible height and acts only when that height differs from
        // lastVisibleHeight.
        commentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Activity activity = (Activity) getContext();

                // contentView is refreshed on each pass because computeVisibleHeight reads it. The
                // context cast means the bar must be hosted in an Activity.
                contentFrame = activity.findViewById(android.R.id.content);

                int rootViewHeight = contentFrame.getRootView().getHeight();
                int parentLayoutHeight = contentFrame.getHeight();
                contentView = contentFrame.getChildAt(0);
                int visibleHeight = computeVisibleHeight();

                if (visibleHeight != lastVisibleHeight) {
                    lastVisibleHeight = visibleHeight;

                    // Example: a content frame 2000 px tall with a visible display 1200 px tall
                    // gives a keyboard of 800 px. 800 exceeds 2000 / 6 = 333, so the bar is
                    // lifted.
                    int keyboardHeight = (parentLayoutHeight - visibleHeight);
                    // In multi-window mode on API 24 and later the margin is left unchanged.
                    // lastVisibleHeight has already been updated, though, so the bar reacts again
                    // only after another height change.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode()) {
                        // A difference of one sixth of the frame or less counts as no keyboard,
                        // and the bottom margin is reset to 0.
                        if ((keyboardHeight) > (parentLayoutHeight / 6)) {
                            //键盘弹出
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // The bar sits on the keyboard: a keyboard of 800 gives a bottom margin
                            // of 800. These params are RelativeLayout params, so the parent is
                            // expected to be a RelativeLayout.
                            layoutParams.bottomMargin = keyboardHeight;
                            setLayoutParams(layoutParams);
                        } else {
                            //键盘收起
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.bottomMargin = 0;
                            setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text only shows a toast, which is done through BaseActivity, so the
                // context must be a BaseActivity here.
                String content = commentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ((BaseActivity) getContext()).toastToMessage(R.string.app_live_send_comment_isempty);
                    return;
                }
                // With an empty commentRoomId the comment goes out at once as an IM group message
                // and the bar resets. Otherwise a CommentRequest is sent, and the bar resets only
                // if the callback reports success; on failure the typed text is kept.
                if (TextUtils.isEmpty(liveData.commentRoomId)) {
                    //通过IM 发送评论
                    SIXmppMessage msg = liveController.sendLiveMessage(liveData.groupId, content);
                    commentEdit.setText("");
                    setVisibility(View.GONE);

                    InputUtil.hideSoftInput(getContext(), commentEdit);

                    // The listener is optional, so it is read into a local before the null check.
                    MessageListener messageListener = LiveCommentBarView.this.messageListener;
                    if (messageListener != null) {
                        messageListener.onMessageSent(msg);
                    }
                } else {
                    //通过接口 发送评论
                    CommentRequest request = new CommentRequest();
                    request.liveId = liveData.liveId;
                    request.commentContent = content;

                    liveController.runCommentTask(request, new ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                commentEdit.setText("");
                                setVisibility(View.GONE);
                                InputUtil.hideSoftInput(getContext(), commentEdit);
                            }
                        }
                    });
                }
            }
        });

        // Tapping the bar itself, rather than a child that handles the click, hides the bar and
        // the keyboard without sending anything.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                InputUtil.hideSoftInput(getContext(), commentEdit);
            }
        });
    }

    /**
     * Optional. It receives the sent message only on the IM send path.
     */
    public MessageListener messageListener;

    /**
     * Starts at 0, so the first layout pass that sees a non-zero visible height always evaluates
     * the keyboard state.
     */
    public int lastVisibleHeight = 0;

    /**
     * 计算contentView在界面中可见的高度
     */
    private int computeVisibleHeight() {

        // The window's visible display frame shrinks when the soft keyboard covers the window. Its
        // pixel height is the value compared against the content frame height.
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
