/*
 * Shows the account's reserved conferences and lives in a list, under a header where the user
 * enters a conference by number, starts the account's own conference, arranges conferences or
 * lives, and invites to or edits today's reservation. onCreateView builds the views and starts
 * background requests for the account's conference id and for the list. Each request posts its
 * ApiResult to ConfHandler, which runs on the handler's looper, fills confEnterList and the static
 * confId and confPass, and updates the adapter and the empty view. Past entries from
 * ConfRecordStore feed the drop-down popup and the input hint, and a RECORD_ACTION local broadcast
 * reloads them. Four application listeners and the broadcast receiver reload on change, and all of
 * them are registered in onCreateView and removed in onDestroyView.
 */
package com.ralreno.oncon.app.conf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lwkandroid.rtpermission.RTPermission;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.CalendarPermissionCallback;
import unnamed.CallStatusFormatter;
import unnamed.ClickGuard;
import unnamed.ConfEnterAdapter;
import unnamed.ConfInfo;
import unnamed.ConfJoinHelper;
import unnamed.ConfRecordAdapter;
import unnamed.ConfRecordStore;

public class ConfEnterFragment extends BaseFragment {
    public static final String LOG_TAG = "ConfEnterFragment: ";

    public static final String FROM_KEY = "from";
    /**
     * Static, so every instance of this fragment shares the account conference id and pass.
     * ensureConfId and MSG_LOAD_CONF_ID write them, and the start, invite and edit buttons read
     * confPass through findConfByPass.
     */
    public static String confId = "";
    public static String confPass = "";
    public ConfJoinHelper confHelper;

    /**
     * This same list object is passed to ConfEnterAdapter in initViews. ConfHandler clears and
     * refills it in place and then calls notifyDataSetChanged, so it must never be replaced with a
     * new list.
     */
    public List<ConfEnterData> confEnterList = new ArrayList<ConfEnterData>();

    /**
     * Values for Message.what that tell ConfHandler which reply it holds. A list reply is read
     * from a JSONArray, and a conference-id reply from a JSONObject.
     */
    public static final int MSG_LOAD_LIST = 1;
    public static final int MSG_LOAD_CONF_ID = 2;

    public ImageView emptyView;
    public ListView confListView;
    public SwipeRefreshLayout refreshLayout;
    public TextView confIdText;

    public EditText searchInput;
    public ListView recordListView;
    public ImageView clearButton;
    public ImageView dropDownButton;
    public TextView enterButton;
    public View recordPopupView;
    public TextView clearRecordButton;
    public PopupWindow recordPopup;

    /**
     * 开始会议、开始直播布局
     */
    public LinearLayout startConfLayout;
    public LinearLayout startLivingLayout;
    public LinearLayout arrangeConfLayout;

    /**
     * start、invite、edit
     */
    public TextView startButton;
    public TextView inviteButton;
    public TextView editButton;
    /**
     * Set in registerRecordReceiver and unregistered in onDestroyView with the same instance, so
     * the field must not be reassigned in between.
     */
    public ConfRecordReceiver recordReceiver;
    public LocalBroadcastManager localBroadcastManager;
    public static final String RECORD_ACTION = "conf.ConfEnterFragment.ConfRecordReceiver";
    /**
     * Replaced, not filled in place, by each loadConfRecords call. The adapter gets the new list
     * through setData, and the record popup's click handler indexes this field.
     */
    public List<ConfInfo> recordList = new ArrayList<>();
    public ConfRecordStore confStore;
    public ConfRecordAdapter recordAdapter;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment. The worker threads below post to it, so their results reach the
     * views on that thread.
     */
    public ConfHandler handler = new ConfHandler(this);

    /**
     * Read from the FROM_KEY argument in initViews. "ConfEnterActivity" hides the title view, and
     * any other value, including null, shows it.
     */
    public String fromSource;

    public CustomWebTitleView titleView;
    public ConfEnterAdapter confAdapter;
    public ArrangeMeetingActivity.ConfListUpdateListener meetingListener;
    public ConfInfoActivity.ConfDeleteListener confDeleteListener;
    public ArrangeLivingActivity.LiveListListener livingListener;
    public ArrangeLiveInfoActivity.LiveDeleteListener liveDeleteListener;

    /**
     * Looked up by id in initViews and null-checked before use, so a layout without that view
     * still works.
     */
    public View noEnterAccountPrompt;

    /**
     * The source goes into the argument bundle rather than a field, so initViews can read it back
     * whenever the view is rebuilt.
     */
    public static ConfEnterFragment newInstance(String fromSource) {
        ConfEnterFragment fragment = new ConfEnterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FROM_KEY, fromSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * AppConfig.useReserveId picks the endpoint, and each endpoint's reply is parsed with a different
     * field set in ConfHandler. A null result posts no message; a non-null one, success or not,
     * turns off the refresh indicator in the handler.
     */
    private void loadConfList() {

        if (AppConfig.useReserveId) {
            // Each call starts a new thread. Handling a reply replaces the whole list, so the list
            // shows whichever reply was handled last.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiUrls apiUrls = new ApiUrls(MyApplication.getInstance());
                    ApiResult obj = apiUrls.getReserveList(
                            "",
                            "");
                    if (obj != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOAD_LIST;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiUrls apiUrls = new ApiUrls(MyApplication.getInstance());
                    ApiResult obj = apiUrls.getConfList(
                            "",
                            "");
                    if (obj != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOAD_LIST;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * When AccountData already holds a conference id, it is copied into the static fields at once
     * and the formatted pass is shown. Otherwise the account is fetched in the background, and
     * MSG_LOAD_CONF_ID stores both values in AccountData and the statics. Because it writes
     * confIdText, it must run after initViews.
     */
    private void ensureConfId() {
        if (TextUtils.isEmpty(AccountData.getInstance().getConfId())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiUrls apiUrls = new ApiUrls(MyApplication.getInstance());
                    ApiResult obj = apiUrls.getConfAccount();
                    if (obj != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOAD_CONF_ID;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        } else {
            confId = AccountData.getInstance().getConfId();
            confPass = AccountData.getInstance().getConfPass();
            confIdText.setText(CallStatusFormatter.formatNumber(confPass));
        }
    }

    /**
     * Each of the four listeners reloads the list when another screen reports that a conference or
     * live was added, changed or deleted. The key strings and instances must match the
     * removeListener calls in onDestroyView, or the callbacks keep running after the view is gone.
     */
    private void registerListeners() {
        meetingListener = new ArrangeMeetingActivity.ConfListUpdateListener() {

            @Override
            public void onUpdate() {
                refreshConfList(ConfEnterFragment.this);
            }
        };
        MyApplication.getInstance().addListener("CONF_LIST_UPDATE", meetingListener);

        confDeleteListener = new ConfInfoActivity.ConfDeleteListener() {

            @Override
            public void onUpdate() {
                refreshConfList(ConfEnterFragment.this);
            }
        };
        MyApplication.getInstance().addListener("CONF_LIST_DEL_UPDATE", confDeleteListener);

        livingListener = new ArrangeLivingActivity.LiveListListener() {

            @Override
            public void onLiveListChanged() {
                refreshConfList(ConfEnterFragment.this);
            }
        };
        MyApplication.getInstance().addListener("LIVE_LIST_UPDATE", livingListener);

        liveDeleteListener = new ArrangeLiveInfoActivity.LiveDeleteListener() {

            @Override
            public void onUpdate() {
                refreshConfList(ConfEnterFragment.this);
            }
        };
        MyApplication.getInstance().addListener("LIVE_LIST_DEL_UPDATE", liveDeleteListener);
    }

    /**
     * Paired with the unregister in onDestroyView. A RECORD_ACTION broadcast reloads the stored entry
     * records.
     */
    private void registerRecordReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECORD_ACTION);
        recordReceiver = new ConfRecordReceiver();
        localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
    }

    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
    }

    @Override
    public void onBarClicked() {
        super.onBarClicked();

        if (refreshLayout != null) {
            loadConfList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView()");

        // Created before initViews because initViews passes it to ConfEnterAdapter, and the start
        // and enter actions use it too.
        confHelper = new ConfJoinHelper(getContext());

        View view = inflater.inflate(R.layout.fragment_conf_enter, container,
                false);

        registerRecordReceiver();

        // Must precede ensureConfId and bindListeners, because they write to and attach listeners
        // on the views this assigns.
        initViews(view);

        ensureConfId();
        loadConfList();
        bindListeners();
        registerListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView, so a rebuilt view registers fresh
        // instances without leaving the old ones attached.
        localBroadcastManager.unregisterReceiver(recordReceiver);
        MyApplication.getInstance().removeListener("CONF_LIST_UPDATE", meetingListener);
        MyApplication.getInstance().removeListener("CONF_LIST_DEL_UPDATE", confDeleteListener);
        MyApplication.getInstance().removeListener("LIVE_LIST_UPDATE", livingListener);
        MyApplication.getInstance().removeListener("LIVE_LIST_DEL_UPDATE", liveDeleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        showNoEnterAccountPromptView();
    }

    @Override
    public void showNoEnterAccountPromptView() {
        if (canDealByUserRole()) {
            if (noEnterAccountPrompt != null) {
                noEnterAccountPrompt.setVisibility(View.GONE);
            }
            refreshLayout.setEnabled(true);
            confListView.setEnabled(true);
            startConfLayout.setEnabled(true);
            arrangeConfLayout.setEnabled(true);
            startLivingLayout.setEnabled(true);
            startButton.setEnabled(true);
            inviteButton.setEnabled(true);
            editButton.setEnabled(true);
        } else {
            if (noEnterAccountPrompt != null) {
                noEnterAccountPrompt.setVisibility(View.VISIBLE);
            }
            refreshLayout.setEnabled(false);
            confListView.setEnabled(false);
            startConfLayout.setEnabled(false);
            arrangeConfLayout.setEnabled(false);
            startLivingLayout.setEnabled(false);
            startButton.setEnabled(false);
            inviteButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }

    public void bindListeners() {
        // Clearing the text fires afterTextChanged, which hides the clear button again.
        clearButton.setOnClickListener(v -> searchInput.setText(""));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the input holds text, whatever changed it.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        dropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordPopup is assigned in a posted runnable in initViews, after the header has
                // been laid out.
                if (recordPopup.isShowing()) {
                    recordPopup.dismiss();
                } else {
                    recordPopup.showAsDropDown(searchInput);
                }

            }
        });

        clearRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record store is a preferences file named after the bound phone number.
                // Clearing the whole file drops every saved entry, and commit writes it before the
                // popup closes.
                SharedPreferences.Editor editor = getContext().getSharedPreferences(AccountData.getInstance().getBindphonenumber(),
                        Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                recordPopup.dismiss();
                dropDownButton.setVisibility(View.GONE);
                searchInput.setText("");
                // Putting back the default hint tells the enter button that no saved number is
                // offered as a fallback.
                searchInput.setHint(getString(R.string.app_conf_enter_no));
            }
        });

        enterButton.setOnClickListener(v -> {
            //防止快速点击
            String typedNumber = searchInput.getText().toString().replaceAll(" ", "");
            if (ClickGuard.isFastClick()) {
                return;
            }
            // With an empty input, the hint acts as the default number when it holds the latest
            // record's pass. If it is still the default prompt text, a toast asks for a number
            // instead.
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                if (searchInput.getHint().toString().equals(getResources().getString(R.string.app_conf_enter_no))
                ) {
                    toastToMessage(getString(R.string.please_enter) + getString(R.string.app_conf_no));
                    return;
                } else {
                    typedNumber = searchInput.getHint().toString().replaceAll(" ", "");
                }
            }

            // The number reaches the join flow as an extra on the host activity's intent, so it
            // must be set before enterConf runs.
            getActivity().getIntent().putExtra("video_conf_confPass", typedNumber);
            CallStatusFormatter.enterConf(getActivity(), confHelper, "5");
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes through the same path as the initial load. The handler stops the spinner
                // when a reply comes back.
                refreshConfList(ConfEnterFragment.this);
            }
        });

        confListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without this check, scrolling would switch refresh back on while
                // showNoEnterAccountPromptView has turned it off.
                if (!confListView.isEnabled()) {
                    return;
                }
                if (confListView.getChildCount() > 0) {
                    // Position 0 is the header view, so pull-to-refresh is allowed only when the
                    // header's top edge is flush with the list top. Anywhere else, a downward drag
                    // scrolls the list.
                    boolean firstItemVisible = confListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = confListView.getChildAt(0).getTop() == 0;
                    boolean enable = firstItemVisible && topOfFirstItemVisible;
                    getRefreshLayout(ConfEnterFragment.this).setEnabled(enable);
                }
            }
        });

        this.confListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!confListView.isEnabled()) {
                    return;
                }
                // With AppConfig.useReserveId, reserveType "1" opens conference details and "2" opens live
                // details, both keyed by reserveId. Any other type does nothing. Without it,
                // details are keyed by reservationid.
                if (AppConfig.useReserveId) {
                    // The header takes list position 0 and is added as not selectable, so position
                    // - 1 maps a clicked row to its index in confEnterList. For example, the first
                    // reservation row is position 1, which is index 0.
                    if (getConfEnterList(ConfEnterFragment.this).get(position - 1).getReserveType().equals("1")) {
                        Intent detailIntent = new Intent(getContext(), ConfInfoActivity.class);
                        detailIntent.putExtra("reserveId", getConfEnterList(ConfEnterFragment.this).get(position - 1).getReserveId());
                        getContext().startActivity(detailIntent);
                    } else if (getConfEnterList(ConfEnterFragment.this).get(position - 1).getReserveType().equals("2")) {
                        Intent liveInfo = new Intent(getContext(), ArrangeLiveInfoActivity.class);
                        liveInfo.putExtra("reserveId", getConfEnterList(ConfEnterFragment.this).get(position - 1).getReserveId());
                        getContext().startActivity(liveInfo);
                    }
                } else {
                    Intent detailIntent = new Intent(getContext(), ConfInfoActivity.class);
                    detailIntent.putExtra("reservationid", getConfEnterList(ConfEnterFragment.this).get(position - 1).getReservationid());
                    getContext().startActivity(detailIntent);
                }
            }
        });

        startConfLayout.setOnClickListener(v -> {
            // With no conference id yet, the user is told and a fetch is started. The user must
            // tap again once the id has arrived.
            if (TextUtils.isEmpty(AccountData.getInstance().getConfId())) {
                toastToMessage(getResources().getString(R.string.quick_meeting_message));
                ensureConfId();
            } else {
                confHelper.startConf(AccountData.getInstance().getConfId(), true, "3");
            }
        });

        arrangeConfLayout.setOnClickListener(v -> {
            //动态获取日历读写权限
            new RTPermission.Builder()
                    .permissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                    .start(MyApplication.getInstance(), new CalendarPermissionCallback(this));

        });

        startLivingLayout.setOnClickListener(v -> {
            // Arranging a live is only available when AppConfig.useReserveId is set.
            if (AppConfig.useReserveId) {
                //跳转到安排直播界面
                Intent liveIntent = new Intent(getContext(), ArrangeLivingActivity.class);
                liveIntent.putExtra("fromActivity", "ConfEnterFragment");
                startActivity(liveIntent);
            } else {
                toastToMessage(R.string.underdevelopment);
            }
        });

        startButton.setOnClickListener(v -> {
            // findConfByPass only finds a reserved conference with the account's pass that starts
            // today. Without one, the account conference is started directly when its id is known;
            // an empty id is requested first, as with a reserved one.
            ConfEnterData confEnterData = findConfByPass(confPass);
            // With no id, both branches lead to the toast and the fetch in the else part. With an
            // id, both start the same conference, so a found reservation changes nothing here.
            if (confEnterData == null && !TextUtils.isEmpty(AccountData.getInstance().getConfId())) {
                confHelper.startConf(AccountData.getInstance().getConfId(), true, "3");
            } else {
                if (TextUtils.isEmpty(AccountData.getInstance().getConfId())) {
                    toastToMessage(getResources().getString(R.string.start_meeting_message));
                    ensureConfId();
                } else {
                    confHelper.startConf(AccountData.getInstance().getConfId(), true, "3");
                }
            }
        });

        inviteButton.setOnClickListener(v -> {
            // Invite needs a reservation with the account's pass that starts today. The match is
            // handed to confStore before shareReservation runs.
            ConfEnterData confEnterData = findConfByPass(confPass);
            if (confEnterData == null) {
                toastToMessage(getResources().getString(R.string.not_find_conf));
            } else {
                confStore.setEnterData(confEnterData);
                confStore.shareReservation();
            }
        });

        editButton.setOnClickListener(v -> {
            ConfEnterData confEnterData = findConfByPass(confPass);
            if (confEnterData == null) {
                toastToMessage(getResources().getString(R.string.not_find_conf));
            } else {
                // The id comes from the field that matches the active list format, but it is
                // always sent under the "reservationid" extra, with ActivityFlag "1".
                String reservationid = AppConfig.useReserveId ? confEnterData.getReserveId() : confEnterData.getReservationid();
                Intent intent = new Intent(getContext(), ArrangeMeetingActivity.class);
                intent.putExtra("fromActivity", "ConfEnterFragment");
                intent.putExtra("ActivityFlag", "1");
                intent.putExtra("reservationid", reservationid);
                startActivity(intent);
            }
        });

        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Fills the input with the chosen record's formatted pass, which the enter button
                // later uses with its spaces stripped.
                searchInput.setText(CallStatusFormatter.formatNumber(recordList.get(position).confPass));
                clearButton.setVisibility(View.VISIBLE);
                recordPopup.dismiss();
            }
        });
    }

    public void initViews(View view) {

        emptyView = (ImageView) view.findViewById(R.id.iv_empty);
        confListView = ((ListView) view.findViewById(R.id.listView));
        titleView = ((CustomWebTitleView) view.findViewById(R.id.conf_title));
        refreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.refreshL));

        // The header scrolls with the list as its first row. It holds the number input, the
        // buttons and the conference-pass label, which is why most views are looked up in it
        // rather than in the root view.
        RelativeLayout header = ((RelativeLayout) View.inflate(getContext(), R.layout.fragment_conf_enter_header, null));
        confAdapter = new ConfEnterAdapter(getActivity(), confHelper, confEnterList);
        confListView.addHeaderView(header, null, false);
        confListView.setAdapter(confAdapter);
        confIdText = (TextView) header.findViewById(R.id.tv_conf_id);
        clearButton = (ImageView) header.findViewById(R.id.cancel);
        searchInput = (EditText) header.findViewById(R.id.name);
        enterButton = (TextView) header.findViewById(R.id.enter);
        dropDownButton = (ImageView) header.findViewById(R.id.down);

        recordPopupView = LayoutInflater.from(getContext()).inflate(R.layout.conf_record_list, null);
        recordListView = (ListView) recordPopupView.findViewById(R.id.lv_conf_record_list);
        clearRecordButton = (TextView) recordPopupView.findViewById(R.id.tv_clear_record);

        // Posted so that searchInput has been measured when the popup takes its width, and the
        // drop-down then lines up with the input. Until this runs, recordPopup is null.
        header.post(new Runnable() {
            @Override
            public void run() {
                recordPopup = new PopupWindow(recordPopupView, searchInput.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                recordPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        startConfLayout = (LinearLayout) header.findViewById(R.id.ly_startConf);
        arrangeConfLayout = (LinearLayout) header.findViewById(R.id.ly_arrangeConf);
        startLivingLayout = (LinearLayout) header.findViewById(R.id.ly_startLiving);
        startButton = (TextView) header.findViewById(R.id.tv_start);
        inviteButton = (TextView) header.findViewById(R.id.tv_invite);
        editButton = (TextView) header.findViewById(R.id.tv_edit);

        confStore = new ConfRecordStore(getActivity());

        // Index 0 supplies the hint, and the enter button falls back to it when the input is
        // empty. With no records, the drop-down arrow is hidden and the hint stays as the layout
        // sets it.
        recordList = confStore.loadConfRecords(getContext());
        if (recordList != null && recordList.size() > 0) {
            searchInput.setHint(CallStatusFormatter.formatNumber(recordList.get(0).confPass));
            dropDownButton.setVisibility(View.VISIBLE);
        } else {
            dropDownButton.setVisibility(View.GONE);
        }

        recordAdapter = new ConfRecordAdapter(getContext());
        recordListView.setAdapter(recordAdapter);
        recordAdapter.setData(recordList);

        if (getArguments() != null) {
            fromSource = getArguments().getString(FROM_KEY);
        }

        if ("ConfEnterActivity".equals(fromSource)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        noEnterAccountPrompt = view.findViewById(R.id.noEnterAccountPromptV);
    }

    /**
     * Returns the first entry whose pass equals confPass and whose start day is today, or null.
     * Today is rebuilt as year-month-day text, with the zero-based Calendar month plus one, so
     * month index 4 becomes "5". SimpleDateFormat.parse reads only the leading yyyy-MM-dd of
     * startTime and ignores any time after it. A ParseException leaves a date null, and that entry
     * cannot match.
     */
    private ConfEnterData findConfByPass(String confPass) {
        ConfEnterData confEnterData = null;
        // With an empty list the loop is skipped and null is returned, which the callers treat as
        // no reservation today.
        if (confEnterList.size() != 0) {
            for (ConfEnterData confData : confEnterList) {
                if (confData.getConfPass().equals(confPass)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date dt1 = null;
                    Date dt2 = null;
                    final Calendar c = Calendar.getInstance(Locale.CHINA);
                    try {
                        dt1 = format.parse(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
                        dt2 = format.parse(confData.getStartTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (dt1 != null && dt2 != null && dt1.compareTo(dt2) == 0) {
                        confEnterData = confData;
                        break;
                    }
                }
            }
        }

        return confEnterData;
    }

    /**
     * Runs for RECORD_ACTION broadcasts. It reloads saved entries and puts the newest pass into
     * the hint.
     */
    public class ConfRecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            recordList = confStore.loadConfRecords(getContext());
            if (recordList != null && recordList.size() > 0) {
                searchInput.setHint(CallStatusFormatter.formatNumber(recordList.get(0).confPass));
                // The text is cleared so the new hint is visible and becomes the enter button's
                // fallback. In the empty branch the text and hint are left as they are.
                searchInput.setText("");
                dropDownButton.setVisibility(View.VISIBLE);
            } else {
                dropDownButton.setVisibility(View.GONE);
            }
            recordAdapter.setData(recordList);
        }
    }

    /**
     * Handles both background replies on the handler's looper. It reaches views through the outer
     * instance and uses fragmentRef only for hideProgressDialog.
     */
    public class ConfHandler extends Handler {

        public WeakReference<ConfEnterFragment> fragmentRef;

        public ConfHandler(ConfEnterFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each thread posts only non-null results, so obj is set for both message codes.
            ApiResult obj = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_LOAD_LIST:
                    getRefreshLayout(ConfEnterFragment.this).setRefreshing(false);
                    if (obj.isSuccess()) {
                        // The list data is cast to a JSONArray. In both formats every field except
                        // liveAnonymousWatch is read with getString, which throws when a key is
                        // missing.
                        JSONArray jsonArray = (JSONArray) obj.getData();
                        if (AppConfig.useReserveId) {
                            try {
                                // The list is cleared before parsing. A JSONException part way
                                // through keeps the entries parsed so far, unsorted, and skips the
                                // empty-view update; the adapter is still told of the change.
                                getConfEnterList(ConfEnterFragment.this).clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ConfEnterData confEnterData = new ConfEnterData();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    confEnterData.setReserveId(jsonObject.getString("reserveId"));
                                    confEnterData.setReserveType(jsonObject.getString("reserveType"));
                                    confEnterData.setName(jsonObject.getString("name"));
                                    confEnterData.setStartTime(jsonObject.getString("startTime"));
                                    confEnterData.setEndTime(jsonObject.getString("endTime"));
                                    confEnterData.setLiveAnchor(jsonObject.getString("liveAnchor"));
                                    confEnterData.setLiveIntro(jsonObject.getString("liveIntro"));
                                    confEnterData.setLiveSaved(jsonObject.getString("liveSaved"));
                                    // The only optional field. When it is absent it becomes an
                                    // empty string instead of ending the parse.
                                    confEnterData.liveAnonymousWatch = jsonObject.has("liveAnonymousWatch") ? jsonObject.getString("liveAnonymousWatch") : "";
                                    confEnterData.setLiveReserveState(jsonObject.getString("liveReserveState"));
                                    confEnterData.setLiveId(jsonObject.getString("liveId"));
                                    confEnterData.setGroupId(jsonObject.getString("groupId"));
                                    confEnterData.setConfId(jsonObject.getString("confId"));
                                    confEnterData.setConfPass(jsonObject.getString("confPass"));
                                    confEnterData.setConfRepeatType(jsonObject.getString("confRepeatType"));
                                    getConfEnterList(ConfEnterFragment.this).add(confEnterData);
                                }
                                // Sorted by ConfEnterData's natural order before the adapter is
                                // told of the change, so rows appear in that order.
                                Collections.sort(getConfEnterList(ConfEnterFragment.this));
                                getConfAdapter(ConfEnterFragment.this).notifyDataSetChanged();
                                if(getConfEnterList(ConfEnterFragment.this).size() == 0) {
                                    getEmptyView(ConfEnterFragment.this).setVisibility(View.VISIBLE);
                                } else {
                                    getEmptyView(ConfEnterFragment.this).setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getConfAdapter(ConfEnterFragment.this).notifyDataSetChanged();
                            }
                        } else {
                            try {
                                // Same flow as the reserve branch, but with the older field set:
                                // reservationid, confName, optUser and repeatType.
                                getConfEnterList(ConfEnterFragment.this).clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ConfEnterData confEnterData = new ConfEnterData();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    confEnterData.setReservationid(jsonObject.getString("reservationid"));
                                    confEnterData.setConfId(jsonObject.getString("confId"));
                                    confEnterData.setConfName(jsonObject.getString("confName"));
                                    confEnterData.setConfPass(jsonObject.getString("confPass"));
                                    confEnterData.setStartTime(jsonObject.getString("startTime"));
                                    confEnterData.setEndTime(jsonObject.getString("endTime"));
                                    confEnterData.setOptUser(jsonObject.getString("optUser"));
                                    confEnterData.setRepeatType(jsonObject.getString("repeatType"));
                                    getConfEnterList(ConfEnterFragment.this).add(confEnterData);
                                }
                                Collections.sort(getConfEnterList(ConfEnterFragment.this));
                                getConfAdapter(ConfEnterFragment.this).notifyDataSetChanged();
                                if(getConfEnterList(ConfEnterFragment.this).size() == 0) {
                                    getEmptyView(ConfEnterFragment.this).setVisibility(View.VISIBLE);
                                } else {
                                    getEmptyView(ConfEnterFragment.this).setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getConfAdapter(ConfEnterFragment.this).notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A failed reply shows the server's message when it has one, and otherwise
                        // a fixed fallback string.
                        if (TextUtils.isEmpty(obj.getMessage())) {
                            toastToMessage(R.string.conf_list_message);
                        } else {
                            toastToMessage(obj.getMessage());
                        }
                    }
                    break;
                case MSG_LOAD_CONF_ID:

                    // Hidden before the success check, so a progress dialog ends whether or not
                    // the request worked.
                    fragmentRef.get().hideProgressDialog();
                    JSONObject account = (JSONObject) obj.getData();
                    if (obj.isSuccess()) {
                        try {
                            // The reply names the id key "confid" in lower case, unlike
                            // "confPass". Both values are set in the statics first and then copied
                            // to AccountData, so later ensureConfId calls skip the request.
                            setConfId(account.getString("confid"));
                            setConfPass(account.getString("confPass"));
                            AccountData.getInstance().setConfId(getConfId());
                            AccountData.getInstance().setConfPass(getConfPass());
                            getConfIdText(ConfEnterFragment.this).setText(CallStatusFormatter.formatNumber(getConfPass()));
                            // Refreshed because the adapter shares confHelper and the account
                            // data, which may change how rows are drawn.
                            getConfAdapter(ConfEnterFragment.this).notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (TextUtils.isEmpty(obj.getMessage())) {
                            toastToMessage(R.string.conf_user_info_fail);
                        } else {
                            toastToMessage(obj.getMessage());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static accessors that take the fragment explicitly. Listeners and ConfHandler use them to
     * reach the list, adapter and views of a given instance.
     */
    public static SwipeRefreshLayout getRefreshLayout(ConfEnterFragment fragment) {
        return fragment.refreshLayout;
    }

    public static List<ConfEnterData> getConfEnterList(ConfEnterFragment fragment) {
        return fragment.confEnterList;
    }

    public static ConfEnterAdapter getConfAdapter(ConfEnterFragment fragment) {
        return fragment.confAdapter;
    }

    public static ImageView getEmptyView(ConfEnterFragment fragment) {
        return fragment.emptyView;
    }

    public static TextView getConfIdText(ConfEnterFragment fragment) {
        return fragment.confIdText;
    }

    public static PopupWindow getRecordPopup(ConfEnterFragment fragment) {
        return fragment.recordPopup;
    }

    public static PopupWindow setRecordPopup(ConfEnterFragment fragment, PopupWindow window) {
        fragment.recordPopup = window;
        return window;
    }

    /**
     * Static entry to the private loadConfList, used by the application listeners, swipe refresh
     * and the list callbacks.
     */
    public static void refreshConfList(ConfEnterFragment fragment) {
        fragment.loadConfList();
    }

    public static ConfHandler getHandler(ConfEnterFragment fragment) {
        return fragment.handler;
    }

    public static String getConfId() {
        return confId;
    }

    /**
     * Writes the static shared by all instances and returns the same value, so a caller can assign
     * and pass it on in one expression.
     */
    public static String setConfId(String id) {
        confId = id;
        return id;
    }

    public static String getConfPass() {
        return confPass;
    }

    public static String setConfPass(String pass) {
        confPass = pass;
        return pass;
    }
}
