/*
 * Drives one conference screen: it holds the current ConfInfo and the hosting Activity, turns
 * member, mic, camera, host, lock and share actions into ConfApi or CallService requests, and
 * writes the outcome back into ConfInfo and ConfNotifier. Most requests run in AsyncTasks whose
 * background step catches exceptions and returns an empty ApiResult, and whose post step hides the
 * progress the caller showed and reports through an ActionCallback or OnResultListener. Status
 * checks and first-page member queries run on plain threads and hand their results back through
 * the handler. One of setInfoData, setEnterData or setConfInfo must run before anything that reads
 * confInfo, onInit must run before any request because it creates confApi, and onRelease tears
 * down the member window, monitors, call listener and thread pool. The popup menus share the
 * menuItems list and one lazily built ListPopup, and each selection handler reads its action from
 * menuItems at the moment of selection.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.data.LiveInfoData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;

/**
 * showProgress, hideProgress, showResult, showError and showInfo come from the superclass chain
 * and are used by nearly every task below; context is also inherited, and the constructor requires
 * it to be an Activity because it casts it.
 */
public class ConfRecordStore extends BaseController {
    public static final String TAG = "ConfController";

    /**
     * Passed as the "channel" extra by openGroupInvite when opening the group invite screen.
     */
    public static final String CHANNEL_IN = "confin";
    public static final String CHANNEL_OUT = "confout";

    /**
     * Request code that startScreenCapture uses for the system capture consent screen;
     * onActivityResult matches it to hand the result to screenCaptureHelper.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 101;              // 屏幕共享
    /**
     * Action string passed to callbacks by the hangup popup and by ExitMemberTask, so one handler
     * can tell leaving apart from destroying.
     */
    public static final String EXIT_MEETING_OP = "OP_EXIT_MEETING";
    /**
     * Action string passed by the hangup popup and DestroyMeetingTask when the whole meeting is
     * ended.
     */
    public static final String DESTROY_MEETING_OP = "OP_DESTROY_MEETING";
    /**
     * Joins password, name and meeting id inside each saved record string; String.split treats it
     * as a regex, and since "::" has no special characters it matches literally.
     */
    public static final String SEPARATOR = "::";
    /**
     * Request code for the overlay permission settings screen launched by requestOverlayPermission
     * and checked in onActivityResult.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 10;

    /**
     * Handler message codes: a MSG_CHECK_STATUS message carries the parsed status in arg1, a
     * MSG_QUERY_MEMBERS message carries the ApiResult in its data bundle under "result"; both
     * carry the caller's ActionCallback in obj.
     */
    public static final int MSG_CHECK_STATUS = 1001;                   // 会议状态检查
    public static final int MSG_QUERY_MEMBERS = 1002;                  // 加入会议成员

    /**
     * Static, so one monitor object guards the lazy creation of listPopup, the two mute listeners,
     * the member and join windows, the more menu and the rename dialog across every instance.
     */
    public static final Object LOCK = new Object();
    // 近端视频美颜
    public static final BeautyFilter[] BEAUTY_FILTERS = new BeautyFilter[] {
            BeautyFilter.NONE,            // 0pic		原图
            BeautyFilter.wm_biaozhun,     // 1pic		标准
            BeautyFilter.wm_yinghong,     // 2pic		樱红
            BeautyFilter.wm_yunshang,     // 3pic		云裳
            BeautyFilter.wm_chunzhen,     // 4pic		纯真
            BeautyFilter.wm_bailan,       // 5pic		白兰
            BeautyFilter.wm_yuanqi,       // 6pic		元气
            BeautyFilter.wm_chaotuo,      // 7pic		超脱
            BeautyFilter.wm_xiangfen,     // 8pic		香芬
            BeautyFilter.wm_meibai,       // 9pic		魅白
            BeautyFilter.wm_langman,      // 10pic	浪漫
            BeautyFilter.wm_qingxin,      // 11pic	清新
            BeautyFilter.wm_weimei,      // 12pic		唯美
            BeautyFilter.wm_fennen,       // 13pic	粉嫩
            BeautyFilter.wm_huaijiu,      // 14pic	怀旧
            BeautyFilter.wm_landiao,      // 15pic	蓝调
            BeautyFilter.wm_qingliang,    // 16pic	清凉
            BeautyFilter.wm_rixi,         // 17pic	日系
    };

    /**
     * Built on first use by getListPopup and then reused by the mute, unmute, member action and
     * member menus, which each replace its rows, title and listener.
     */
    public ListPopup listPopup;
    /**
     * Rows of whatever ListPopup menu was opened last; each row is an Integer array whose first
     * element is a string resource id that the selection handler compares against. Every menu
     * clears and refills it, so a handler always sees the rows of the latest menu.
     */
    public List<Object[]> menuItems = new ArrayList<>();

    /**
     * Built once by getMuteAllListener; selection index 0 sends op confirmMuteAll and index 1
     * sends confirmMuteAllForce to changeConfMode.
     */
    public ListPopup.ItemSelectListener muteAllListener;
    /**
     * Built once by getCancelMuteListener; only index 0 does anything, sending op cancelMute.
     */
    public ListPopup.ItemSelectListener cancelMuteListener;

    /**
     * Kept as given by setEnterData; besides seeding confInfo it decides reserveId.
     */
    public ConfEnterData enterData;
    /**
     * Kept as given by setInfoData, which also seeds reserveId and a fresh confInfo from it.
     */
    public ConfInfoData infoData;
    /**
     * The conference state every action reads and updates; replaced wholesale by the three
     * setters, so windows that received it at creation keep the old object.
     */
    public ConfInfo confInfo;

    /**
     * Reservation id used by shareReservation and as the resId of the reservation share dialog;
     * its source getter depends on which setter filled it.
     */
    public String reserveId;
    public LiveInfoData liveInfo;
    /**
     * Sent to the live share query, placed in the live notice URI and passed to the contacts
     * screen when sharing a live broadcast.
     */
    public String liveFlag;
    /**
     * Null until onInit runs; every task's background step calls through it.
     */
    public ConfApi confApi;

    /**
     * The same object as the inherited context, cast once in the constructor so Activity-only
     * calls like startActivityForResult and findViewById can be made.
     */
    public Activity activity;

    /**
     * Its "prepared" event starts the network monitor; see the constructor wiring.
     */
    public RouteMonitor routeMonitor;
    /**
     * Its "connected" event restarts the route monitor.
     */
    public NetworkMonitor networkMonitor;
    public StreamStats streamStats;

    /**
     * Fixed pool of ten threads used only through submitTask; onRelease shuts it down and
     * submitTask replaces it if a later submit is rejected.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * True while a CheckStatusThread is running; checkStatus drops new calls while it is set and
     * the thread clears it in its finally block.
     */
    public AtomicBoolean checkingStatus = new AtomicBoolean(false);

    /**
     * Created lazily by showMemberListWindow, updated by setMicState on successful mic changes,
     * and released in onRelease.
     */
    public MemberListWindow memberListWindow = null;

    // 加入会议列表
    public JoinWindow joinWindow = null;

    /**
     * Set by loadMemberList before starting a QueryMemberListTask and cleared in that task's
     * onPostExecute; a loadMemberList call made while it is set is dropped without calling its
     * callback.
     */
    public AtomicBoolean queryingMembers = new AtomicBoolean(false);

    // 更多菜单
    public MoreMenuPopup moreMenu;
    // 挂断窗口
    public ActionPopup hangupPopup;

    /**
     * Receives every event the route monitor reports, plus "connected" from callListener when the
     * SIP call connects.
     */
    public ConfEventListener confEventListener;
    // 共享弹窗
    public ShareDialog shareDialog;
    // 邀请弹窗
    public InviteDialog inviteDialog;
    // 邀请菜单
    public ActionPopup inviteMenu;
    // 重命名弹窗
    public RenameDialog renameDialog;
    /**
     * Rebuilt on every showLockMenu call so its single action reflects the lock state at that
     * moment.
     */
    public ActionPopup lockPopup;

    /**
     * Made with the no-argument Handler constructor, so it dispatches on the Looper of the thread
     * that constructs this store; the background threads post here so onCheckStatus and
     * onMemberListResult run on that thread and may touch the UI.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // obj holds the ActionCallback given to checkStatus, possibly null; arg1 holds 0 on
            // success and the parsed server status or 1 otherwise.
            if (msg.what == MSG_CHECK_STATUS) {
                onCheckStatus((ActionCallback) msg.obj, msg.arg1);
            } else if (msg.what == MSG_QUERY_MEMBERS) {
                // QueryMemberListThread always puts a non-null result under this key, so
                // onMemberListResult can read it without a null check.
                ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                onMemberListResult((ActionCallback) msg.obj, result);
            }
        }
    };

    /**
     * Must run before any request method, because every AsyncTask and thread here calls confApi.
     */
    @Override
    public void onInit() {
        confApi = new ConfApi(context);
    }

    @Override
    public void onRelease() {
        // Released first, before the monitors and the SIP core listener are taken down.
        if (memberListWindow != null) {
            memberListWindow.release();
        }

        if (routeMonitor != null) {
            routeMonitor.start();
            routeMonitor.stop();
        }

        // The route monitor's "prepared" event starts the network monitor, which is stopped here too.
        if (networkMonitor != null) {
            networkMonitor.stop();
        }

        // Detaches callListener, which startSipCall attached, so call state changes stop reaching
        // this store.
        if (CallManager.getCore() != null) {
            CallManager.getCore().removeListener(callListener);
        }

        // Only shuts down the pool; a later submitTask call catches the rejection and builds a new
        // pool.
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Called by the screen capture callbacks when opening or writing fails; it must be set through
     * setStopper before startScreenCapture because those calls have no null check.
     */
    public Stoppable stopper;

    /**
     * Callback the screen capture failure paths use to end sharing in whatever owns the share.
     */
    public interface Stoppable {

        void stop();
    }

    /**
     * Like ActionCallback but receives the whole ApiResult, so callers can read its status and
     * message as well as success.
     */
    public interface OnResultListener {
        void onResult(String cmd, ApiResult result);
    }

    /**
     * Builds the two monitors and the stream stats; context must be an Activity, otherwise the
     * cast throws ClassCastException.
     */
    public ConfRecordStore(Context context) {
        super(context);

        this.activity = (Activity) context;
        this.routeMonitor = new RouteMonitor(context);
        // Listens to the route monitor: its "prepared" event starts the network monitor, and every
        // event, "prepared" included, is then forwarded to confEventListener if one is set.
        this.routeMonitor.eventListener = new ConfEventListener() {
            @Override
            public void onEvent(String msg, String remoteUri) {
                // TextUtils.equals is null-safe, so a null msg simply does not start the network
                // monitor.
                if (TextUtils.equals("prepared", msg)) {
                    startNetworkMonitor();
                }

                // Forwarded after the network monitor was started, so the outer listener sees the
                // event once the side effect has happened.
                if (confEventListener != null) {
                    confEventListener.onEvent(msg, remoteUri);
                }
            }
        };

        this.networkMonitor = new NetworkMonitor(context);
        // Listens to the network monitor; only "connected" is acted on and it is not forwarded, so
        // confEventListener never sees network events.
        this.networkMonitor.eventListener = new ConfEventListener() {
            @Override
            public void onEvent(String msg, String remoteUri) {
                // With the route listener above this forms a loop: route "prepared" starts the
                // network monitor, and network "connected" starts the route monitor again.
                if (TextUtils.equals("connected", msg)) {
                    startRouteMonitor();
                }
            }
        };

        this.streamStats = new StreamStats();
    }

    /**
     * Seeds a conference from ConfInfoData; infoData must be non-null since it is dereferenced at
     * once.
     */
    public void setInfoData(ConfInfoData infoData) {
        this.infoData = infoData;
        this.reserveId = infoData.getReservationid();

        // A fresh ConfInfo with only the id and password set, replacing any earlier object;
        // windows already bound to the old ConfInfo keep it.
        this.confInfo = new ConfInfo();
        this.confInfo.confId = infoData.getConfId();
        this.confInfo.confPass = infoData.getConfPass();
    }

    /**
     * Must be called before shareLive or showLiveShareDialog; shareLive dereferences liveInfo
     * without a null check.
     */
    public void setLiveInfo(LiveInfoData liveInfo, String liveFlag) {
        this.liveInfo = liveInfo;
        this.liveFlag = liveFlag;
    }

    /**
     * Seeds a conference from ConfEnterData; reserveId comes from getReserveId when
     * AppConfig.useReserveId is true and from getReservationid otherwise.
     */
    public void setEnterData(ConfEnterData enterData) {
        this.enterData = enterData;

        if (AppConfig.useReserveId) {
            this.reserveId = enterData.getReserveId();
        } else {
            this.reserveId = enterData.getReservationid();
        }

        // As in setInfoData, a new ConfInfo holding only the id and password replaces the previous
        // one.
        this.confInfo = new ConfInfo();
        this.confInfo.confId = enterData.getConfId();
        this.confInfo.confPass = enterData.getConfPass();
    }

    /**
     * Replaces the conference object without touching reserveId, enterData or infoData.
     */
    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void setStopper(Stoppable stopper) {
        this.stopper = stopper;
    }

    /**
     * Logs and returns the live URL; confInfo must be set, because neither this nor getConfUrlAlt
     * checks it for null.
     */
    public String getConfUrl() {
        Log.d("ConfUrl", confInfo.liveUrl);
        return confInfo.liveUrl;
    }

    public String getConfUrlAlt() {
        Log.d("ConfUrl", confInfo.confUrl);
        return confInfo.confUrl;
    }

    /**
     * The null-safe helpers below return null or false when no conference is set yet instead of
     * throwing.
     */
    public ConfMember getHostMember() {
        return confInfo == null ? null : confInfo.getHost();
    }

    public ConfMember getMember(String phoneNum) {
        return confInfo == null ? null : confInfo.getMember(phoneNum);
    }

    /**
     * Self means the account's bound phone number, compared against host and manager flags held in
     * confInfo.
     */
    public boolean isSelfHost() {
        return isHostMember(AccountData.getInstance().getBindphonenumber());
    }

    public boolean isSelfManager() {
        return isManagerMember(AccountData.getInstance().getBindphonenumber());
    }

    /**
     * Each of these role and sharing checks answers false while confInfo is null.
     */
    public boolean isHostMember(String phoneNum) {
        return (confInfo == null ? false : confInfo.isHost(phoneNum));
    }

    public boolean isManagerMember(String phoneNum) {
        return (confInfo == null ? false : confInfo.isManager(phoneNum));
    }

    public boolean isCoHostMember(String phoneNum) {
        return (confInfo == null ? false : confInfo.isCoHost(phoneNum));
    }

    public boolean isScreenSharing() {
        return (confInfo == null ? false : confInfo.isScreenSharing());
    }

    /**
     * True only for the caller's own number while a screen share runs and the caller is not a
     * manager; for example, a plain member looking at their own row during a share gets true, and
     * a manager gets false.
     */
    public boolean isSelfSharingHost(String phoneNum) {
        String selfNum = AccountData.getInstance().getBindphonenumber();
        // selfNum is dereferenced first, so the account's bound number must be non-null even when
        // phoneNum is null.
        return (selfNum.equals(phoneNum) && isScreenSharing() && !isManagerMember(selfNum));
    }

    /**
     * Hands the view to the SIP core as the local preview surface; silently does nothing when the
     * core is not started.
     */
    public void setPreviewWindow(View view) {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        core.setNativePreviewWindowId(view);
    }

    /**
     * Hands the view to the SIP core as the remote video surface; a missing core makes this a
     * no-op.
     */
    public void setVideoWindow(View view) {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        core.setNativeVideoWindowId(view);
    }

    // 关闭摄像头
    public void disableCamera() {
        // The core check guards only the core; the current call it returns is passed on as is, and
        // the camera helper decides what to do when it is null.
        Core core = CallManager.getCore();
        if(core == null) {
            return;
        }
        Call call = core.getCurrentCall();
        CallManager.getCameraHelper().enableCamera(call, false);

    }

    // 开启摄像头
    public void enableCamera() {
        // Mirror of disableCamera with the camera turned on for the current call.
        Core core = CallManager.getCore();
        if(core == null) {
            return;
        }
        Call call = core.getCurrentCall();
        CallManager.getCameraHelper().enableCamera(call, true);
    }

    /**
     * Only starts; the network monitor must already have been bound with bindNetworkMonitor for it
     * to know the conference.
     */
    public void startNetworkMonitor() {
        networkMonitor.start();
    }

    /**
     * Also called from the network monitor's "connected" event.
     */
    public void startRouteMonitor() {
        routeMonitor.start();
    }

    public void stopRouteMonitor() {
        routeMonitor.stop();
    }

    /**
     * Double-checked creation under LOCK, so concurrent callers share one ListPopup.
     */
    private ListPopup getListPopup() {
        if(listPopup == null) {
            synchronized (LOCK) {
                if(listPopup == null) {
                    listPopup = new ListPopup(activity);
                }
            }
        }
        return listPopup;
    }

    /**
     * Created once under LOCK; the listener dismisses through the listPopup field, which is
     * already built by the time a selection can happen.
     */
    private ListPopup.ItemSelectListener getMuteAllListener() {
        if(muteAllListener == null) {
            synchronized (LOCK) {
                if(muteAllListener == null) {
                    muteAllListener = new ListPopup.ItemSelectListener(){
                        @Override
                        public void onItemSelect(int index) {
                            switch (index) {
                                case 0:
                                    changeConfMode("confirmMuteAll");
                                    listPopup.dismiss();
                                    break;
                                case 1:
                                    changeConfMode("confirmMuteAllForce");
                                    listPopup.dismiss();
                                    break;
                            }
                        }
                    };
                }
            }
        }

        return muteAllListener;
    }

    /**
     * Same lazy pattern as getMuteAllListener, with a single row that lifts the mute mode.
     */
    private ListPopup.ItemSelectListener getCancelMuteListener() {
        if(cancelMuteListener == null) {
            synchronized (LOCK) {
                if(cancelMuteListener == null) {
                    cancelMuteListener = new ListPopup.ItemSelectListener() {
                        @Override
                        public void onItemSelect(int index) {
                            switch (index) {
                                case 0:
                                    changeConfMode("cancelMute");
                                    listPopup.dismiss();
                                    break;
                            }
                        }
                    };
                }
            }
        }

        return cancelMuteListener;
    }

    /**
     * Two rows, each holding a title and a memo string id; the positions match the indexes
     * getMuteAllListener handles, so reordering the rows changes which op each row sends.
     */
    public void showMuteMenu() {
        menuItems.clear();
        menuItems.add(new Integer[]{R.string.app_conf_mic_mute_menu_item, R.string.app_conf_mic_mute_menu_item_memo});
        menuItems.add(new Integer[]{R.string.app_conf_mic_force_menu_item, R.string.app_conf_mic_force_menu_item_memo});

        getListPopup().setItems(menuItems);
        getListPopup().itemSelectListener = getMuteAllListener();
        // An empty title clears whatever member name an earlier member menu left on the shared
        // popup.
        getListPopup().setTitle("");
        // Anchored to the bottom centre of the activity's topLayout view, as are most popups here.
        getListPopup().showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * One row whose index 0 the cancel-mute listener turns into the cancelMute op.
     */
    public void showUnmuteMenu() {
        menuItems.clear();
        menuItems.add(new Integer[]{R.string.app_conf_mic_unmute_menu_item});

        getListPopup().setItems(menuItems);
        getListPopup().itemSelectListener = getCancelMuteListener();
        getListPopup().showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Receives the label of the personal circle choice; must be set before showCircleMenu's first
     * row is tapped because it is called without a null check.
     */
    public CircleSelectListener circleSelectListener;
    public ActionPopup circlePopup;

    public static interface CircleSelectListener {
        public void onSelect(String name);
    }

    public void setCircleSelectListener(CircleSelectListener circleSelectListener) {
        this.circleSelectListener = circleSelectListener;
    }

    /**
     * A new popup is built on every call with three rows: personal circle, existing circle and new
     * circle.
     */
    public void showCircleMenu() {
        circlePopup = new ActionPopup(activity);
        circlePopup.addAction(R.string.personal_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row ignores taps that come too fast after the previous one, so a double tap
                // does not run the action twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // Reports the selected label text rather than an id, then closes the popup.
                circleSelectListener.onSelect(context.getResources().getString(R.string.select_personal_circle));
                circlePopup.dismiss();
            }
        }, false);
        circlePopup.addAction(R.string.existing_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // Opens the contact message centre with launch value 28 and closes the popup.
                Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 28);
                context.startActivity(intent);
                circlePopup.dismiss();
            }
        }, false);
        circlePopup.addAction(R.string.new_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // The intent comes from CircleIntentFactory and gets launch value 30021 before it
                // is started.
                Intent intentCreateCircle = CircleIntentFactory.createCircleIntent(context);
                intentCreateCircle.putExtra("launch", 30021);
                context.startActivity(intentCreateCircle);
                circlePopup.dismiss();
            }
        }, false);

        if (!circlePopup.isShowing()) {
            circlePopup.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * No guard against overlapping calls; the task hides progress and shows an error message on
     * failure.
     */
    public void loadNoJoinMembers(PageParam param, ActionCallback callback) {
        new QueryNoJoinMembersTask(param, callback).execute();
    }


    public interface ActionCallback {
        public void onResult(String action, boolean success);
    }

    /**
     * compareAndSet lets exactly one caller start a query while none is running; the flag comes
     * back to false in the task's onPostExecute.
     */
    public void loadMemberList(PageParam param, ActionCallback callback) {
        if(queryingMembers.compareAndSet(false, true)) {
            new QueryMemberListTask(param, callback).execute();
        }
    }

    /**
     * Unlike loadMemberList this is not guarded; its result goes through the handler to
     * onMemberListResult, which also hides progress and reports errors.
     */
    public void queryMembersInThread(PageParam param, ActionCallback callback) {
        new QueryMemberListThread(param, callback).start();
    }


    /**
     * true lets the task go to the back whichever activity is on top of it.
     */
    public void moveToBackground() {
        activity.moveTaskToBack(true);
    }

    /**
     * Passes a projection obtained elsewhere to the capture helper; nothing happens when no
     * capture was started.
     */
    public void onProjectionReady(MediaProjection projection) {
        if (screenCaptureHelper != null) {
            screenCaptureHelper.setProjection(projection);
        }
    }

    /**
     * Must be forwarded from the host Activity's own onActivityResult, since both request codes
     * are launched through that activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture consent result is passed on together with its result code; the helper
        // decides what a denial means.
        if(requestCode == REQUEST_SCREEN_CAPTURE) {
            if(screenCaptureHelper != null) {
                screenCaptureHelper.onCaptureResult(resultCode, data);
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // Overlay permission only exists from Android M on, so older versions skip the whole
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {

                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    layoutParams.format= PixelFormat.RGBA_8888;
                } else {
                    // A still-missing permission after returning from settings is reported with a
                    // short toast.
                    Toast.makeText(context, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only launches the settings screen when the permission is missing; below Android M it does
     * nothing.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI makes the settings screen open on this app's own entry.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    /**
     * Builds a JSON object with the conference id, meeting id, live URL and type "screen"; a
     * failing put is logged and whatever was filled so far is returned.
     */
    private String buildScreenJson() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("conf_id", confInfo.confId);
            msg.put("meeting_id", confInfo.meetingId);
            msg.put("live_url", confInfo.liveUrl);
            msg.put("type", "screen");
        } catch (Throwable e) {
            Log.e(e);
        }
        return msg.toString();
    }

    /**
     * Same fields as buildScreenJson plus the given msg text.
     */
    private String buildScreenMsgJson(String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("conf_id", confInfo.confId);
            object.put("meeting_id", confInfo.meetingId);
            object.put("live_url", confInfo.liveUrl);
            object.put("type", "screen");
            object.put("msg", msg);
        } catch (Throwable e) {
            Log.e(e);
        }
        return object.toString();
    }

    /**
     * Reports only when the just-allow-join feature is enabled, the conference is in that mode and
     * the stored JSON is non-empty; the request runs on the pool so the caller is not blocked.
     */
    public void reportScreenShare() {
        if (AppConfig.justAllowJoinEnabled && confInfo.isJustAllowJoin() && !TextUtils.isEmpty(confInfo.justAllowJoinJson)) {
            // The reporter takes copies of the four values now, so later changes to confInfo do
            // not change what is sent.
            ScreenShareReporter reporter = new ScreenShareReporter();
            reporter.confId = confInfo.confId;
            reporter.meetingId = confInfo.meetingId;
            reporter.number = AccountData.getInstance().getBindphonenumber();
            reporter.allowJoinJson = confInfo.justAllowJoinJson;

            submitTask(reporter);
        }
    }

    /**
     * Runnable holding the values for one report; it is given to submitTask and runs on the pool.
     */
    public class ScreenShareReporter implements Runnable {

        public String confId;

        public String meetingId;

        public String number;

        public String allowJoinJson;

        @Override
        public void run() {
            try {
                // Any failure, including runtime errors, is logged and not reported back to the
                // caller.
                confApi.reportScreenShareMsg(confId, meetingId, number, allowJoinJson);
            } catch (Throwable e) {

                Log.e(e);
            }
        }
    }

    // 提交到线程池，线程池已关闭时重建后再提交
    public void submitTask(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (NullPointerException e) {
            Log.e(e);
        } catch (RejectedExecutionException e) {
            // shutdownNow stops whatever the rejected pool still runs before a new ten-thread pool
            // takes the task; a rejection from the new pool is not caught.
            executor.shutdownNow();
            executor = Executors.newFixedThreadPool(10);
            executor.submit(runnable);
        }
    }

    /**
     * Order of steps: ask for overlay permission if missing, build the capture helper once, then
     * launch the system consent screen; its answer comes back through onActivityResult with
     * REQUEST_SCREEN_CAPTURE.
     */
    public void startScreenCapture() {
        requestOverlayPermission();
        if(screenCaptureHelper == null) {
            // The helper is bound to the confInfo at this moment and kept until stopScreenCapture
            // clears it, so later calls reuse the same callbacks.
            screenCaptureHelper = new ScreenCaptureHelperImpl(context, confInfo, new ScreenCaptureCallback() {
                @Override
                public void onOpen(int errorCode) {
                    // Error code 0 means the capture opened; any other code ends the share through
                    // stopper and shows the open-error tip.
                    if (errorCode == 0) {
                        showTip(R.string.screen_showing);
                    } else {
                        stopper.stop();
                        showTip(R.string.screen_error_code_open);
                    }
                }

                @Override
                public void write(int errorCode) {
                    // Only write error code 9 ends the share; any other write code is ignored
                    // here.
                    if (errorCode == 9) {
                        stopper.stop();
                        showTip(R.string.screen_error_code_write);
                    }
                }
            });
        }

        // Fetched from the system service once and then kept in the field.
        if(projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        Intent captureIntent = projectionManager.createScreenCaptureIntent();

        activity.startActivityForResult(captureIntent, REQUEST_SCREEN_CAPTURE);
    }

    /**
     * Clearing the field makes the next startScreenCapture build a fresh helper bound to the
     * current confInfo.
     */
    public void stopScreenCapture() {
        if (screenCaptureHelper != null) {
            screenCaptureHelper.stop();
        }
        screenCaptureHelper = null;
    }

    // 共享会议
    public void shareConf() {
        // Each share entry point ignores rapid repeat taps before doing any work.
        if(ClickGuard.isFastClick()) {
            return;
        }
        // Members the conference marks as restricted get a toast and no request.
        if (confInfo.isMemberRestricted()) {
            showToast(R.string.app_conf_mem_cant_share_alert);
            return;
        }
        showProgress(R.string.wait, true);
        // The conference password is passed as confFlag, and it later travels as the resId given
        // to showShareDialog and sendConfReserveInvite.
        new QueryConfShareTask(true, confInfo.confPass).execute(confInfo.confId);
    }

    // 共享预约会
    public void shareReservation() {
        if(ClickGuard.isFastClick()) {
            return;
        }
        // Queries by reserveId; shareType "2" and reserveId are attached when the dialog opens.
        showProgress(R.string.wait, true);
        new QueryReservationShareTask(false).execute(reserveId);
    }

    // 共享直播
    public void shareLive() {
        if(ClickGuard.isFastClick()) {
            return;
        }
        showProgress(R.string.wait, true);
        // liveInfo must be set through setLiveInfo first; the live id and the stored liveFlag are
        // the two task parameters.
        new QueryLiveShareTask(false).execute(liveInfo.getLiveId(), liveFlag);
    }

    // 查询分享信息
    public class QueryConfShareTask extends AsyncTask<String, Integer, ApiResult> {

        public boolean share = false;

        public String confFlag = "";

        public QueryConfShareTask(boolean share, String confFlag) {
            this.share = share;
            this.confFlag = confFlag;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String conf_id = params[0];
                // Only params[0], the conference id, is sent; confFlag stays on the task for the
                // dialog.
                return confApi.queryConfShare(conf_id);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String noti = context.getString(R.string.app_conf_qry_conf_invite);
            // The text must be present as well as a success status; its payload is cast to String,
            // so any other payload type throws ClassCastException here.
            if(result.isSuccess() && result.getData() != null) {
                showShareDialog((String) result.getData(), share, "1", confFlag);
            } else {
                showError(noti, result.getMessage());
            }
        }
    }

    // 查询分享信息
    public class QueryReservationShareTask extends AsyncTask<String, Integer, ApiResult> {

        public boolean share = false;

        public QueryReservationShareTask(boolean share) {
            this.share = share;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String resId = params[0];
                return confApi.queryReservationShare(resId);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String noti = context.getString(R.string.app_conf_qry_conf_invite);
            if(result.isSuccess() && result.getData() != null) {
                // reserveId is read from the field when the result arrives, not when the task was
                // started.
                showShareDialog((String) result.getData(), share, "2", reserveId);
            } else {
                showError(noti, result.getMessage());
            }
        }
    }

    // 查询分享信息
    public class QueryLiveShareTask extends AsyncTask<String, Integer, ApiResult> {

        public boolean share = false;

        public QueryLiveShareTask(boolean share) {
            this.share = share;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String liveId = params[0];
                String liveFlag = params[1];
                return confApi.queryLiveShare(liveId, liveFlag);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String noti = context.getString(R.string.app_conf_qry_live_invite);
            // A missing share URL counts as failure even when the call succeeded, because the web
            // share row needs it.
            if(result.isSuccess() && result.getData() != null && result.getShareUrl() != null) {
                showLiveShareDialog((String) result.getData(), result.getShareUrl(), share);
            } else {
                showError(noti, result.getMessage());
            }
        }
    }

    /**
     * Keeps a most-recent-first list of joined conferences in SharedPreferences, using the bound
     * phone number both as the preferences file name and as the key, stored as a Gson list of
     * "pass::name::meetingId" strings.
     */
    public void saveConfRecord(Context context, ConfInfo confInfo, int maxSaved) {
        List<String> conTempRecord = new ArrayList<>();
        SharedPreferences confSp = context.getSharedPreferences(AccountData.getInstance().getBindphonenumber(), Context.MODE_PRIVATE);
        String data = confSp.getString(AccountData.getInstance().getBindphonenumber(), "");

        // With no stored data the new entry becomes the whole list; otherwise it is put first and
        // the old list follows it.
        if(!TextUtils.isEmpty(data)) {
            conTempRecord.add(confInfo.confPass + SEPARATOR + confInfo.confName + SEPARATOR + confInfo.meetingId);

            // Malformed JSON makes Gson throw here, and nothing in this method catches it.
            List<String> conRecord = new Gson().fromJson(data, new TypeToken<List<String>>(){}.getType());
            for(int index = 0; index < conRecord.size(); index++) {
                String[] fields = conRecord.get(index).split(SEPARATOR);
                // Entries with fewer than three fields are skipped when looking for a duplicate
                // but kept in the list.
                if(fields.length < 3) {
                    continue;
                }

                // Only the first entry with the same meeting id is removed, and the break also
                // prevents reading indexes shifted by the removal.
                if(fields[2].equals(confInfo.meetingId)) {
                    conRecord.remove(index);
                    break;
                }
            }

            // Drops the oldest entry before the new one is prepended; with maxSaved 5 and five old
            // entries, one is dropped and the result again holds five.
            if(conRecord.size() >= maxSaved) {
                conRecord.remove(conRecord.size() - 1);
            }

            conTempRecord.addAll(conRecord);
        } else {
            conTempRecord.add(confInfo.confPass + SEPARATOR + confInfo.confName + SEPARATOR + confInfo.meetingId);
        }

        String recordsNew = new Gson().toJson(conTempRecord);
        SharedPreferences.Editor editor = confSp.edit();
        editor.putString(AccountData.getInstance().getBindphonenumber(), recordsNew);
        // commit writes synchronously on the calling thread and returns only after the write
        // finished.
        editor.commit();

        // A local broadcast with this action tells listeners in the app that the records changed.
        Intent intent = new Intent("conf.ConfEnterFragment.ConfRecordReceiver");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the list saveConfRecord wrote and turns each well-formed entry into a ConfInfo; no
     * stored data yields an empty list.
     */
    public List<ConfInfo> loadConfRecords(Context context) {
        SharedPreferences conSpRecord = context.getSharedPreferences(AccountData.getInstance().getBindphonenumber(), Context.MODE_PRIVATE);
        String data = conSpRecord.getString(AccountData.getInstance().getBindphonenumber(), "");

        if(TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }

        List<ConfInfo> confs = new ArrayList<>();
        List<String> records =  new Gson().fromJson(data, new TypeToken<List<String>>(){}.getType());
        for(String record : records) {
            // An entry needs at least three fields to be used, but only the password and the name
            // are copied into the ConfInfo.
            String[] fields = record.split(SEPARATOR);
            if(fields.length < 3) {
                continue;
            }

            ConfInfo confInfo = new ConfInfo();
            confInfo.confPass = fields[0];
            confInfo.confName = fields[1];
            confs.add(confInfo);
        }

        return confs;
    }

    /**
     * Restricted members get a toast; others start a CallConfTask for the member's mobile in the
     * current conference and meeting.
     */
    public void callMember(ConfMember member) {
        if(confInfo.isMemberRestricted()) {
            showToast(R.string.app_conf_mem_cant_call_alert);
            return;
        }
        showProgress(R.string.wait, true);
        new CallConfTask().execute(confInfo.confId, member.mobile, confInfo.meetingId);
    }

    /**
     * Sends a business notice for a reservation on a raw thread started per call; failures are
     * only logged. Callers pass channel "11" for copy and "2" for WeChat.
     */
    public void sendConfReserveInvite(final String channel, final String reservationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reservation id is appended to the URI as is, with no encoding.
                    String bizUri = "inner://?bizType=videoConfReserve&bizId=" + reservationId;
                    new ApiUrls(MyApplication.getInstance()).sendBizNotice(channel, bizUri);
                } catch (Exception e) {
                    Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Out-of-range values fall back to no filter; the table has 18 entries, so 17 picks the last
     * one while 18 or -1 give NONE.
     */
    public static BeautyFilter getBeautyFilter(int beauty) {
        if (beauty >= 0 && beauty < BEAUTY_FILTERS.length) {
            return BEAUTY_FILTERS[beauty];
        } else {
            return BeautyFilter.NONE;
        }
    }

    /**
     * Shows an unstable-network toast and returns false when NetUtil reports no connection.
     */
    public boolean checkNetwork() {
        if(!NetUtil.isConnected(context)) {
            showToast(R.string.app_conf_network_is_unstable_please_check);
            return false;
        }

        return true;
    }

    public void checkStatus() {
        checkStatus(null);
    }

    /**
     * A call made while a check is running is dropped without calling its callback; the flag is
     * read and then set as two steps rather than one atomic swap.
     */
    public void checkStatus(ActionCallback callback) {
        if(checkingStatus.get()) {
            return;
        }

        checkingStatus.set(true);
        new CheckStatusThread(callback).start();
    }

    /**
     * Runs on the handler's thread; status 0 publishes the refreshed conference and may close the
     * own mic.
     */
    private void onCheckStatus(ActionCallback callback, int status) {
        if (status == 0) {
            ConfNotifier.notifyChanged(confInfo);
            try {
                // When the conference asks for muting on join and the own member entry says its
                // mic is off, the closeMic command is sent through ConfNotifier; any error in this
                // step is logged and does not stop the callback.
                if (confInfo.muteOnJoin) {
                    ConfMember self = confInfo.getMemberByNumber(AccountData.getInstance().getBindphonenumber());
                    if (self != null 
                            && !self.isMicOn()) {
                        ConfNotifier.sendCommand(confInfo, "closeMic", null);
                    }
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        // The callback gets an empty action and success only for status 0.
        if(callback != null) {
            callback.onResult("", status == 0);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void toggleOrientation() {
        // Flips between fixed portrait and fixed landscape based on the current orientation.
        if (DeviceUtil.isLandscape(context)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Builds a new popup each call. With one participant or fewer only the destroy action is
     * offered under the second title; a manager with others present gets destroy and exit; anyone
     * else gets exit only.
     */
    public void showHangupDialog(final ActionCallback callback) {
        hangupPopup = new ActionPopup(activity);
        // For example getTotalCount 1 gives onlyHost true, so even a non-manager sees only the
        // destroy action.
        boolean onlyHost = (confInfo.getTotalCount() <= 1);
        if (isSelfManager() 
                || onlyHost) {
            hangupPopup.setTitle(onlyHost ? R.string.app_conf_hangup_title2 : R.string.app_conf_hangup_title);
            hangupPopup.addAction(R.string.app_conf_destroy_metting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangupPopup.dismiss();
                    if (callback != null) {
                        callback.onResult(DESTROY_MEETING_OP, true);
                    }
                }
            }, true);
        }

        // The exit action is left out when one is alone, since leaving would leave no one.
        if (onlyHost == false) {
            hangupPopup.addAction(R.string.app_conf_exit_metting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangupPopup.dismiss();
                    if (callback != null) {
                        callback.onResult(EXIT_MEETING_OP, true);
                    }
                }
            }, true);
        }

        if (!hangupPopup.isShowing()) {
            hangupPopup.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    
    /**
     * Ends the meeting on the server; the callback is told DESTROY_MEETING_OP with the request's
     * success.
     */
    public void destroyMeeting(ActionCallback callback) {
        showProgress(R.string.wait, true);
        new DestroyMeetingTask(callback).execute(confInfo.confId, confInfo.meetingId);
    }

    /**
     * Leaves the meeting on the server; the listener receives EXIT_MEETING_OP and the full result.
     */
    public void exitMember(OnResultListener callback) {
        showProgress(R.string.wait, true);
        new ExitMemberTask(callback).execute(confInfo.confId, confInfo.meetingId);
    }

    /**
     * Background step sends the conference and meeting ids; any exception becomes an empty
     * ApiResult.
     */
    public class DestroyMeetingTask extends AsyncTask<String, Integer, ApiResult> {

        public ActionCallback callback;

        public DestroyMeetingTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String id = params[0];
                String meetingId = params[1];
                return confApi.destroyConf(id, meetingId);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if(callback != null) {
                // The callback only learns success; the server message is not shown here.
                callback.onResult(DESTROY_MEETING_OP, result.isSuccess());
            }
        }
    }

    /**
     * Like DestroyMeetingTask but leaves only this member.
     */
    public class ExitMemberTask extends AsyncTask<String, Integer, ApiResult> {

        public OnResultListener callback;

        public ExitMemberTask(OnResultListener callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String id = params[0];
                String meetingId = params[1];
                return confApi.exitMember(id, meetingId);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if(callback != null) {
                // The whole result is passed so the caller can read its status and message.
                callback.onResult(EXIT_MEETING_OP, result);
            }
        }
    }

    /**
     * The map's keys are the phone numbers to add; its values are ignored.
     */
    public void addMembers(HashMap<String, Object> members) {
        new AddMemberTask(members).execute(confInfo.confId, confInfo.serialNum, confInfo.meetingId);
    }

    /**
     * Fetches one page of members on a plain thread and posts the result to the handler; if the
     * query throws, the posted result keeps status "1".
     */
    public class QueryMemberListThread extends Thread {
        public PageParam param;
        public ActionCallback callback;

        public QueryMemberListThread(PageParam param, ActionCallback callback) {
            this.param = param;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            ApiResult result = new ApiResult();
            result.setStatus("1");

            try {
                result = confApi.queryMemberList(confInfo, param);
            } catch (Exception e) {
                Log.e(e);
            }

            // The callback rides in obj and the result in the data bundle, matching what the
            // handler reads for MSG_QUERY_MEMBERS.
            Message msg = new Message();
            msg.what = MSG_QUERY_MEMBERS;
            msg.obj = callback;
            Bundle b = new Bundle();
            b.putSerializable("result", result);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the next page of members after those already held; it is started only through
     * loadMemberList.
     */
    public class QueryMemberListTask extends AsyncTask<String, Integer, ApiResult> {
        public PageParam param;
        public ActionCallback callback;

        public QueryMemberListTask(PageParam param, ActionCallback callback) {
            this.param = param;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            ApiResult result = new ApiResult();
            try {
                int count = confInfo.getMembers().size();
                // When every member is already held the server is not asked and a result with
                // status "1" is returned.
                if(count >= confInfo.getTotalCount()) {
                    result.setStatus("1");
                    return result;
                }

                // Page size and number are written into the caller's PageParam, so the caller's
                // object is changed.
                param.pageSize = 100;
                // Page numbers come only from how many members are already held, with a fixed page
                // size of 100. Holding 100 to 199 members asks for page 2, holding 200 to 299 asks
                // for page 3.
                param.pageNum = (count / param.pageSize + 1);
                return confApi.queryMemberList(confInfo, param);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {

            // Cleared before the callback, so the callback may start another page through
            // loadMemberList.
            queryingMembers.set(false);

            if(callback != null) {
                callback.onResult("", result.isSuccess());
            }
        }
    }

    /**
     * Fetches members who have not joined yet, for the page the caller's PageParam describes.
     */
    public class QueryNoJoinMembersTask extends AsyncTask<String, Integer, ApiResult> {
        public PageParam param;
        public ActionCallback callback;

        public QueryNoJoinMembersTask(PageParam param, ActionCallback callback) {
            this.param = param;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.queryNoJoinMembers(confInfo, param);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if(callback != null) {
                callback.onResult("", result.isSuccess());
            }
            if(!result.isSuccess()) {
                // The callback runs before the error is shown, and only a failure shows the
                // message.
                showError(context.getString(R.string.app_conf_member_notjoin_list), result.getMessage());
            }
        }
    }

    /**
     * Fetches the conference status on a plain thread with retries and posts the parsed status to
     * the handler.
     */
    public class CheckStatusThread extends Thread {

        public int maxRetryCount = 3;

        public ActionCallback callback;

        public CheckStatusThread(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();

            ApiResult result = null;
            int status;
            try {
                // At most maxRetryCount calls, stopping at the first success; two failures then a
                // success makes three calls.
                for(int retry = 0; retry < maxRetryCount; retry++) {
                    result = confApi.getConfInfo(confInfo);
                    if (result.isSuccess()) {
                        break;
                    }
                }

                // The status of the last result is parsed; a non-numeric status, or a null result
                // when every call threw, lands in the catch and becomes status 1.
                status = Integer.parseInt(result.getStatus());
            } catch (Exception e) {
                Log.e(e);
                status = 1;
            } finally {
                // Cleared before the message is posted, so a new check may start while this result
                // is still waiting in the queue.
                checkingStatus.set(false);
            }
            // arg1 carries the status and obj the callback for onCheckStatus.
            handler.obtainMessage(MSG_CHECK_STATUS, status, 0, callback).sendToTarget();
        }
    }

    public void transferHost() {
        final ConfMember currentHost = confInfo.getHost();
        // newHost is this account's own member entry, and currentHost is whoever is the host now.
        // On success their host flags are swapped locally.
        final ConfMember newHost = confInfo.getMemberByNumber(AccountData.getInstance().getBindphonenumber());
        // op "1" asks the server to make the own member host.
        setHostAction(newHost, "1", new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {
                // SetHostTask reports success only for server status "0".
                if(success) {
                    if(currentHost != null) {
                        confInfo.setHost(currentHost, false);
                    }
                    if(newHost != null) {
                        confInfo.setHost(newHost, true);
                    }
                    ConfNotifier.notifyChanged(confInfo);
                }
            }
        });
    }

    /**
     * Reports the SIP core's mic flag, or false when the core is not started.
     */
    public boolean isMicEnabled() {
        Core core = CallManager.getCore();
        if (core != null) {
            return core.micEnabled();
        }
        return false;
    }

    /**
     * Each of these four checks compares the current registration state from CallManager with one
     * value.
     */
    public boolean isRegOk() {
        RegistrationState state = CallManager.getRegistrationState();
        return state == RegistrationState.Ok;
    }

    public boolean isRegFailed() {
        RegistrationState state = CallManager.getRegistrationState();
        return state == RegistrationState.Failed;
    }

    public boolean isRegProgress() {
        RegistrationState state = CallManager.getRegistrationState();
        return state == RegistrationState.Progress;
    }

    public boolean isRegNone() {
        RegistrationState state = CallManager.getRegistrationState();
        return state == RegistrationState.None;
    }

    /**
     * True when any of Bluetooth, wired, USB or HDMI audio output is connected.
     */
    public boolean hasHeadsetConnected() {
        return CallManager.getAudioHelper().isBluetoothHeadsetConnected() 
                || CallManager.getAudioHelper().isHeadsetConnected() 
                || CallManager.getAudioHelper().isUsbConnected() 
                || CallManager.getAudioHelper().isHDMIConnected();
    }

    /**
     * Only while in a call: a voice-call volume at or below 20% of its maximum shows a low-volume
     * toast, worded for headset or speaker; with a maximum of 10, levels 0 to 2 warn.
     */
    public void checkVolume() {
        if(CallManager.isInCall()) {
            AudioManager am = CallManager.getAudioHelper().getAudioManager();
            float volumn = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            float maxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            if(volumn <= maxVolumn * 0.2) {
                showToast(hasHeadsetConnected() ? R.string.app_conf_earpiece_volumn_too_low_alert : R.string.app_conf_speaker_volumn_too_low_alert);
            }
        }
    }

    /**
     * The call is looked up by conference id; no call means video off. The result is logged at
     * error level.
     */
    public boolean isVideoEnabled() {
        Call activeCall = ConfNotifier.findCall(confInfo.confId);
        boolean enabled = false;

        if(activeCall != null) {
            enabled = activeCall.getCurrentParams().videoEnabled();
        }

        Log.e(TAG, "isVideoEnabled:" + enabled + ";call:" + (activeCall == null ? "call is null" : activeCall.getRemoteAddressAsString()));
        return enabled;
    }

    public boolean isCallActive() {
        Call call = ConfNotifier.findCall(confInfo.confId);
        // No matching call is treated as Idle, so isCallActive then returns false.
        Call.State state = (call == null ? Call.State.Idle : call.getState());
        // Every state other than Idle, End and Released counts as active, ringing and paused
        // states included.
        if (Call.State.Idle != state && Call.State.End != state && Call.State.Released != state) {
            return true;
        }

        return false;
    }

    public void resetCall() {
        CallManager.reset();
    }

    /**
     * Hang-up errors are logged and swallowed so callers can always continue.
     */
    public void endCall() {
        try {
            if(CallManager.getInstance() != null) {
                CallManager.getInstance().hangUp();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    public void releaseCall() {
        // The core is checked but terminate is called on the CallManager instance.
        if(CallManager.getCore() != null) {
            CallManager.getInstance().terminate();
        }
    }

    // 直播广播
    public void sendLiveReserveNotice(final String channel) {
        // One raw thread per notice; failures are only logged. Callers pass "11" for copy, "10"
        // for web and "2" for WeChat.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The live flag, not the channel, goes into the URI. The channel is passed as
                    // the first argument of sendBizNotice.
                    String bizUri = "inner://?bizType=videoLiveReserve&bizId=" + liveFlag;
                    new ApiUrls(MyApplication.getInstance()).sendBizNotice(channel, bizUri);
                } catch (Exception e) {
                    Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * A new dialog each call; its copy button puts the text on the clipboard before closing.
     */
    public void showInviteDialog(final String text) {
        inviteDialog = new InviteDialog(context);
        inviteDialog.setTitle(R.string.app_conf_invite);
        inviteDialog.setMessage(text);
        inviteDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inviteDialog.setPositiveButton(R.string.app_conf_copy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardUtil.copy(context, text);
                dialog.dismiss();
            }
        });
        if (!inviteDialog.isShowing()) {
            inviteDialog.show();
        }
    }

    /**
     * Opens the conference's chat with the conference id as group id; a null groupInfo sends empty
     * company and room type extras.
     */
    public void openCircleChat(SIXmppGroupInfo groupInfo) {
        Intent i = new Intent(activity, ContactMsgCenterActivity2.class);
        i.putExtra("groupid", confInfo.confId);
        i.putExtra("company_id", groupInfo == null ? "" : groupInfo.enterCode);
        i.putExtra("roomtype", groupInfo == null ? "" : groupInfo.roomtype);
        i.putExtra("launch", 24);
        activity.startActivity(i);
    }


    /**
     * Asks whether the member's mobile is registered: registered opens a one-to-one chat marked as
     * coming from the conference, otherwise a dialog offers to send an invite.
     */
    public void openPersonalChat(final ConfMember member) {
        showProgress(R.string.wait, true);
        new CircleCheckTask(new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {
                if(success) {
                    Intent i = new Intent(context, IMMessageListActivity.class);
                    i.putExtra("data", member.mobile);
                    i.putExtra("from_conf", true);
                    context.startActivity(i);
                } else {
                    new AlertDialog.Builder(context).
                            setMessage(R.string.app_conf_invite_not_reg_msg).
                            setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InviteSender.get(activity).invite(member.mobile);
                                }
                            }).
                            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        }).execute(member.mobile);
    }

    /**
     * Runs CircleQuery.queryRegistered for one number on a background thread.
     */
    public class CircleCheckTask extends AsyncTask<String, Integer, String> {

        public ActionCallback callback;

        public CircleCheckTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                CircleQuery query = new CircleQuery(context, AccountData.getInstance().getUsername());
                return query.queryRegistered(params[0]);
            } catch (Exception e) {
                Log.e(e);
                // An exception becomes FAILED, so the caller treats the number as not registered.
                return CircleQuery.FAILED;
            }
        }

        @Override
        public void onPostExecute(String result) {
            hideProgress();
            if(callback != null) {
                // Only the REGISTERED value counts as success.
                callback.onResult("", CircleQuery.REGISTERED.equals(result));
            }
        }
    }

    /**
     * Builds the member's action menu from the caller's role and whether the row is the own row,
     * then turns the selected string id into a request. Members without a mobile are ignored.
     */
    public void showMemberActions(final ConfMember member, final ActionCallback callback) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if(member == null || TextUtils.isEmpty(member.mobile)) {
            return;
        }


        menuItems.clear();
        getListPopup().setTitle(member.getDisplayName());

        // Both flags are captured once, so the rows reflect the roles at the moment the menu
        // opened.
        final boolean selfManager = isSelfManager();
        final boolean selfSelect = member.isSelf();

        // Taking back host is offered only to a host, on a manager's row that is not their own.
        if (isSelfHost()
                && isManagerMember(member.mobile)
                && !selfSelect) {
            //主持人可以收回主持人
            menuItems.add(new Integer[]{R.string.conf_first_host_take_back});
        }

        // Raise or lower hand appears on the own row of a non-manager while a screen share runs,
        // worded from handRaised.
        if(isSelfSharingHost(member.mobile)) {
            menuItems.add(new Integer[]{confInfo.handRaised ? R.string.app_conf_hand_down : R.string.app_conf_raise_hand});
        }

        // Managers get camera control on other rows and mic control on every row, their own
        // included.
        if(selfManager) {
            if(!selfSelect) {
                menuItems.add(new Integer[]{(member.isCameraOn() ? R.string.app_conf_close_camera : R.string.app_conf_open_camera)});
            }
            menuItems.add(new Integer[]{(member.isMicOn() ? R.string.app_conf_mute : R.string.app_conf_unmute)});
        }

        if(!selfSelect) {
            menuItems.add(new Integer[]{R.string.pref_call_title});
        }

        // Managers may rename anyone; others only themselves.
        if(selfManager || selfSelect) {
            menuItems.add(new Integer[]{R.string.app_conf_rename});
        }

        // && binds tighter than ||, so this reads: a manager on another's row, or anyone on their
        // own row while no screen share is running.
        if(selfManager && !selfSelect || (!confInfo.isScreenSharing() && selfSelect)) {
            menuItems.add(new Integer[]{R.string.app_conf_set_host});
        }

        // Main screen for every row and removal for other rows are manager-only.
        if(selfManager) {
            menuItems.add(new Integer[]{R.string.app_conf_set_main_screen});
            if(!selfSelect) {
                menuItems.add(new Integer[]{R.string.conf_remove});
            }
        }
        // The lock or unlock video row is always the last row, for every role.
        menuItems.add(new Integer[]{confInfo.isVideoLocked(member) ? R.string.conf_unlock_video : R.string.conf_lock_video});

        getListPopup().setItems(menuItems);
        // The listener reads menuItems when a row is chosen, so it relies on no other menu having
        // refilled the shared list meanwhile.
        getListPopup().itemSelectListener = new ListPopup.ItemSelectListener() {
            @Override
            public void onItemSelect(int eventPosition) {
                getListPopup().dismiss();
                // The first element of each row is its title string id, which serves as the action
                // code below.
                final int action = (Integer) menuItems.get(eventPosition)[0];
                // Making self host on the server, then on success clearing the other member's flag
                // and setting the own one locally before notifying.
                if(action == R.string.conf_first_host_take_back) {
                    final ConfMember self = confInfo.getMemberByNumber(AccountData.getInstance().getBindphonenumber());
                    setHostAction(self, "1", new ActionCallback() {
                        @Override
                        public void onResult(String cmd, boolean success) {
                            if(success) {
                                confInfo.setHost(member, false);
                                confInfo.setHost(self, true);
                                if(callback != null) {
                                    callback.onResult("takebackhost", success);
                                }
                                ConfNotifier.notifyChanged(confInfo);
                            }
                        }
                    });
                } else {
                    if(action == R.string.app_conf_hand_down || action == R.string.app_conf_raise_hand) {
                        toggleRaiseHand(callback);
                    } else if(action == R.string.app_conf_close_camera || action == R.string.app_conf_open_camera) {
                        // Requests the opposite of the member's current camera state and toasts
                        // the chosen label followed by success or failure.
                        setCameraState(member.mobile, !member.isCameraOn(), new ActionCallback() {
                            @Override
                            public void onResult(String cmd, boolean success) {
                                showToast(context.getString(action) + context.getString(success ? R.string.success : R.string.fail));
                                if (callback != null) {
                                    callback.onResult(cmd, success);
                                }
                            }
                        });
                    } else if(action == R.string.app_conf_mute || action == R.string.app_conf_unmute) {
                        toggleMic(member, callback);
                    } else if(action == R.string.pref_call_title) {
                        openPersonalChat(member);
                    } else if(action == R.string.app_conf_rename) {
                        showRenameDialog(member, callback);
                    } else if(action == R.string.app_conf_cancel_host || action == R.string.app_conf_set_host) {
                        if(confInfo.isManager(member.mobile)) {
                            setHostAction(member, "0", new ActionCallback() {
                                @Override
                                public void onResult(String cmd, boolean success) {
                                    if (success) {
                                        confInfo.setHost(member, false);
                                        ConfNotifier.notifyChanged(confInfo);
                                    }
                                    if (callback != null) {
                                        callback.onResult(cmd, success);
                                    }
                                }
                            });
                        } else {
                            setHostAction(member, "1", new ActionCallback() {
                                @Override
                                public void onResult(String cmd, boolean success) {
                                    if (success) {
                                        confInfo.setHost(member, true);
                                        ConfNotifier.notifyChanged(confInfo);
                                    }
                                    if (callback != null) {
                                        callback.onResult(cmd, success);
                                    }
                                }
                            });
                        }
                    } else if(action == R.string.app_conf_set_main_screen) {
                        // Checked in order: the conference must be a video conference, no screen
                        // share may be active, the member must not already be main screen, and the
                        // member's video must be open.
                        if(confInfo != null) {
                            if(!confInfo.videoConf) {
                                showToast(R.string.app_conf_change_2_video_conf_first);
                            } else if (confInfo.isScreenShareActive()) {
                                showToast(R.string.app_conf_in_screenshare_cant_change_main);
                            } else if (confInfo.isMainScreen(member.mobile)) {
                                showToast(R.string.app_conf_main_screen_now);
                            } else {
                                if(confInfo.isVideoOpened(member)) {
                                    setMainScreen(member.mobile);
                                } else {
                                    showToast(R.string.app_conf_mem_video_not_opened);
                                }
                            }
                        }
                    } else if (action == R.string.conf_remove) {
                        // Removal goes through setMemberOption with op "kick".
                        kickMember(member, callback);
                    } else if (action == R.string.conf_unlock_video || action == R.string.conf_lock_video) {
                        toggleVideoLock(member);
                    }
                }
            }
        };
        getListPopup().show();
    }

    public void toggleMic(ConfMember member) {
        toggleMic(member, null);
    }

    /**
     * Managers mute or unmute anyone. A member acting on their own row mutes freely but, under
     * forced mute, must raise a hand instead of unmuting. Anyone else only gets a no-permission
     * toast.
     */
    public void toggleMic(ConfMember member, ActionCallback callback) {
        if(isSelfManager()) {
            if (member.isMicOn()) {
                muteMember(member, callback);
            } else {
                unmuteMember(member, callback);
            }
        } else if(member.isSelf()) {
            if (member.isMicOn()) {
                muteMember(member, callback);
            } else {
                if (confInfo.isForceMute()) {
                    showRaiseHandDialog(callback);
                } else {
                    unmuteMember(member, callback);
                }
            }
        } else {
            if (member.isMicOn()) {
                showToast(R.string.app_conf_no_right_mute);
            } else {
                showToast(R.string.app_conf_no_right_mute_cancel);
            }
        }
    }

    /**
     * Mutes through setMicState; after a success on the own row the closeMicMeNIF command is sent
     * so local audio follows.
     */
    private void muteMember(ConfMember member, ActionCallback callback) {
        showProgress(R.string.wait, true);
        setMicState(member.mobile, false, (action, result) -> {
                showResult(context.getString(R.string.app_conf_mute), result);
                if (callback != null) {
                    callback.onResult("mute", result.isSuccess());
                }

                // Only a successful change on one's own row sends the local command; muting
                // someone else does not.
                if (result.isSuccess() && member.isSelf()) {
                    ConfNotifier.sendCommand(confInfo, "closeMicMeNIF", null);
                }
        });
    }

    /**
     * Mirror of muteMember that sends openMicMeNIF after an own unmute.
     */
    private void unmuteMember(ConfMember member, ActionCallback callback) {
        showProgress(R.string.wait, true);
        setMicState(member.mobile, true, (action, result) -> {
                showResult(context.getString(R.string.app_conf_unmute), result);
                if (callback != null) {
                    callback.onResult("unmute", result.isSuccess());
                }

                if (result.isSuccess() && member.isSelf()) {
                    ConfNotifier.sendCommand(confInfo, "openMicMeNIF", null);
                }
        });
    }

    /**
     * Confirming raises the hand with applyMic op "2"; the callback may be null, as in
     * promptRaiseHand.
     */
    public void showRaiseHandDialog(final ActionCallback callback) {
        new AlertDialog.Builder(context).
                setMessage(R.string.app_conf_me_unmute_when_force_mute).
                setPositiveButton(R.string.app_conf_raise_hand, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyMic("2", callback);
                    }
                }).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Asks the server to show phoneNum as the main screen; the result is only toasted.
     */
    private void setMainScreen(String phoneNum) {
        showProgress(R.string.wait, true);
        new SetMainScreenTask().execute(confInfo.confId, phoneNum);
    }

    /**
     * Sends op to the server for every member in the list and refreshes listeners if any member
     * succeeded.
     */
    public void setMembersMic(List<ConfMember> members, String op) {
        showProgress(R.string.wait, true);
        new MemberMicTask(confInfo, members, new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {
                if(success) {
                    ConfNotifier.notifyChanged(confInfo);
                }
            }
        }).execute(op);
    }

    /**
     * Null lists and lists without the bound number give false.
     */
    public boolean containsSelf(List<ConfMember> members) {
        if (members == null) {
            return false;
        }
        for (ConfMember member : members) {
            if (AccountData.getInstance().getBindphonenumber().equals(member.mobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locking and unlocking are local: the lock set is saved and listeners are notified without
     * any server call.
     */
    public void toggleVideoLock(ConfMember member) {
        if(confInfo.isVideoLocked(member)) {
            confInfo.unlockVideo(member);
            confInfo.saveVideoLocks();
            ConfNotifier.notifyChanged(confInfo);
            showToast(R.string.conf_unlock_video);
        } else {
            // Locking is refused once maxLockVideoCount members are locked; the toast shows that
            // limit.
            if(confInfo.getLockedVideoCount() >= ConfInfo.maxLockVideoCount) {
                showToast(context.getString(R.string.conf_lock_video_over_count, ConfInfo.maxLockVideoCount));
            } else {
                confInfo.lockVideo(member);
                confInfo.saveVideoLocks();
                ConfNotifier.notifyChanged(confInfo);
                showToast(R.string.conf_lock_video);
            }
        }
    }

    /**
     * Only for confType 1 with hostState "0": confirming asks to make the own member host, with
     * HostConfirmCallback handling the answer.
     */
    public void showNoHostDialog() {
        if(confInfo.getConfType() == 1 && "0".equals(confInfo.hostState)) { //无主持人
            final ConfMember self = confInfo.getMemberByNumber(AccountData.getInstance().getBindphonenumber());
            new AlertDialog.Builder(context).
                    setMessage(R.string.app_conf_no_host_alert).
                    setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setHostAction(self, "1", new HostConfirmCallback(ConfRecordStore.this, self));
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    public void kickMember(ConfMember member, ActionCallback callback) {
        setMemberOption(member, "kick", callback);
    }

    /**
     * Restricted members are refused; notifyType is "default" for a call invite and "im" for a
     * message notice in showMemberMenu.
     */
    public void notifyMember(ConfMember member, String notifyType) {
        if (confInfo.isMemberRestricted()) {
            showToast(R.string.app_conf_mem_cant_noti_alert);
            return;
        }
        showProgress(R.string.wait, true);
        new NotifyInviteTask().execute(confInfo.confId, member.mobile, notifyType, confInfo.meetingId);
    }

    /**
     * Calls confApi.getConfInfo directly on the calling thread and discards the returned result.
     */
    public void updateConfInfo(ConfInfo info) {
        confApi.getConfInfo(info);
    }

    /**
     * Runs on the handler's thread after QueryMemberListThread; hides progress, reports success,
     * and shows an error on failure.
     */
    private void onMemberListResult(ActionCallback callback, ApiResult result) {
        hideProgress();
        if(callback != null) {
            callback.onResult("", result.isSuccess());
        }

        if(!result.isSuccess()) {
            showError(context.getString(R.string.app_conf_member_list), result.getMessage());
        }
    }

    /**
     * The window is created once under LOCK and bound to the confInfo of that moment; each show
     * refreshes it first.
     */
    public void showMemberListWindow() {
        if(memberListWindow == null) {
            synchronized (LOCK) {
                if(memberListWindow == null) {
                    memberListWindow = new MemberListWindow(activity);
                    memberListWindow.setController(this);
                    memberListWindow.setConfInfo(confInfo);
                }
            }
        }

        if(!memberListWindow.isShowing()) {
            memberListWindow.refresh();
            memberListWindow.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Same pattern as showMemberListWindow for the join list window.
     */
    public void showJoinWindow() {
        if(joinWindow == null) {
            synchronized (LOCK) {
                if(joinWindow == null) {
                    joinWindow = new JoinWindow(activity);
                    joinWindow.setController(this);
                    joinWindow.setConfInfo(confInfo);
                }
            }
        }

        if(!joinWindow.isShowing()) {
            joinWindow.refresh();
            joinWindow.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Restricted members are refused. The group invite row is added only when ConfManager knows a
     * group for this conference; the contact row is always added.
     */
    public void showInviteMenu() {
        if (confInfo.isMemberRestricted()) {
            showToast(R.string.app_conf_mem_cant_addmem_alert);
            return;
        }

        inviteMenu = new ActionPopup(activity);

        // Captured once and used by the contact row too, so the chat opens with the group details
        // known when the menu was built.
        final SIXmppGroupInfo groupInfo = ConfManager.getInstance().getGroupInfo(confInfo.confId);
        if (groupInfo != null) {
            inviteMenu.addAction(R.string.conf_invite_from_group, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    openGroupInvite();
                    inviteMenu.dismiss();
                }
            }, false);
        }

        inviteMenu.addAction(R.string.conf_invite_from_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickGuard.isFastClick()) {
                    return;
                }
                openCircleChat(groupInfo);
                inviteMenu.dismiss();
            }
        }, false);

        if (!inviteMenu.isShowing()) {
            inviteMenu.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Opens the group invite screen for this conference with its serial number and the CHANNEL_IN
     * channel.
     */
    public void openGroupInvite() {
        Intent intent = new Intent(activity, IMGroupVideoConfMemInviteActivity.class);
        intent.putExtra("groupId", confInfo.confId);
        intent.putExtra("serialize_num", confInfo.serialNum);
        intent.putExtra("channel", CHANNEL_IN);
        activity.startActivity(intent);
    }

    /**
     * The callback is invoked without null checks on show, dismiss and unmatched rows, so it must
     * not be null.
     */
    public void showMoreMenu(final ActionCallback callback) {
        if (moreMenu == null) {
            synchronized (LOCK) {
                if (moreMenu == null) {
                    moreMenu = new MoreMenuPopup(activity);
                }
            }
        }

        // Rebound on every call so the menu reflects the current conference and roles.
        moreMenu.bind(confInfo, this);
        moreMenu.menuListener = new MoreMenuPopup.MoreMenuListener() {
            @Override
            public void onMenuClick(String tag) {
                // Hand and settings rows are handled here; every other tag is passed to the
                // callback unchanged.
                if (TextUtils.equals("raisehand", tag)
                        || TextUtils.equals("handdown", tag)) {
                    toggleRaiseHand(callback);
                } else if (TextUtils.equals("setting", tag)) {
                    ConfNotifier.showSettings(context, true);
                } else {
                    callback.onResult(tag, true);
                }
            }
        };

        // Dismissal reports "hideMoreMenu", pairing with the "showMoreMenu" sent when it opens.
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onResult("hideMoreMenu", true);
            }
        });

        if (!moreMenu.isShowing()) {
            // The menu is offset by the dp68 dimension and anchored to the bottom right.
            int height = context.getResources().getDimensionPixelSize(R.dimen.dp68);
            moreMenu.setOffset(height);
            moreMenu.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            callback.onResult("showMoreMenu", true);
        }
    }

    /**
     * Builds a grid of share targets from parallel label and icon lists; a tap is matched by
     * comparing label text, so two targets with the same text would resolve to the first branch.
     */
    public void showShareDialog(final String text, final boolean inviteType, final String shareType, final String resId) {
        shareDialog = new ShareDialog(context);
        shareDialog.setTitle(R.string.app_conf_info);
        shareDialog.setContent(text);

        final List<String> labels = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        labels.add(context.getString(R.string.app_conf_share_type_item_copy));
        icons.add(R.drawable.app_conf_share_type_copy);
        labels.add(context.getString(R.string.app_conf_share_type_item_oncon, AppNameUtil.getAppName(context)));
        icons.add(R.drawable.app_conf_share_type_oncon);

        // WeChat is offered only when the share platform is configured for it and the app is
        // installed; the next line also hides it for one excluded package name.
        boolean support = (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ? UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) : false);
        if (support && !MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
            labels.add(context.getString(R.string.app_conf_share_type_item_wechat));
            icons.add(R.drawable.app_conf_share_type_wechat);
        }

        ShareAdapter shareAdapter = new ShareAdapter(activity, labels, icons);
        shareDialog.getGridView().setAdapter(shareAdapter);

        shareDialog.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String label = labels.get(position);
                if (context.getString(R.string.app_conf_share_type_item_copy).equals(label)) {
                    ClipboardUtil.copy(context, text);
                    showToast(R.string.copy_to_clipboard);
                    // Copying also sends the reservation notice on channel "11"; WeChat sends it
                    // on "2"; the contacts branch sends none here.
                    sendConfReserveInvite("11", resId);
                } else if (context.getString(R.string.app_conf_share_type_item_oncon, AppNameUtil.getAppName(context)).equals(label)) {
                    // shareType and resId come from the query task that opened the dialog.
                    shareToContacts(confInfo, inviteType, shareType, resId);
                } else if (context.getString(R.string.app_conf_share_type_item_wechat).equals(label)) {
                    shareToWeChat(text);
                    sendConfReserveInvite("2", resId);
                }
                shareDialog.dismiss();
            }
        });

        if (!shareDialog.isShowing()) {
            // Anchored to the root view of the content area instead of topLayout.
            shareDialog.showAtLocation(activity.findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Live variant with four columns: copy, contacts, web and, when available, WeChat.
     */
    public void showLiveShareDialog(final String text, final String url, final boolean inviteType) {
        shareDialog = new ShareDialog(context);
        shareDialog.getGridView().setNumColumns(4);
        shareDialog.setTitle(R.string.app_live_info);
        shareDialog.setContent(text);

        final List<String> labels = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        labels.add(context.getString(R.string.app_live_share_type_item_copy));
        icons.add(R.drawable.app_conf_share_type_copy);
        labels.add(context.getString(R.string.app_live_share_type_item_oncon));
        icons.add(R.drawable.app_conf_share_type_oncon);
        labels.add(context.getString(R.string.app_live_share_type_item_web));
        icons.add(R.drawable.app_live_share_web);

        boolean support = (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ? UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) : false);
        if (support) {
            labels.add(context.getString(R.string.app_conf_share_type_item_wechat));
            icons.add(R.drawable.app_conf_share_type_wechat);
        }

        ShareAdapter shareAdapter = new ShareAdapter(activity, labels, icons);
        shareDialog.getGridView().setAdapter(shareAdapter);

        shareDialog.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String label = labels.get(position);
                if (context.getString(R.string.app_live_share_type_item_copy).equals(label)) {
                    ClipboardUtil.copy(context, text);
                    showToast(R.string.copy_to_clipboard);
                    sendLiveReserveNotice("11");
                } else if (context.getString(R.string.app_live_share_type_item_oncon).equals(label)) {
                    // Opens the contact message centre with launch value 27 and the live text and
                    // flag.
                    Intent openTableIntent = new Intent(context, ContactMsgCenterActivity2.class);
                    openTableIntent.putExtra("launch", 27);
                    openTableIntent.putExtra("live_text", text);
                    openTableIntent.putExtra("live_flag", liveFlag);
                    context.startActivity(openTableIntent);
                } else if (context.getString(R.string.app_live_share_type_item_web).equals(label)) {
                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("url", url);
                    // The share text is the live label followed by the live name, or just the
                    // label when liveInfo is null.
                    webIntent.putExtra("share_content", context.getString(R.string.app_live_label) + (liveInfo == null ? "" : StringUtil.safeString(liveInfo.getLiveName())));
                    context.startActivity(webIntent);

                    sendLiveReserveNotice("10");
                } else if (context.getString(R.string.app_conf_share_type_item_wechat).equals(label)) {
                    shareToWeChat(text);
                    sendLiveReserveNotice("2");
                }
                shareDialog.dismiss();
            }
        });

        if (!shareDialog.isShowing()) {
            shareDialog.showAtLocation(activity.findViewById(android.R.id.content).getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Shares plain text to WeChat; success, error and cancel each only show a toast.
     */
    private void shareToWeChat(String text) {
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(text)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA shareMedia) {
                        showToast(R.string.share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                        showToast(context.getString(R.string.fail) + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia) {
                        showToast(R.string.cancel);
                    }
                }).share();
    }

    /**
     * Opens the contacts screen only after QueryShareInfoTask succeeds; since conf is put into the
     * intent, ConfInfo must implement Serializable or Parcelable for this to compile.
     */
    public void shareToContacts(final ConfInfo conf, final boolean fromConf, final String confType, final String confFlag) {
        showProgress(R.string.wait, true);
        new QueryShareInfoTask(conf, new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {
                if (success) {
                    Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 26);
                    intent.putExtra("from_conf", fromConf);
                    intent.putExtra("conf", conf);
                    intent.putExtra("conf_type", confType);
                    intent.putExtra("conf_flag", confFlag);
                    context.startActivity(intent);
                }
            }
        }).execute();
    }

    /**
     * Fetches share details for a conference; failures show an error and report false.
     */
    public class QueryShareInfoTask extends AsyncTask<String, Integer, ApiResult> {

        public ConfInfo conf;
        public ActionCallback callback;

        public QueryShareInfoTask(ConfInfo conf, ActionCallback callback) {
            this.conf = conf;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.queryShareInfo(conf);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.app_conf_qryinfo4share);
            if (result.isSuccess()) {
                if (callback != null) {
                    // The action string passed is the localized title of this query, not an op
                    // code.
                    callback.onResult(msg, true);
                }
            } else {
                showError(msg, result.getMessage());
                if (callback != null) {
                    callback.onResult(msg, false);
                }
            }
        }
    }

    /**
     * Shows no progress itself although the task hides progress when it finishes.
     */
    public void renameMember(ConfMember member, String name, ActionCallback callback) {
        new RenameMemberTask(member, callback).execute(name);
    }

    //修改成员名称
    public class RenameMemberTask extends AsyncTask<String, Integer, ApiResult> {

        public ConfMember member;
        public ActionCallback callback;
        public String name;

        public RenameMemberTask(ConfMember member, ActionCallback callback) {
            this.member = member;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                // Kept on the task, though onPostExecute does not read it.
                name = params[0];
                return confApi.setMemberName(confInfo, member, name);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.app_conf_rename);
            showResult(msg, result);
            if(callback != null) {
                callback.onResult(msg, result.isSuccess());
            }
        }
    }


    /**
     * The dialog and its cancel button are built once; the confirm button is rebound each call so
     * it targets the current member.
     */
    private void showRenameDialog(final ConfMember member, final ActionCallback callback) {
        if(renameDialog == null) {
            synchronized (LOCK) {
                if(renameDialog == null) {
                    renameDialog = new RenameDialog(context);
                    renameDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

        renameDialog.setName(member.getDisplayName());
        renameDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The blank check trims, but the untrimmed text is what is sent and stored.
                if (TextUtils.isEmpty(renameDialog.getName().trim())) {
                    showToast(context.getString(R.string.please_enter) + context.getString(R.string.name));
                    return;
                }

                renameMember(member, renameDialog.getName(), new ActionCallback() {
                    @Override
                    public void onResult(String action, boolean success) {
                        if (success) {
                            // Updates both the passed member and the entry held in confInfo; a
                            // number missing from confInfo makes getMember return null here.
                            member.setName(renameDialog.getName());
                            getMember(member.mobile).setName(renameDialog.getName());
                            ConfNotifier.notifyChanged(confInfo);

                            // Dismissed only after a success.
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            callback.onResult("rename", success);
                        }
                    }

                });
            }
        });

        if (!renameDialog.isShowing()) {
            renameDialog.show();
        }
    }

    /**
     * An empty list or a restricted member stops early with a toast; otherwise one task invites
     * every listed member.
     */
    public void callMembers(List<ConfMember> members) {
        if(members == null || members.size() == 0) {
            showToast(R.string.app_conf_call_all_no_one);
            return;
        }

        if(confInfo.isMemberRestricted()) {
            showToast(R.string.app_conf_mem_cant_call_alert);
            return;
        }

        showProgress(R.string.wait, true);
        new CallMembersTask(members).execute(confInfo.confId, confInfo.meetingId);
    }

    public void showMemberMenu(final ConfMember member) {
        showMemberMenu(member, null);
    }

    /**
     * Rows for a member: call invite, message notice, and removal for managers; members without a
     * mobile are ignored.
     */
    public void showMemberMenu(final ConfMember member, final ActionCallback callback) {
        if(member == null || TextUtils.isEmpty(member.mobile)) {
            return;
        }

        menuItems.clear();
        getListPopup().setTitle(member.getDisplayName());
        menuItems.add(new Integer[]{R.string.app_conf_call_invite});
        menuItems.add(new Integer[]{R.string.app_conf_send_noti});

        if(isSelfManager()) {
            menuItems.add(new Integer[]{R.string.conf_remove});
        }

        getListPopup().setItems(menuItems);
        getListPopup().itemSelectListener = new ListPopup.ItemSelectListener() {
            @Override
            public void onItemSelect(int eventPosition) {
                getListPopup().dismiss();
                int action = (Integer) menuItems.get(eventPosition)[0];

                if(action == R.string.app_conf_call_invite) {
                    // "default" asks for a call invite and "im" for a message notice.
                    notifyMember(member, "default");
                } else if(action == R.string.app_conf_send_noti){
                    notifyMember(member, "im");
                } else if (action == R.string.conf_remove) {
                    // Removal here uses RemoveMemberTask with the "delete" member op, not the kick
                    // op used by showMemberActions.
                    removeMember(member, callback);
                } else if (action == R.string.conf_unlock_video || action == R.string.conf_lock_video) {
                    toggleVideoLock(member);
                }
            }
        };

        getListPopup().showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the conference id, serial number and mobile to the manage-member request.
     */
    private void removeMember(ConfMember member, ActionCallback callback) {
        showProgress(R.string.wait, true);
        new RemoveMemberTask(callback).execute(confInfo.confId, confInfo.serialNum, member.mobile);
    }

    public class RemoveMemberTask extends AsyncTask<String, Integer, ApiResult> {

        public ActionCallback callback;

        public RemoveMemberTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String id = params[0];
                String serialNum = params[1];
                String phoneNum = params[2];
                return confApi.manageMember("delete", id, serialNum , phoneNum);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.app_conf_remove_mem);

            if(result.isSuccess()) {
                // The local count drops by one only on success; the member list itself is not
                // changed here.
                confInfo.memberCount--;
            }

            showResult(msg, result);
            if(callback != null) {
                callback.onResult("remove", result.isSuccess());
            }
        }
    }


    /**
     * op "3" lowers a raised hand and "2" raises it, chosen from the current handRaised flag.
     */
    private void toggleRaiseHand(ActionCallback callback) {
        String op = "3";
        if(!confInfo.handRaised) {
            op = "2";
        }

        applyMic(op, callback);
    }

    /**
     * handRaised changes only on success; the callback gets "raisehand" or "handdown" from the
     * resulting flag, so on failure it reports the unchanged state.
     */
    private void applyMic(final String op, final ActionCallback callback) {
        showProgress(R.string.wait, true);
        new ApplyMicTask(confInfo, new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {

                if(success) {
                    if("3".equals(op)) {
                        confInfo.handRaised = false;
                    } else if("2".equals(op)) {
                        confInfo.handRaised = true;
                    }
                }

                if(callback != null) {
                    callback.onResult((confInfo.handRaised ? "raisehand" : "handdown"), success);
                }
            }
        }).execute(op);
    }

    /**
     * Sends an apply-mic op for the conference and shows a result labelled by the op.
     */
    public class ApplyMicTask extends AsyncTask<String, Integer, ApiResult> {

        public String op;
        public ConfInfo conf;
        public ActionCallback callback;

        public ApplyMicTask(ConfInfo conf, ActionCallback callback) {
            this.conf = conf;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                op = params[0];
                return confApi.applyMic(conf.confId, op);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg;
            // Ops other than "3" and "2" get an empty label.
            if ("3".equals(op)) {
                msg = context.getString(R.string.app_conf_hand_down);
            } else if ("2".equals(op)) {
                msg = context.getString(R.string.app_conf_raise_hand);
            } else {
                msg = "";
            }
            showResult(msg, result);
            if (callback != null) {
                callback.onResult(msg, result.isSuccess());
            }
        }
    }

    /**
     * Queries page defaults from a new PageParam on a thread with no callback; errors still show
     * through onMemberListResult.
     */
    public void loadFirstPage() {
        PageParam param = new PageParam();
        queryMembersInThread(param, null);
    }

    /**
     * Selects a member in the conference; returns false for a null member or one already selected.
     */
    public boolean addToConf(ConfMember member) {
        if (member == null) {
            return false;
        }

        if(confInfo.isSelected(member.mobile)) {
            return false;
        }

        confInfo.select(member.mobile);
        return true;
    }

    /**
     * Does nothing when the number is not a member, and the callback then never runs.
     */
    public void setMicState(String id, boolean open, final OnResultListener callback) {
        ConfMember member = confInfo.getMemberByNumber(id);
        if(member == null) {
            return;
        }

        // Sends mic "1" or "0" with an empty camera value; on success the member window, if built,
        // shows the new mic state.
        runMemberOp(confInfo.confId, member, (open ? "1" : "0") , "", (cmd, result) -> {
                if (result.isSuccess() && memberListWindow != null) {
                    memberListWindow.updateMic(id, open);
                }
                if (callback != null) {
                    callback.onResult(cmd, result);
                }
        });
    }

    /**
     * Mirror of setMicState for the camera with an empty mic value; the member window is not
     * updated here.
     */
    public void setCameraState(String id, boolean open, final ActionCallback callback) {
        ConfMember member = confInfo.getMemberByNumber(id);
        if(member == null) {
            return;
        }

        runMemberOp(confInfo.confId, member, "", (open ? "1" : "0"), (cmd, result) -> {
                if (callback != null) {
                    callback.onResult(cmd, result.isSuccess());
                }
        });
    }

    public void runMemberOp(String id, ConfMember member, String mic, String camera, OnResultListener callback) {
        new MemberOpTask(id, member, mic, camera, callback).execute();
    }

    /**
     * One mic or camera change for one member; on success listeners are notified after the
     * callback runs.
     */
    public class MemberOpTask extends AsyncTask<String, Integer, ApiResult> {

        public String id;
        public ConfMember member;
        public String mic;
        public String camera;
        public OnResultListener callback;

        public MemberOpTask(String id, ConfMember member, String mic, String camera, OnResultListener callback) {
            this.id = id;
            this.member = member;
            this.mic = mic;
            this.camera = camera;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.setMicCamera(id, member, mic, camera);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if (callback != null) {
                // The callback gets an empty action string and the full result.
                callback.onResult("", result);
            }
            if (result.isSuccess()) {
                ConfNotifier.notifyChanged(confInfo);
            }
        }
    }

    public void setMemberMic(ConfMember member, String op) {
        setMemberMic(member, op, true);
    }

    /**
     * block decides both whether progress is shown and whether the result is toasted, since it is
     * passed on as toastResult.
     */
    public void setMemberMic(ConfMember member, String op, boolean block) {
        if(block) {
            showProgress(R.string.wait, true);
        }

        List<ConfMember> temp = new ArrayList<>();
        temp.add(member);
        new MemberMicTask(confInfo, temp, block, new ActionCallback() {
            @Override
            public void onResult(String action, boolean success) {
                if(success) {
                    ConfNotifier.notifyChanged(confInfo);
                }
            }
        }).execute(op);
    }

    //设置或是取消主持人
    public void setHostAction(ConfMember member, String op, ActionCallback callback) {
        // member must be non-null; op "0" cancels host and any other value sets it, matching the
        // label SetHostTask chooses.
        showProgress(R.string.wait, true);
        new SetHostTask(callback).execute(confInfo.confId, member.mobile, op);
    }

    //设置主持人
    public class SetHostTask extends AsyncTask<String, Integer, ApiResult> {

        public String text;
        public ActionCallback callback;

        public SetHostTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String confId = params[0];
                String phoneNum = params[1];
                String op = params[2];
                // The label is chosen on the background thread and read in onPostExecute.
                if("0".equals(op)) {
                    text = context.getString(R.string.app_conf_cancel_host);
                } else {
                    text = context.getString(R.string.app_conf_set_host);
                }
                return confApi.setMemberRole(confId, phoneNum, op);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            showResult(text, result);
            if(callback != null) {
                // Success is decided by status "0" rather than isSuccess.
                callback.onResult("", "0".equals(result.getStatus()));
            }
        }
    }

    /**
     * Binds the current confInfo and initializes the monitor; it must be called again after
     * confInfo is replaced.
     */
    public void bindRouteMonitor() {
        routeMonitor.setConfInfo(confInfo);
        routeMonitor.init();
    }

    /**
     * Same binding for the network monitor; bind before start.
     */
    public void bindNetworkMonitor() {
        networkMonitor.setConfInfo(confInfo);
        networkMonitor.init();
    }

    /**
     * Built lazily by startScreenCapture and cleared by stopScreenCapture.
     */
    public ScreenCaptureHelper screenCaptureHelper;
    public MediaProjectionManager projectionManager;

    /**
     * Sends op with the member's userId, where setMemberOption sends the mobile.
     */
    private void operateMember(ConfMember member, String op, ActionCallback callback) {
        showProgress(R.string.wait, true);
        new MicOpTask(callback).execute(op, confInfo.confId, member.userId);
    }

    /**
     * Runs op through MuteMemberTask, which picks the label from the op.
     */
    private void setMemberOption(ConfMember member, String op, ActionCallback callback) {
        showProgress(R.string.wait, true);
        new MuteMemberTask(callback).execute(op, confInfo.confId, member.mobile);
    }

    //添加成员
    public class AddMemberTask extends AsyncTask<String, Integer, ApiResult> {

        /**
         * One ConfMember per added number, each marked with the add member op, sent later with the
         * inviteMem command.
         */
        public List<ConfMember> members;
        public String confId;
        public String joined;

        /**
         * Joins the map's keys with commas in the map's iteration order; keys "a" and "b" give
         * "a,b", and an empty map gives "".
         */
        public AddMemberTask(HashMap<String, Object> memberMap) {
            StringBuffer buf = new StringBuffer();
            int size = memberMap.size();
            Iterator<String> it = memberMap.keySet().iterator();
            members = new ArrayList<>();
            ConfMember member;
            for(int i = 0; i < size; i++) {
                if(i != 0) {
                    buf.append(",");
                }
                member = new ConfMember();
                member.mobile = it.next();
                member.memberOp = ConfMember.MemberOp.add;
                members.add(member);
                buf.append(member.mobile);
            }

            joined = buf.toString();
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                confId = params[0];
                String serialNum = params[1];
                String meetingId = params[2];
                // All numbers go to the server in one add request as the comma-joined string.
                result = confApi.manageMember("add", confId, serialNum, joined);
                if(result.isSuccess()) {
                    // The member count grows by the number added as soon as the add succeeds,
                    // before the invite call.
                    confInfo.memberCount += members.size();
                    CallService callService = new CallService(activity);
                    // The add result is replaced by the invite result, so the toast shows whether
                    // the invite call went through.
                    result = callService.inviteToConf(joined, confId, MyApplication.getInstance().config.getCallChannel(), meetingId);
                }

                return result;
            } catch (Exception e) {
                Log.e(e);
                // A failure after the add keeps the add's result instead of an empty one.
                return (result == null ? new ApiResult() : result);
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.app_conf_add_member);
            // The inviteMem command is sent whatever the outcome.
            ConfNotifier.sendCommand(confInfo, "inviteMem", members);
            showResult(msg, result);
        }

    }

    /**
     * Invites each member one request at a time on one background thread.
     */
    public class CallMembersTask extends AsyncTask<String, Integer, ApiResult> {

        public List<ConfMember> members;

        public CallMembersTask(List<ConfMember> members) {
            this.members = members;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            try {
                String conf_id = params[0];
                String meeting_id = params[1];
                CallService callService = new CallService(activity);
                for (ConfMember member : members) {
                    // Only the last member's result is kept; with three members where the first
                    // two fail and the last succeeds, the toast reports success.
                    result = callService.inviteToConf(member.mobile, conf_id, MyApplication.getInstance().config.getCallChannel(), meeting_id);
                }
                return result;
            } catch (Exception e) {
                Log.e(e);
                // An exception stops the loop and returns the last result obtained, or the initial
                // empty one.
                return result;
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.outgoing);
            if("0".equals(result.getStatus())) {
                showToast(R.string.app_conf_call_success);
            } else {
                showError(msg, result.getMessage());
            }
        }
    }

    //语音会议邀请
    public class CallConfTask extends AsyncTask<String, Integer, ApiResult> {

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String conf_id = params[0];
                String mobile = params[1];
                String meeting_id = params[2];
                CallService callService = new CallService(activity);
                return callService.inviteToConf(mobile, conf_id, MyApplication.getInstance().config.getCallChannel(), meeting_id);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.outgoing);
            if("0".equals(result.getStatus())) {
                showToast(R.string.app_conf_call_success);
            } else {
                showError(msg, result.getMessage());
            }
        }
    }

    /**
     * Sends an invite notification of the given type; status "0" toasts success and anything else
     * shows the server message.
     */
    public class NotifyInviteTask extends AsyncTask<String, Integer, ApiResult> {

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                String conf_id = params[0];
                String mobile = params[1];
                String notify_type = params[2];
                String meeting_id = params[3];
                return confApi.notifyInvite(conf_id, mobile, notify_type, meeting_id);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.conf_noti);
            if("0".equals(result.getStatus())) {
                showToast(R.string.app_conf_notify_success);
            } else {
                showError(msg, result.getMessage());
            }
        }
    }

    /**
     * Answers mic requests one member at a time; a member whose reply succeeds gets micStatus "2".
     */
    public class MemberMicTask extends AsyncTask<String, Integer, ApiResult> {

        public String op;
        public ConfInfo conf;
        public List<ConfMember> members;
        public ActionCallback callback;
        public boolean toastResult;

        public MemberMicTask(ConfInfo conf, List<ConfMember> members, boolean toastResult, ActionCallback callback) {
            this.conf = conf;
            this.members = members;
            this.callback = callback;
            this.toastResult = toastResult;
        }

        public MemberMicTask(ConfInfo conf, List<ConfMember> members, ActionCallback callback) {
            this(conf, members, true, callback);
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                op = params[0];
                ApiResult result = new ApiResult();
                // Starts as a failure with status "1", so it stays a failure unless some member
                // succeeds, and then holds the last successful reply.
                result.setStatus("1");

                for(ConfMember member : members) {
                    // Each member's own applyId goes with the request.
                    ApiResult reply = confApi.handleMicApply(conf.confId, member.mobile, op, member.applyId);
                    if(reply.isSuccess()) {
                        member.micStatus = "2";
                        result = reply;
                    }
                }

                return result;
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            // The label is "open mic" for op "1" and "hand down" for every other op.
            String msg = context.getString("1".equals(op) ? R.string.app_conf_open_mic : R.string.app_conf_hand_down);
            if(toastResult) {
                showResult(msg, result);
            }

            if(callback != null) {
                callback.onResult(msg, result.isSuccess());
            }
        }
    }

    /**
     * Runs a member op by mobile; the label is picked per op, and an unknown op leaves it empty.
     */
    public class MuteMemberTask extends AsyncTask<String, Integer, ApiResult> {

        public String op;
        public String text = "";
        public ActionCallback callback;

        public MuteMemberTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                op = params[0];
                if("mute".equals(op) || "reverse_mute".equals(op)) {
                    text = context.getString(R.string.app_conf_mute);
                } else if("unmute".equals(op)) {
                    text = context.getString(R.string.app_conf_unmute);
                } else if("kick".equals(op)) {
                    text = context.getString(R.string.app_conf_remove_mem);
                } else if("floor".equals(op)) {
                    text = context.getString(R.string.app_conf_floor);
                }
                String conf_id = params[1];
                String mobile = params[2];
                return confApi.setMemberOption(op, conf_id, mobile);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            showResult(text, result);
            if(callback != null) {
                // The callback gets the op as its action and success for status "0".
                callback.onResult(op, "0".equals(result.getStatus()));
            }
        }
    }

    /**
     * Same label mapping as MuteMemberTask without "reverse_mute", sent through operateMember.
     */
    public class MicOpTask extends AsyncTask<String, Integer, ApiResult> {

        public String op;
        public String text = "";
        public ActionCallback callback;

        public MicOpTask(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                op = params[0];
                if ("mute".equals(op)) {
                    text = context.getString(R.string.app_conf_mute);
                } else if ("unmute".equals(op)) {
                    text = context.getString(R.string.app_conf_unmute);
                } else if ("kick".equals(op)) {
                    text = context.getString(R.string.app_conf_remove_mem);
                } else if ("floor".equals(op)) {
                    text = context.getString(R.string.app_conf_floor);
                }
                String conf_id = params[1];
                String mobile = params[2];
                return confApi.operateMember(op, conf_id, mobile);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            showResult(text, result);
            if (callback != null) {
                callback.onResult(op, "0".equals(result.getStatus()));
            }
        }
    }

    /**
     * Sends a conference-wide mode op; confirmMuteAll, confirmMuteAllForce, cancelMute,
     * openJoinMember and closeJoinMember are the ops used here.
     */
    public void changeConfMode(String op) {
        showProgress(R.string.wait, true);
        new MuteModeTask(confInfo.confId, op).execute();
    }

    public class MuteModeTask extends AsyncTask<String, Integer, ApiResult> {

        public String confId;
        public String op;

        public MuteModeTask(String confId, String op) {
            this.confId = confId;
            this.op = op;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                return confApi.operateConf(confId, op);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            // On success the mode is stored locally, listeners are notified, and changeMuteMode is
            // sent so the call side follows.
            if (result.isSuccess()) {
                confInfo.setConfMode(op);
                ConfNotifier.notifyChanged(confInfo);
                ConfNotifier.sendCommand(confInfo, "changeMuteMode", null);
            }

            // The label is chosen whatever the outcome; cancelMute and any unlisted op fall to the
            // unmute label.
            String text = "";
            if(op.equals("confirmMuteAll")) {
                text = context.getString(R.string.app_conf_mic_mute_menu_item);
            } else if(op.equals("confirmMuteAllForce")) {
                text = context.getString(R.string.app_conf_mic_force_menu_item);
            } else if(op.equals("openJoinMember") ) {
                text = context.getString(R.string.app_conf_unlock);
            } else if(op.equals("closeJoinMember") ) {
                text = context.getString(R.string.app_conf_lock);
            } else {
                text = context.getString(R.string.app_conf_mic_unmute_menu_item);
            }

            showResult(text, result);
        }
    }



    /**
     * Starts (op "2") or ends a screen share on the server, then updates the local sharer and
     * selection.
     */
    public class ScreenShareTask extends AsyncTask<String, Integer, ApiResult> {

        public String confId;
        public String op;
        public String videoType;
        public ActionCallback callback;

        public ScreenShareTask(String confId, String op, String videoType, ActionCallback callback) {
            this.confId = confId;
            this.op = op;
            this.videoType = videoType;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            try {
                return confApi.changeConfMode(confId, op, videoType);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if("2".equals(op)) {//开始共享
                // When starting a share, status "3" or "4" shows the someone-sharing popup.
                // Choosing share there records self as sharer and reports success without another
                // server call. The popup is built once and then reused; its choice goes to the
                // callback of the start that showed it last.
                if("3".equals(result.getStatus()) || "4".equals(result.getStatus())) {
                    sharingCallback = callback;
                    if (sharingPopup == null) {
                        sharingPopup = new ActionPopup(activity);
                        sharingPopup.setTitle(R.string.app_conf_someone_sharing);
                        sharingPopup.addAction(R.string.share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sharingPopup.dismiss();

                                confInfo.shareOp = op;
                                confInfo.sharerNumber = AccountData.getInstance().getBindphonenumber();
                                confInfo.select(confInfo.sharerNumber);

                                if(sharingCallback != null) {
                                    sharingCallback.onResult(op, true);
                                }
                            }
                        }, false);
                    }

                    sharingPopup.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // Any other status shows the result; success records self as sharer and
                    // selects self.
                    showResult(context.getString(R.string.app_conf_share_start), result);
                    if (result.isSuccess()) {
                        confInfo.shareOp = op;
                        confInfo.sharerNumber = AccountData.getInstance().getBindphonenumber();
                        confInfo.select(confInfo.sharerNumber);
                    }

                    if(callback != null) {
                        // Success for the callback is status "0".
                        callback.onResult(op, "0".equals(result.getStatus()));
                    }
                }
            } else {//结束共享
                // Ending counts as done unless it failed with a status other than "2" or "4"; for
                // example a failure with status "4" still clears the sharer.
                if(!result.isSuccess() && !"2".equals(result.getStatus()) && !"4".equals(result.getStatus())) {
                    showError(context.getString(R.string.app_conf_share_end), result.getMessage());
                    if (callback != null) {
                        callback.onResult(op, false);
                    }
                } else {
                    showInfo(context.getString(R.string.app_conf_share_end));
                    confInfo.shareOp = op;
                    confInfo.sharerNumber = "";
                    // After ending, the own member is selected again.
                    confInfo.select(AccountData.getInstance().getBindphonenumber());

                    if(callback != null) {
                        callback.onResult(op, true);
                    }
                }
            }
        }
    }

    /**
     * Shows progress and starts ScreenShareTask for op and videoType on the current conference.
     */
    public void updateScreenShare(String op, String videoType, ActionCallback callback) {
        showProgress(R.string.wait, true);
        new ScreenShareTask(confInfo.confId, op, videoType, callback).execute();
    }

    /**
     * Built once by ScreenShareTask and reused; sharingCallback holds the callback of the latest
     * start that showed it.
     */
    public ActionPopup sharingPopup;
    public ActionCallback sharingCallback;

    /**
     * Managers get a single lock or unlock row chosen from the current join lock; others get a
     * toast whose wording depends on whether they are restricted.
     */
    public void showLockMenu() {
        if (isSelfManager()) {
            lockPopup = new ActionPopup(activity);
            // true means joining is locked now, so the row offered unlocks it.
            final boolean unlock = confInfo.isJoinLocked();
            lockPopup.addAction((unlock ? R.string.app_conf_unlock :R.string.app_conf_lock), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockPopup.dismiss();
                    changeConfMode((unlock ? "openJoinMember" : "closeJoinMember"));
                }
            }, false);

            if (!lockPopup.isShowing()) {
                lockPopup.showAtLocation(activity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            showToast((confInfo.isMemberRestricted() ? R.string.app_conf_mem_cant_unlock_alert : R.string.app_conf_mem_cant_lock_alert));
        }
    }

    /**
     * Same dialog as a forced-mute unmute attempt, with no callback.
     */
    public void promptRaiseHand() {
        showRaiseHandDialog(null);
    }

    /**
     * Sets the main screen and toasts the result labelled set main screen.
     */
    public class SetMainScreenTask extends AsyncTask<String, Integer, ApiResult> {

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String phoneNum = params[1];
                return confApi.setMainScreen(confId, phoneNum);
            } catch (Exception e) {
                Log.e(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            String msg = context.getString(R.string.app_conf_set_main_screen);
            showResult(msg, result);
        }
    }

    @Override
    public void showToast(String text) {
        // Both toast overrides go through ToastUtil with the short duration.
        ToastUtil.show(context, text, Toast.LENGTH_SHORT);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    // In the conference: the SIP registration and call, and the visitor's audio player.

    /** Plays the conference audio (meetingVoiceUrl) to a visitor. */
    public com.ralreno.oncon.app.conf.videoview.PLVideoView voicePlayer;

    /** True once the conference's status was fetched. */
    public boolean isReady() {
        // Ready means a conference is set and it has a non-empty meeting id.
        return confInfo != null && !TextUtils.isEmpty(confInfo.meetingId);
    }

    /** Registers this account with the SIP server; isRegOk and the others follow what the core reports. */
    public void register() {
        // Starts the call manager, then registers the bound phone number.
        CallManager.start().register(AccountData.getInstance().getBindphonenumber());
    }

    /**
     * Unregisters first so register starts from no registration.
     */
    public void reRegister() {
        unregister();
        register();
    }

    /**
     * No call manager means nothing to unregister.
     */
    public void unregister() {
        if (CallManager.getInstance() != null) {
            CallManager.getInstance().unregister();
        }
    }

    /** Hears the SIP call: once the core reports it connected, the call is answered and the listener hears "connected". */
    private final org.linphone.core.CoreListenerStub callListener = new org.linphone.core.CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Every state but Connected is ignored.
            if (state != Call.State.Connected) {
                return;
            }
            // The current call log entry, if any, is marked answered before listeners hear of the
            // connection.
            if (CallLogManager.getInstance().currentLog != null) {
                CallLogManager.getInstance().currentLog.status = CallLogData.Status.ANSWERED;
            }
            if (confEventListener != null) {
                // The event carries the remote address of the connected call.
                confEventListener.onEvent("connected", call.getRemoteAddressAsString());
            }
        }
    };

    /** Calls into the conference through the SIP core. */
    public void startSipCall() {
        // Starts the call manager before the core is used, so getCore returns the started core.
        CallManager manager = CallManager.start();
        // Listened once, however often the call is placed.
        CallManager.getCore().removeListener(callListener);
        CallManager.getCore().addListener(callListener);
        // The conference id is the address that is called.
        manager.call(confInfo.confId);
    }

    /** A visitor leaves the call and hears the conference through the player. */
    public void startPlayer() {
        // Any SIP call is hung up first so audio comes only from the player.
        endCall();
        if (voicePlayer == null) {
            // The player is built and set up once, then reused on later calls.
            voicePlayer = new com.ralreno.oncon.app.conf.videoview.PLVideoView(context);
            voicePlayer.setupPlayer();
        }
        // Plays the conference's meetingVoiceUrl.
        voicePlayer.play(confInfo.meetingVoiceUrl);
    }

    /**
     * Stops playback but keeps the player for the next startPlayer.
     */
    public void stopPlayer() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    /**
     * Shown as a short toast.
     */
    public void showNotice(String text) {
        showToast(text);
    }

    /** Someone started sharing: the status is fetched again so the screens switch to the share. */
    public void showScreenShare() {
        // Runs the usual status check, whose result onCheckStatus publishes through ConfNotifier;
        // a check already running drops this one.
        checkStatus();
    }
}
