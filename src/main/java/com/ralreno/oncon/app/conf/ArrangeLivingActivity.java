/*
 * Schedules a new live broadcast or edits an existing one, picking the mode from the caller name
 * passed in the intent. onCreate wires the helpers and views, then parseIntent either proposes
 * default times or copies the given live record into the form, and starts a background tips fetch.
 * On confirm, readInputs copies the form into string fields that worker threads send through
 * ApiUrls, and each result comes back as a Message to LiveHandler. On success the handler hides
 * the progress dialog, notifies the "LIVE_LIST_UPDATE" listeners and closes the screen.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LiveInfoData;
import com.ralreno.oncon.data.TipData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AgreementHelper;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppConfig;
import unnamed.ConfManager;
import unnamed.ConfRecordStore;
import unnamed.DateTimePicker;
import unnamed.PlatformApi;
import unnamed.StringUtil;

/**
 * Implements CircleSelectListener so that the circle menu opened through groupPresenter reports
 * the picked name to onSelect.
 */
public class ArrangeLivingActivity extends BaseActivity implements ConfRecordStore.CircleSelectListener {
    /**
     * SharedPreferences file that holds the "isAgreement" flag. initView reads it and
     * saveAgreement writes it on each accepted confirm.
     */
    public static final String PREFS_NAME = "ArrangeLivingAgreement";
    public static final String EXTRA_FROM_ACTIVITY = "fromActivity";
    public static final String EXTRA_LIVE_INFO = "LiveInfoData";
    public static final String EXTRA_RESERVE_ID = "reserveId";
    /**
     * Message codes posted by the worker threads and dispatched in LiveHandler.handleMessage.
     * Every message carries an ApiResult in obj.
     */
    public static final int MSG_RESERVE_LIVE = 1;
    public static final int MSG_MODIFY_LIVE = 2;
    public static final int MSG_LOAD_GROUPS = 3;
    public static final int MSG_LOAD_TIPS = 4;
    public EditText titleInput;
    public EditText anchorInput;
    public EditText introInput;
    public LinearLayout startTimeLayout;
    public LinearLayout endTimeLayout;
    public LinearLayout agreementLayout;
    public TextView startDateText;
    public TextView startTimeText;
    public TextView endDateText;
    public TextView endTimeText;
    public ToggleButton saveToggle;
    public ToggleButton anonymousToggle;
    public TextView reserveButton;
    public ImageView agreementIcon;
    public RecyclerView tipsView;
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    public NickNameHelper nickNameHelper;
    public SharedPreferences preferences = null;
    /**
     * True once the live agreement is accepted. Until then the confirm tap only shows a toast.
     */
    public boolean agreed = false;
    public String fromActivity;
    public LiveInfoData liveInfo;
    public String reserveId;
    /**
     * Request values that readInputs fills just before a submit. The worker threads read these
     * fields, so readInputs must run before commitReserve or submitModify starts.
     */
    public String title;
    public String startTime;
    public String endTime;
    public String anchor;
    public String intro;
    public String saveValue;
    public String saveFlag = "1";
    public String anonymousValue;
    public String anonymousFlag = "1";
    public MyBroadcastReceiver receiver;
    public TextView circleText;
    /**
     * Shows the circle menu when select_live_circle is tapped and passes the chosen name back
     * through onSelect.
     */
    public ConfRecordStore groupPresenter;
    public String groupName;
    /**
     * Group id sent with each request. It is set by the intent record, the select broadcast or the
     * MSG_LOAD_GROUPS lookup, and onSelect resets it to empty.
     */
    public String groupIdValue = "";
    public ArrangeLivingTipsAdapter tipsAdapter;
    /**
     * Backing list handed to the tips adapter in initView. MSG_LOAD_TIPS refills it in place.
     */
    public List<TipData> tips = new ArrayList();
    /**
     * Start and end text in "yyyy-MM-dd HH:mm" form. The picker callback stores these values only
     * so it can parse them for the red or black range colouring.
     */
    public String startDateTime;
    public String endDateTime;
    public String liveReserveId;
    /**
     * Built during construction, so it handles messages on the thread that created the activity.
     * Workers reach it through obtainMessage and sendMessage.
     */
    public LiveHandler handler = new LiveHandler(this);

    /**
     * Listens for the select broadcast that reports a chosen group id and name. It is registered
     * as not exported, so broadcasts from other apps are not delivered to it, and onDestroy
     * removes it.
     */
    private void registerSelectReceiver() {
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_SELECT_BROADCAST");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Proposes a slot starting one hour from now and ending two hours from now, both rounded up to
     * a quarter hour. For example, at 09:20 the start is 10:30 and the end is 11:30; at 09:50 they
     * are 11:00 and 12:00. The anchor field defaults to the nickname
     * stored for the bound phone number.
     */
    private void fillDefaultTime() {
        // Looks up the nickname by the normalized bound phone number and uses the first returned
        // entry as the default anchor.
        String[] nickNames = nickNameHelper.find(StringUtil.normalizePhone(AccountData.getInstance().getBindphonenumber()));
        anchorInput.setText(nickNames[0]);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 开始时间，比当前时间加1小时
        long start = System.currentTimeMillis() + 60 * 60000;
        // 结束时间，比当前时间加2小时
        long end = System.currentTimeMillis() + 2 * 60 * 60000;
        // Rounding first drops seconds and milliseconds, then rounds up to the next multiple of 15
        // minutes, and a value already on a quarter stays where it is. At 09:15:40 the start is
        // 10:15:40, which is cut to 10:15 and kept unchanged.
        long quarter = 15 * 60000;
        start = (start / 60000 * 60000 + quarter - 1) / quarter * quarter;
        end = (end / 60000 * 60000 + quarter - 1) / quarter * quarter;
        String startTime = sdf.format(new Date(start));
        String endTime = sdf.format(new Date(end));
        startDateText.setText(startTime.split(" ")[0]);
        endDateText.setText(endTime.split(" ")[0]);
        // After rounding, the minute is 0, 15, 30 or 45, so formatMinute returns that same value
        // as two digits. For example, 0 becomes "00" and 45 stays "45".
        String hour = startTime.split(" ")[1].split(":")[0];
        String endHour = endTime.split(" ")[1].split(":")[0];
        int minute = Integer.parseInt(startTime.split(" ")[1].split(":")[1]);
        int endMinu = Integer.parseInt(endTime.split(" ")[1].split(":")[1]);
        startTimeText.setText(hour + ":" + formatMinute(minute));
        endTimeText.setText(endHour + ":" + formatMinute(endMinu));
    }

    /**
     * Copies an existing record into the form. Times are expected as "date HH:mm:ss" and only
     * hours and minutes are shown, so "14:30:00" becomes "14:30". Nothing happens when liveInfo is
     * null.
     */
    private void fillLiveInfo() {
        if (liveInfo != null) {
            titleInput.setText(liveInfo.getLiveName());
            anchorInput.setText(liveInfo.getLiveAnchor());
            introInput.setText(liveInfo.getLiveIntro());
            String startTime = liveInfo.getLiveStartTime();
            String endTime = liveInfo.getLiveEndTime();
            startDateText.setText(startTime.split(" ")[0]);
            String start = startTime.split(" ")[1];
            startTimeText.setText(start.split(":")[0] + ":" + start.split(":")[1]);
            endDateText.setText(endTime.split(" ")[0]);
            String end = endTime.split(" ")[1];
            endTimeText.setText(end.split(":")[0] + ":" + end.split(":")[1]);
            if (liveInfo.getLiveSaved().equals("1")) {
                saveToggle.setChecked(true);
            } else {
                saveToggle.setChecked(false);
            }
            anonymousToggle.setChecked("1".equals(liveInfo.anonymousWatch));
            // When ConfManager has no group for the id, the circle label falls back to the
            // select_personal_circle text. onClick later treats that text as the signal to look up
            // the live group before saving.
            groupIdValue = liveInfo.getGroupId();
            if (ConfManager.getInstance().getGroupInfo(groupIdValue) != null) {
                groupName = ConfManager.getInstance().getGroupInfo(groupIdValue).name;
            } else {
                groupName = getResources().getString(R.string.select_personal_circle);
            }
            circleText.setText(groupName);
        }
    }

    /**
     * Calls every non-null listener registered under "LIVE_LIST_UPDATE". The loop runs over a
     * local copy of the registered list, and any exception ends it without a report.
     */
    public static void notifyLiveListChanged() {
        try {
            List<LiveListListener> listeners = new ArrayList();
            listeners.addAll(MyApplication.getInstance().getListeners("LIVE_LIST_UPDATE"));
            for (LiveListListener listener : listeners) {
                if (listener != null) {
                    listener.onLiveListChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the edit for liveReserveId on a new thread, using the fields from readInputs and the
     * current groupIdValue. The result returns as MSG_MODIFY_LIVE, and a null result posts
     * nothing.
     */
    private void submitModify() {
        showProgressDialog(R.string.commit_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult ar = new ApiUrls(MyApplication.getInstance())
                        .modifyLive(liveReserveId, title, anchor, startTime, endTime, intro, saveValue, groupIdValue, anonymousValue);
                if (ar != null) {
                    Message m = handler.obtainMessage();
                    m.what = MSG_MODIFY_LIVE;
                    m.obj = ar;
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    /**
     * Handles the select broadcast by taking the group id and name from the "group_id" and
     * "group_name" extras and showing the name as the circle label.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            groupIdValue = intent.getStringExtra("group_id");
            groupName = intent.getStringExtra("group_name");
            circleText.setText(groupName);
        }
    }

    /**
     * Callback for screens that show the live list. notifyLiveListChanged fires it after a
     * reservation or an edit succeeds.
     */
    public interface LiveListListener {
        void onLiveListChanged();
    }

    /**
     * Holds the activity only through a weak reference and dispatches on msg.what, treating
     * msg.obj as the ApiResult of the request.
     */
    public class LiveHandler extends Handler {
        public WeakReference<ArrangeLivingActivity> activityRef;

        public LiveHandler(ArrangeLivingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity activity = activityRef.get();
            ApiResult ar = (ApiResult) msg.obj;
            switch (msg.what) {
                // On success the reserve and modify cases hide the dialog, notify the list
                // listeners and finish. On failure they toast the server message, or a fixed text
                // when that message is blank, and hide the dialog.
                case MSG_RESERVE_LIVE:
                    if (ar.isSuccess()) {
                        activity.hideProgressDialog();
                        notifyLiveListChanged();
                        activity.finish();
                    } else {
                        activity.toastToMessage(StringUtil.isBlank(ar.getMessage()) ? "预约直播失败" : ar.getMessage());
                        activity.hideProgressDialog();
                    }
                    break;
                case MSG_MODIFY_LIVE:
                    if (ar.isSuccess()) {
                        activity.hideProgressDialog();
                        notifyLiveListChanged();
                        activity.finish();
                    } else {
                        activity.toastToMessage(StringUtil.isBlank(ar.getMessage()) ? "修改直播失败" : ar.getMessage());
                        activity.hideProgressDialog();
                    }
                    break;
                case MSG_LOAD_GROUPS:
                    if (ar.isSuccess()) {
                        // submitModify shows the dialog again when a live group is found.
                        activity.hideProgressDialog();
                        JSONArray jsonArray = (JSONArray) ar.getArray();
                        try {
                            // Takes the first group whose dataType is "live", stores its id and
                            // submits the edit. If no group matches, nothing is submitted, and a
                            // JSONException stops the scan.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject d = jsonArray.getJSONObject(i);
                                if (d.getString("dataType").equals("live")) {
                                    groupIdValue = d.getString("groupId");
                                    submitModify();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Shows the server message, or conf_list_message when it is blank, then
                        // hides the dialog.
                        String message = StringUtil.isBlank(ar.getMessage()) ? activityRef.get().getString(R.string.conf_list_message) : ar.getMessage();
                        activityRef.get().toastToMessage(message);
                        activityRef.get().hideProgressDialog();
                    }
                    break;
                case MSG_LOAD_TIPS:
                    // loadTips posts only when the data is a List, so this cast matches. A
                    // non-empty list replaces the contents of tips and refreshes the adapter,
                    // while an empty list hides the tips view.
                    List<TipData> dataList = (List<TipData>) ar.getData();
                    if (dataList.size() > 0) {
                        getTipsView().setVisibility(View.VISIBLE);
                        getTips().clear();
                        getTips().addAll(dataList);
                        getTipsAdapter().notifyDataSetChanged();
                    } else {
                        getTipsView().setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the agreement flag from preferences, so onCreate must load preferences before calling
     * this.
     */
    private void initView() {
        titleInput = findViewById(R.id.ed_living_title);
        anchorInput = findViewById(R.id.ed_living_anchor);
        introInput = findViewById(R.id.ed_living_introduction);
        startTimeLayout = findViewById(R.id.ly_live_start);
        endTimeLayout = findViewById(R.id.ly_live_end);
        startDateText = findViewById(R.id.tv_date_start);
        startTimeText = findViewById(R.id.tv_time_start);
        endDateText = findViewById(R.id.tv_date_end);
        endTimeText = findViewById(R.id.tv_time_end);
        saveToggle = findViewById(R.id.togglebutton_live_save);
        anonymousToggle = findViewById(R.id.togglebutton_live_anonymousWatch);
        reserveButton = findViewById(R.id.tv_arrange_live);
        agreementIcon = findViewById(R.id.iv_live_agreement);
        circleText = findViewById(R.id.tv_select_confid);
        agreementLayout = findViewById(R.id.ly_argreement);
        // For one specific package name the agreement counts as accepted and its row is made
        // INVISIBLE, which keeps its space. For every other package the saved "isAgreement" flag
        // decides.
        if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
            agreed = true;
            agreementLayout.setVisibility(View.INVISIBLE);
        } else {
            agreed = preferences.getBoolean("isAgreement", false);
            agreementLayout.setVisibility(View.VISIBLE);
        }
        // When agreed, the confirm button gets the coloured background with white text, otherwise
        // the grey one with black text. The icon tap in onClick switches between these same two
        // styles.
        if (agreed) {
            agreementIcon.setSelected(true);
            reserveButton.setBackground(getResources().getDrawable(R.drawable.bg_arrange_live_button));
            reserveButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            agreementIcon.setSelected(false);
            reserveButton.setBackground(getResources().getDrawable(R.drawable.bg_arrange_live_button_gray));
            reserveButton.setTextColor(getResources().getColor(R.color.black));
        }
        TextView tvAgreement = findViewById(R.id.tv_live_agreement);
        tvAgreement.setText(getString(R.string.tv_live_agreement1, getString(R.string.app_name)));
        tipsView = findViewById(R.id.tips);
        // Shows the tips in a vertical list backed by the tips field.
        tipsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tipsAdapter = new ArrangeLivingTipsAdapter(this, tips);
        tipsView.setAdapter(tipsAdapter);
        // 是否显示匿名观看设置
        if (AppConfig.anonymousWatchEnabled) {
            findViewById(R.id.rl_anonymousWatch).setVisibility(View.VISIBLE);
            findViewById(R.id.anonymousWatch_memo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_anonymousWatch).setVisibility(View.GONE);
            findViewById(R.id.anonymousWatch_memo).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the current agreed flag using commit, which writes synchronously on the calling
     * thread. It is called on each confirm made while agreed, so the acceptance is still there on
     * the next visit.
     */
    private void saveAgreement() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAgreement", agreed);
        editor.commit();
    }

    /**
     * Creates a new reservation on a worker thread, and the result returns as MSG_RESERVE_LIVE. It
     * is used only when the caller is ConfEnterFragment.
     */
    private void commitReserve() {
        showProgressDialog(R.string.commit_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult ar = new ApiUrls(MyApplication.getInstance())
                        .reserveLive(title, anchor, startTime, endTime, intro, saveValue, groupIdValue, anonymousValue);
                if (ar != null) {
                    Message m = handler.obtainMessage();
                    m.what = MSG_RESERVE_LIVE;
                    m.obj = ar;
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    /**
     * Copies the form into the request fields. Times get ":00" appended, so "14:30" is sent as
     * "<date> 14:30:00", the same shape fillLiveInfo splits. Toggles map to "1" or "0". This must
     * run before validateInput, which may overwrite anchor.
     */
    private void readInputs() {
        title = titleInput.getText().toString();
        anchor = anchorInput.getText().toString();
        startTime = startDateText.getText().toString() + " " + startTimeText.getText().toString() + ":00";
        endTime = endDateText.getText().toString() + " " + endTimeText.getText().toString() + ":00";
        intro = introInput.getText().toString();
        if (saveToggle.isChecked()) {
            saveValue = "1";
        } else {
            saveValue = "0";
        }
        if (anonymousToggle.isChecked()) {
            anonymousValue = "1";
        } else {
            anonymousValue = "0";
        }
    }

    /**
     * Missing extras default to empty strings or a fresh LiveInfoData. ConfEnterFragment gets
     * default times, and ArrangeLiveInfoActivity gets the record copied in with reserveId kept as
     * the edit target. Any other caller leaves the form as laid out. Tips are requested in every
     * case. This must run after initView because both fill paths write to the views.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        fromActivity = intent.hasExtra(EXTRA_FROM_ACTIVITY) ? intent.getStringExtra(EXTRA_FROM_ACTIVITY) : "";
        liveInfo = intent.hasExtra(EXTRA_LIVE_INFO) ? (LiveInfoData) intent.getSerializableExtra(EXTRA_LIVE_INFO) : new LiveInfoData();
        reserveId = intent.hasExtra(EXTRA_RESERVE_ID) ? intent.getStringExtra(EXTRA_RESERVE_ID) : "";
        if ("ConfEnterFragment".equals(fromActivity)) {
            fillDefaultTime();
        } else if ("ArrangeLiveInfoActivity".equals(fromActivity)) {
            liveReserveId = reserveId;
            fillLiveInfo();
        }
        loadTips();
    }

    /**
     * Keeps saveFlag and anonymousFlag as "1" or "0" copies of the two toggle states.
     */
    private void bindListeners() {
        saveToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                if (checked) {
                    saveToggle.setChecked(true);
                    saveFlag = "1";
                } else {
                    saveToggle.setChecked(false);
                    saveFlag = "0";
                }
            }
        });
        anonymousToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                anonymousFlag = checked ? "1" : "0";
            }
        });
    }

    /**
     * 输入信息初步检查
     */
    private boolean validateInput() {
        // Title and intro are required, and each missing one shows its own toast. An empty anchor
        // is not an error: the stored nickname replaces the empty value that readInputs took.
        if (TextUtils.isEmpty(titleInput.getText().toString())) {
            toastToMessage(R.string.live_title_msg);
            return false;
        }
        if (TextUtils.isEmpty(introInput.getText().toString())) {
            toastToMessage(R.string.live_intro_msg);
            return false;
        }
        if (TextUtils.isEmpty(anchorInput.getText().toString())) {
            String[] nickNameArray = nickNameHelper.find(StringUtil.normalizePhone(AccountData.getInstance().getBindphonenumber()));
            String nickName = nickNameArray[0];
            anchor = nickName;
        }
        return true;
    }

    /**
     * Fetches tips for the "videolive_reserve" case on a worker thread. Only a successful result
     * whose data is a List is posted, so a failure leaves the tips view as it was.
     */
    private void loadTips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult ar = new PlatformApi(MyApplication.getInstance()).fetchTipsByCase("videolive_reserve");
                if (ar != null && ar.isSuccess() && ar.getData() instanceof List) {
                    if (handler != null) {
                        Message m = handler.obtainMessage();
                        m.what = MSG_LOAD_TIPS;
                        m.obj = ar;
                        handler.sendMessage(m);
                    }
                }
            }
        }).start();
    }

    /**
     * Used for an edit whose circle label is still the placeholder text. It fetches the group list
     * so the handler can pick the live group id and then call submitModify.
     */
    private void loadGroups() {
        showProgressDialog(R.string.commit_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult ar = new ApiUrls(MyApplication.getInstance()).fetchGroups();
                if (ar != null) {
                    Message m = handler.obtainMessage();
                    m.what = MSG_LOAD_GROUPS;
                    m.obj = ar;
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    /**
     * The circle menu reports only a name, so the group id is reset to empty. A request sent after
     * this pick carries an empty id unless a later broadcast sets one.
     */
    @Override
    public void onSelect(String groupName) {
        circleText.setText(groupName);
        this.groupName = groupName;
        groupIdValue = "";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.tv_arrange_live) { // 确定(预约直播)
            // Confirm path: the agreement is saved, the inputs are read, then checked. New
            // reservations go straight to commitReserve. Edits with the placeholder circle label
            // first load groups to find the live group id, and other edits submit with the current
            // groupIdValue. Any other caller sends nothing.
            if (agreed) {
                saveAgreement();
                readInputs();
                if (validateInput()) {
                    if ("ConfEnterFragment".equals(fromActivity)) {
                        commitReserve();
                    } else if ("ArrangeLiveInfoActivity".equals(fromActivity)) {
                        if (getResources().getString(R.string.select_personal_circle).equals(groupName)) {
                            loadGroups();
                        } else {
                            submitModify();
                        }
                    }
                }
            } else {
                toastToMessage(R.string.app_live_agreement);
            }
        } else if (id == R.id.iv_live_agreement) {
            // Flips agreed and restyles the confirm button to match. The new value reaches
            // preferences only on a later confirm made while agreed.
            if (agreed) {
                agreementIcon.setSelected(false);
                agreed = false;
                reserveButton.setBackground(getResources().getDrawable(R.drawable.bg_arrange_live_button_gray));
                reserveButton.setTextColor(getResources().getColor(R.color.black));
            } else {
                agreementIcon.setSelected(true);
                agreed = true;
                reserveButton.setBackground(getResources().getDrawable(R.drawable.bg_arrange_live_button));
                reserveButton.setTextColor(getResources().getColor(R.color.white));
            }
        } else if (id == R.id.ly_live_start) {
            // pickType 0 edits the start fields and 1 edits the end fields. The picker opens at
            // the value currently shown.
            showDateTimePicker(this, startDateText, startTimeText, 0);
        } else if (id == R.id.ly_live_end) {
            showDateTimePicker(this, endDateText, endTimeText, 1);
        } else if (id == R.id.tv_live_agreement) {
            AgreementHelper.getInstance().showAgreement();
        } else if (id == R.id.select_live_circle) {
            groupPresenter.showCircleMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call order matters: preferences are loaded before initView reads them, and the views
        // exist before parseIntent fills them. The receiver registered here is removed in
        // onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_living);
        nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        groupPresenter = new ConfRecordStore(this);
        groupPresenter.setCircleSelectListener(this);
        registerSelectReceiver();
        initView();
        parseIntent();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private RecyclerView getTipsView() {
        return tipsView;
    }

    private List getTips() {
        return tips;
    }

    private ArrangeLivingTipsAdapter getTipsAdapter() {
        return tipsAdapter;
    }

    private String getStartDateTime() {
        return startDateTime;
    }

    private String getEndDateTime() {
        return endDateTime;
    }

    /**
     * Writes the pick back zero-padded, so hour 9 and minute 5 give "09:05", then colours the
     * edited fields. A start earlier than now turns red, and an end turns red unless it is
     * strictly after the start shown on screen.
     */
    public void showDateTimePicker(final Activity context, final TextView dateText, final TextView timeText, final int pickType) {
        String defaultText; // 默认弹出原本的时间
        if (pickType == 0) {
            defaultText = startDateText.getText().toString() + " " + startTimeText.getText().toString();
        } else {
            defaultText = endDateText.getText().toString() + " " + endTimeText.getText().toString();
        }
        DateTimePicker picker = new DateTimePicker(this, defaultText);
        picker.show();
        picker.setOnDateTimeSelectedListener(new DateTimePicker.OnDateTimeSelectedListener() {
            @Override
            public void onDateSelected(String selectedDateTimeText) {
                // A null pick leaves the text unchanged, but the colour check below still runs on
                // the existing text.
                if (selectedDateTimeText != null) {
                    String date = selectedDateTimeText.split(" ")[0];
                    dateText.setText(date);
                    String time = selectedDateTimeText.split(" ")[1];
                    int hour = Integer.parseInt(time.split(":")[0]);
                    int minute = Integer.parseInt(time.split(":")[1]);
                    String hourStr = (hour < 10 ? "0" + hour : hour + "");
                    String minuteStr = minute < 10 ? "0" + minute : minute + "";
                    timeText.setText(hourStr + ":" + minuteStr);
                }
                if (pickType == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // The start is compared with the current time, and equal or later shows
                        // black. A parse failure prints the trace and leaves the colours as they
                        // were.
                        setStartDateTime(dateText.getText().toString() + " " + timeText.getText().toString());
                        Date nowDate = new Date(System.currentTimeMillis());
                        Date startDate = sdf.parse(getStartDateTime());
                        if (nowDate.compareTo(startDate) <= 0) {
                            dateText.setTextColor(context.getResources().getColor(R.color.black));
                            timeText.setTextColor(context.getResources().getColor(R.color.black));
                        } else {
                            dateText.setTextColor(context.getResources().getColor(R.color.red));
                            timeText.setTextColor(context.getResources().getColor(R.color.red));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (pickType == 1) {
                    // The end is checked against the start fields on screen. An end of 10:00 with
                    // a start of 10:00 compares as 0 and turns red.
                    setStartDateTime(startDateText.getText().toString() + " " + startTimeText.getText().toString());
                    setEndDateTime(dateText.getText().toString() + " " + timeText.getText().toString());
                    if (compareDateTime("yyyy-MM-dd HH:mm", getStartDateTime(), getEndDateTime()) < 0) {
                        dateText.setTextColor(context.getResources().getColor(R.color.black));
                        timeText.setTextColor(context.getResources().getColor(R.color.black));
                    } else {
                        dateText.setTextColor(context.getResources().getColor(R.color.red));
                        timeText.setTextColor(context.getResources().getColor(R.color.red));
                    }
                }
            }
        });
    }

    /**
     * Stores the text and returns it unchanged.
     */
    private String setStartDateTime(String dateTime) {
        startDateTime = dateTime;
        return startDateTime;
    }

    private String setEndDateTime(String dateTime) {
        endDateTime = dateTime;
        return endDateTime;
    }

    /**
     * Parses both texts with the given pattern and returns Date.compareTo, which is negative when
     * the start is earlier. It returns 0 when either string fails to parse, which the end check
     * treats as red.
     */
    private int compareDateTime(String patten, String startTime, String endTime) {
        int result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(patten);
            Date start = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            result = start.compareTo(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * format minute
     */
    private String formatMinute(int minute) {
        // Maps a minute to a quarter label: 1–15 gives "15", 16–30 gives "30", 31–45 gives "45",
        // and 0 or 46–59 gives "00". Values outside 0–59 give an empty string.
        String minutestr = "";
        if (minute <= 15 && minute > 0) {
            minutestr = "15";
        } else if (minute > 15 && minute <= 30) {
            minutestr = "30";
        } else if (minute > 30 && minute <= 45) {
            minutestr = "45";
        } else if ((minute > 45 && minute < 60) || minute == 0) {
            minutestr = "00";
        }
        return minutestr;
    }
}
