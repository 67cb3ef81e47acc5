/*
 * Runs network and data requests off the calling thread, one new thread per request, while showing
 * a shared loading dialog and reporting each outcome to a single ResultCallback. Each public
 * request method wraps one ApiUrls call, or a fresh ContactApi, AccountApi or MessageApi call, in
 * a RequestJob and hands it to execute or executeWithMessage. Those read showDialog and dialogMode
 * at call time, show the dialog, start the thread, pass an ApiResult to the callback and hide the
 * dialog they showed. Cancelling the dialog cancels the shared ApiUrls and notifies the
 * CancelListener, so dialog settings must be made before the request call they should affect.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for cancellation of its own loading dialog; the constructor registers it there, so
 * onCancel runs when the user cancels that dialog.
 */
public class RequestController implements DialogInterface.OnCancelListener {
    /**
     * Used to read string resources for the dialog and to build the per-job API objects.
     */
    public Context context;

    /**
     * Set to MODE_REGISTER or MODE_LOGIN, this picks a loading message in execute and is reset to
     * 0 once a shown request uses it. A request started with showDialog false leaves it in place
     * for the next shown one, and executeWithMessage never reads it.
     */
    public int dialogMode;
    /**
     * Read when a request starts; the dialog shown then is hidden after its job returns. Several
     * request methods set it to false and never restore it.
     */
    public boolean showDialog = true;

    /**
     * One instance shared by every job, created in the constructor with the same context. onCancel
     * cancels through it, and jobs on separate threads may call it at the same time.
     */
    public ApiUrls dataHelper;

    /**
     * One dialog for all requests: whichever shown request finishes first dismisses it, even if
     * another shown request is still running.
     */
    public LoadingDialog loadingDialog;
    /**
     * Receives every reported outcome on the worker thread, not the caller's thread; when it is
     * null, results are dropped.
     */
    public ResultCallback resultCallback;

    /**
     * Optional; onCancel calls it after cancelling dataHelper.
     */
    public CancelListener cancelListener;

    /**
     * Values for dialogMode; 0 means no special message.
     */
    public static final int MODE_REGISTER = 1;
    public static final int MODE_LOGIN = 2;

    /**
     * Builds the shared ApiUrls and dialog and registers this object as the dialog's cancel
     * listener.
     */
    public RequestController(Context context, ResultCallback resultCallback) {
        this.context = context;
        this.resultCallback = resultCallback;
        this.dataHelper = new ApiUrls(context);

        loadingDialog = new LoadingDialog(context, R.style.NormalProgressDialog);
        loadingDialog.setMessage(context.getString(R.string.loading));
        loadingDialog.setOnCancelListener(this);
    }

    /**
     * Decides whether the user can cancel the dialog, and with it whether onCancel can be reached
     * from the dialog.
     */
    public void setCancelable(boolean cancel) {
        loadingDialog.setCancelable(cancel);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * finish is called once per request whose job returns, on that request's own thread.
     */
    public interface ResultCallback {
        void finish(ApiResult apiResult);
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Start request according to preference condition.
     */
    public void startRequestIfEnabled(boolean showDialog, String realUrl) {
        if (AppConfig.requestsEnabled) {
            this.showDialog = showDialog;

            execute(new RequestJob() {
                public ApiResult run() {
                    return dataHelper.fetch(realUrl);
                }
            });
        }
    }

    /**
     * Fetches face-class JSON and parses it into the face database of the current account's
     * username. An empty body gives a null result, which execute reports as status "1". Otherwise
     * the status is "0" and the parsed list is the only object, whatever the parse found.
     */
    public void loadNewFaceClass(final String faceClassBaseUrl) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult ar = null;
                String json = dataHelper.getJson(faceClassBaseUrl);
                if (!StringUtil.isEmpty(json)) {
                    ar = new ApiResult();

                    ArrayList<GifFaceData> lst = FaceHelper.parseFaceJsonAddNewClass(json, FaceHelper.getInstance(AccountData.getInstance().getUsername()).db);

                    ar.setStatus("0");
                    ar.setObjects(new Object[]{lst});
                }

                return ar;
            }
        });
    }

    /**
     * Same flow as loadNewFaceClass, but parses with the given sub-class name into the current
     * account's face database; an empty body ends as status "1" from execute.
     */
    public void loadFaceList(final String baseURL, final String subClassName) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult ar = null;
                String s = dataHelper.getJson(baseURL);
                if (!StringUtil.isEmpty(s)) {
                    ar = new ApiResult();
                    ArrayList<GifFaceData> lst = FaceHelper.parseFaceJsonFromNet(s, FaceHelper.getInstance(AccountData.getInstance().getUsername()).db, subClassName);
                    ar.setStatus("0");
                    ar.setObjects(new Object[]{lst});
                }
                return ar;
            }
        });
    }

    /**
     * Like loadFaceList but resolves one GifFaceData by image name and returns it as the only
     * object with status "0"; an empty body ends as status "1".
     */
    public void loadFaceImage(final String realUrl, final String imageName) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult ar = null;

                String s = dataHelper.getJson(realUrl);
                if (!StringUtil.isEmpty(s)) {
                    ar = new ApiResult();

                    GifFaceData face = FaceHelper.parseFaceJsonFromNetToimage_name(s, FaceHelper.getInstance(AccountData.getInstance().getUsername()).db, imageName);

                    ar.setStatus("0");
                    ar.setObjects(new Object[]{face});
                }

                return ar;
            }
        });
    }

    /**
     * Passes the ApiUrls result through unchanged; a null result reaches the callback as status
     * "1".
     */
    public void requestLookup(final String realUrl) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.lookup(realUrl);
            }
        });
    }

    public void requestTag(final String contactId, final String uri, final String fileDir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.tag(contactId, uri, fileDir);
            }
        });
    }

    public void requestRemove(final String uri, final String contactId) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.remove(uri, contactId);
            }
        });
    }

    /**
     * The params map is read on the worker thread, so changing it after this call can change what
     * is posted.
     */
    public void requestWithParams(final String realUrl, final Map<String, String> params) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.postParams(realUrl, params);
            }
        });
    }

    public void requestWithToken(final String realUrl) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getWithToken(realUrl);
            }
        });
    }

    public void requestWithMode(final String realUrl, final SyncMode mode, final boolean force, final String fileDir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.syncWithMode(realUrl, mode, force, fileDir);
            }
        });
    }

    /**
     * Runs with the contact-sync loading message set, shown only when showDialog is true. The JSON
     * "status" becomes the result status and the whole JSON object is the only result object.
     * Missing JSON, a missing or JSON-null status, or any exception reading it gives "-1".
     */
    public void syncPersonalContacts(final String uri, final String contactId,
                                     final String args, final String baseDir,
                                     final String resource, final ArrayList<PersonalContactData> personalContactList) {
        executeWithMessage(new RequestJob() {
            public ApiResult run() {

                JSONObject jsonObj = dataHelper.syncPersonalContacts(uri, contactId, args, baseDir, resource, personalContactList);
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        }, R.string.sync_contact_sync_doing);
    }

    public void requestRecord(final String realUrl, final String object, final String number,
                              final String time) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.saveRecord(realUrl, object, number, time);
            }
        });
    }

    /**
     * Uses a new ContactApi built with this controller's context instead of the shared dataHelper.
     */
    public void requestInvite(final String realUrl, final String phoneNo) {
        execute(new RequestJob() {
            public ApiResult run() {
                ContactApi contactApi = new ContactApi(context);
                return contactApi.invite(realUrl, phoneNo);
            }
        });
    }

    /**
     * Unlike the sync methods, failure here is reported as status "1", not "-1": for a null
     * response, a missing status or an exception. Callers checking for "-1" will not see avatar
     * failures.
     */
    public void requestAvatar(final String realUrl, final String createKind, final String filename) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult result = new ApiResult();

                JSONObject jsonObj = dataHelper.uploadAvatar(realUrl, createKind, filename);
                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setStatus(jsonObj.getString("status"));
                        result.setObjects(new Object[]{jsonObj});
                    } else {
                        result.setStatus("1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    result.setStatus("1");
                }

                return result;
            }
        });
    }

    /**
     * Plain pass-through to ApiUrls.logout; a null result is reported as "1".
     */
    public void requestLogout() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.logout();
            }
        });
    }

    public void requestCode(final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getCode(baseURL);
            }
        });
    }

    /**
     * The list is passed by reference and read on the worker thread.
     */
    public void requestTopContacts(final ArrayList<TopContactData> top_list, final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.uploadTopContacts(top_list, baseURL);
            }
        });
    }

    public void requestProfile() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getProfile();
            }
        });
    }

    public void requestSettings() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getSettings();
            }
        });
    }
    public void requestSend(final String baseURL, final String uri) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.send(baseURL, uri);
            }
        });
    }

    public void requestDefault() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getDefault();
            }
        });
    }

    public void requestBackup() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.backup();
            }
        });
    }

    public void requestPhone(final String phoneBookNo) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getPhone(phoneBookNo);
            }
        });
    }

    /**
     * Maps a visit type to a configured directory: "0" gives the type-zero path, "5" the type-five
     * path and "1" the type-one path. Any other value, null included, returns null; comparing from
     * the literal side means a null input does not throw.
     */
    public String getSavePath(String visitType) {
        if ("0".equals(visitType)) {
            return MyApplication.getInstance().config.getTypeZeroPath();
        } else if ("5".equals(visitType)) {
            return MyApplication.getInstance().config.getTypeFivePath();
        } else if ("1".equals(visitType)) {
            return MyApplication.getInstance().config.getTypeOnePath();
        }
        return null;
    }

    /**
     * Because the verify call sits inside the try, an exception from it or from resolving the save
     * path is reported as status "-1", like a missing status. The JSON object is attached only
     * when a status is present.
     */
    public void requestVerify(final String realUrl, final String usage) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult result = new ApiResult();

                try {
                    // The save path is resolved on the worker thread and is null when TYPE_VERIFY
                    // is none of "0", "5" or "1".
                    JSONObject jsonObj = dataHelper.verify(realUrl, ApiKeys.TYPE_VERIFY, getSavePath(ApiKeys.TYPE_VERIFY), usage);
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setStatus(jsonObj.getString("status"));
                        result.setObjects(new Object[]{jsonObj});
                    } else {
                        result.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    result.setStatus("-1");
                }

                return result;
            }
        });
    }

    /**
     * The nine call-record fields are forwarded in this exact order, so argument order must match
     * addFullRecord.
     */
    public void requestFullRecord(final String realUrl, final String object, final String number, final String direction,
                                  final String duration, final String status, final String kind, final String remoteName, final String beginTime) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.addFullRecord(realUrl, object, number, direction, duration, status, kind, remoteName, beginTime);
            }
        });
    }

    public void requestAddRecord(final String uri, final String realUrl, final String contactId,
                                 final String number, final String time, final String baseDir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.addRecord(uri, realUrl, contactId, number, time, baseDir);
            }
        });
    }

    public void requestFollow(final String realUrl) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.follow(realUrl);
            }
        });
    }

    public void requestSaveContacts(final String uri, final String contactId,
                                    final String args, final String baseDir,
                                    final String resource, final String userId) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.saveContacts(uri, contactId, args, baseDir, resource, userId);
            }
        });
    }

    public void requestUpload(final String uri, final String contactId, final String baseDir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.upload(uri, contactId, baseDir);
            }
        });
    }

    /**
     * Turns showDialog off before queuing, so executeWithMessage still changes the dialog text to
     * the sync message but never shows the dialog. The flag stays false for later requests. Status
     * handling matches syncPersonalContacts: "-1" on any failure.
     */
    public void syncContacts(final String realUrl, final String realName,
                             final String filedir, final String sort, final String uri,
                             final String baseDir) {
        this.showDialog = false;

        executeWithMessage(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.syncContacts(realUrl, realName, filedir, sort, uri, baseDir);

                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        }, R.string.sync_contact_sync_doing);
    }

    /**
     * Only a status string comes back; an empty one (per StringUtil.isEmpty) becomes "1". No
     * objects are attached, so callers get nothing beyond the status.
     */
    public void requestValidate(final String realUrl, final String uri, final String usage, final String country) {
        execute(new RequestJob() {
            public ApiResult run() {
                String status = dataHelper.validate(realUrl, uri, usage, country);

                ApiResult ar = new ApiResult();

                ar.setStatus(StringUtil.isEmpty(status) ? "1" : status);

                return ar;
            }
        });
    }

    public void requestInfo(final String userId) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getInfo(userId);
            }
        });
    }

    public void requestPrivacy(final String uri) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getPrivacy(uri);
            }
        });
    }

    public void requestUpdate(final String realUrl, final String filedir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.update(realUrl, filedir);
            }
        });
    }

    public void requestModify(final String uri, final String dir, final String imgData) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.modify(uri, dir, imgData);
            }
        });
    }

    public void requestPassword(final String realUrl, final String dir) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.changePassword(realUrl, dir);
            }
        });
    }

    public void requestPrivateConfig(final PrivateConfigInfo privateConfigInfo) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.savePrivateConfig(privateConfigInfo);
            }
        });
    }

    public void requestSyncAll() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.syncAll();
            }
        });
    }

    public void requestBind(final String realUrl, final String realName) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.bind(realUrl, realName);
            }
        });
    }

    /**
     * Runs without the dialog and leaves showDialog false. The third ApiUrls argument is always
     * null, and failures give "-1".
     */
    public void syncData(final String realUrl, final String realName) {
        this.showDialog = false;

        execute(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.syncData(realUrl, realName, null);
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        });
    }

    /**
     * Same job as requestQueryStatus but keeps the current showDialog value, so the dialog may
     * appear.
     */
    public void queryStatus() {
        execute(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.queryStatus();
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        });

    }

    /**
     * Same as queryStatus except that the dialog is turned off first and stays off for later
     * requests.
     */
    public void requestQueryStatus() {
        this.showDialog = false;
        execute(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.queryStatus();
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        });

    }

    /**
     * Failure is reported as "1" here, for a null response, a missing status or an exception,
     * matching requestAvatar rather than the "-1" of the sync methods.
     */
    public void requestCheck(final String realUrl, final String imsi) {
        execute(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.check(realUrl, imsi);
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("1");
                    }
                } catch (Exception ex) {
                    Log.exception(ex);
                    ar.setStatus("1");
                }

                return ar;
            }
        });
    }

    public void requestNotify(final String kind, final String direction) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.notifyServer(kind, direction);
            }
        });
    }

    /**
     * Any failure gives "-1"; on success the full JSON object is the only result object.
     */
    public void requestRefresh() {
        execute(new RequestJob() {
            public ApiResult run() {
                JSONObject jsonObj = dataHelper.refresh();
                ApiResult ar = new ApiResult();

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        ar.setStatus(jsonObj.getString("status"));
                        ar.setObjects(new Object[]{jsonObj});
                    } else {
                        ar.setStatus("-1");
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    ar.setStatus("-1");
                }

                return ar;
            }
        });
    }

    public void requestAccount(final String filedir1, final String filedir2) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getAccount(filedir1, filedir2);
            }
        });
    }

    /**
     * Builds a new AccountApi for each job with a null second argument, separate from the shared
     * dataHelper.
     */
    public void requestAccountInfo(final String realUrl, final String showName,
                                   final String mood, final String weather,
                                   final String title, final String company) {
        execute(new RequestJob() {
            public ApiResult run() {
                AccountApi accountApi = new AccountApi(context, null);
                return accountApi.updateAccountInfo(realUrl, showName, mood, weather, title, company);
            }
        });
    }

    public void requestSearch(final String uri, final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.search(uri, baseURL);
            }
        });

    }

    public void requestDelete(final String realUrl) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.delete(realUrl);
            }
        });
    }

    public void requestDetail(final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getDetail(baseURL);
            }
        });
    }

    public void requestReset(final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.reset(baseURL);
            }
        });
    }

    /**
     * Also uses a fresh AccountApi per job; the shared dataHelper is not involved.
     */
    public void requestRename(final String realUrl, final String baseURL) {
        execute(new RequestJob() {
            public ApiResult run() {
                AccountApi accountApi = new AccountApi(context, null);
                return accountApi.rename(realUrl, baseURL);
            }
        });
    }

    public void requestBindInfo(final String uri, final String baseURL,
                                final String revealedAccount) {
        execute(new RequestJob() {
            public ApiResult run() {
                AccountApi accountApi = new AccountApi(context, null);
                return accountApi.getBindInfo(uri, baseURL, revealedAccount);
            }
        });
    }

    /**
     * Each job builds its own MessageApi from the controller's context.
     */
    public void requestMessage(final String realUrl, final String message,
                               final String uri) {
        execute(new RequestJob() {
            public ApiResult run() {
                MessageApi messageApi = new MessageApi(context);
                return messageApi.sendMessage(realUrl, message, uri);
            }
        });
    }

    /**
     * Same status rule as requestValidate: an empty status becomes "1", and no objects are
     * attached.
     */
    public void requestSignIn(final String realUrl, final String contactId,
                              final String authCode) {
        execute(new RequestJob() {
            public ApiResult run() {
                String status = dataHelper.signIn(realUrl, contactId, authCode);

                ApiResult ar = new ApiResult();

                ar.setStatus(StringUtil.isEmpty(status) ? "1" : status);

                return ar;
            }
        });
    }

    /**
     * An empty status makes the job return null, which execute turns into status "1". So callers
     * see "1" both for that case and for a server that itself answers "1".
     */
    public void requestSignUp(final String realUrl, final String mobile_phone,
                              final String user_name, final String login_password) {
        execute(new RequestJob() {
            public ApiResult run() {
                ApiResult result = new ApiResult();

                String status = dataHelper.signUp(realUrl, mobile_phone, user_name, login_password);
                if (!StringUtil.isEmpty(status)) {
                    result.setStatus(status);
                    return result;
                }

                return null;
            }
        });
    }

    public void requestUserInfo() {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getUserInfo();
            }
        });
    }

    public void saveWorkExperience(final WorkExperienceData item) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.saveWorkExperience(item);
            }
        });
    }

    public void saveEduExperience(final EduExperienceData item) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.saveEduExperience(item);
            }
        });
    }

    public void updateEduExperience(final EduExperienceData item) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.updateEduExperience(item);
            }
        });
    }

    public void requestRelation(final String realUrl, final String sort) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getRelation(realUrl, sort);
            }
        });
    }

    public void updateWorkExperience(final WorkExperienceData item) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.updateWorkExperience(item);
            }
        });
    }

    /**
     * offset and depth are passed through without checks; any range rules belong to
     * ApiUrls.getPaged.
     */
    public void requestPaged(final String uri, final String baseURL,
                             final String queryText, final String uuid,
                             final String orgMemo, final String name,
                             final int offset, final int depth) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getPaged(uri, baseURL, queryText, uuid, orgMemo, name, offset, depth);
            }
        });
    }

    /**
     * Uses a fresh ContactApi for each job.
     */
    public void requestContactCard(final String uri, final String filedir, final String imgData) {
        execute(new RequestJob() {
            public ApiResult run() {
                return new ContactApi(context).getContactCard(uri, filedir, imgData);
            }
        });
    }

    public void requestBaseInfo(final UserBaseInfoData item) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.saveBaseInfo(item);
            }
        });
    }

    /**
     * offset and limit go to ApiUrls unchanged.
     */
    public void requestByRange(final String uri, final String baseURL,
                               final String callback,
                               final int offset, final int limit) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getByRange(uri, baseURL, callback, offset, limit);
            }
        });
    }

    /**
     * The workExp map and location are read later on the worker thread, so they should not be
     * changed after this call.
     */
    public void requestFullProfile(final String uri, final String realUrl,
                                   final String name, final String contactId,
                                   final int authentication, final String isBind,
                                   final String isShare, final HashMap<String, CompanyData> workExp,
                                   final UI_ActivityLocationInfo location, final String eduExp) {
        execute(new RequestJob() {
            public ApiResult run() {
                ContactApi contactApi = new ContactApi(context);
                return contactApi.updateProfile(uri, realUrl, name, contactId,
                        authentication, isBind, isShare, workExp, location, eduExp);
            }
        });
    }

    public void requestWithType(final String realUrl, final int type) {
        execute(new RequestJob() {
            public ApiResult run() {
                return dataHelper.getWithType(realUrl, type);
            }
        });
    }

    /**
     * A null job returns silently, with no dialog and no callback. The dialog decision is made on
     * the caller's thread before the worker starts.
     */
    private void execute(RequestJob job) {
        if (job == null) {
            return;
        }

        try {
            // Snapshotting the flag means the worker hides the dialog only if this call showed it,
            // even when later calls change showDialog while the job runs.
            final boolean shown = showDialog;
            if (shown) {
                // dialogMode is consulted only for shown requests. Resetting it to 0 limits a mode
                // to one request, but the message it set stays on the dialog until something sets
                // another.
                if (dialogMode == MODE_REGISTER) {
                    loadingDialog.setMessage(context.getResources().getText(
                            R.string.tip_register_loading));
                    dialogMode = 0;
                } else if (dialogMode == MODE_LOGIN) {
                    loadingDialog.setMessage(context.getResources().getText(
                            R.string.tip_login_loading));
                    dialogMode = 0;
                }
                loadingDialog.show();
            }

            // A new thread per request, with no pool or queue, so concurrent requests may finish
            // and call back in any order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Synchronously execute the job and retrieve the result.
                    ApiResult ar = job.run();
                    // Replacing a null result with status "1" means the callback always hears back
                    // when the job returns.
                    if (ar != null) {
                        if (resultCallback != null) {
                            resultCallback.finish(ar);
                        }
                    } else {
                        ar = new ApiResult();
                        ar.setStatus("1");
                        if (resultCallback != null) {
                            resultCallback.finish(ar);
                        }
                    }

                    // The dialog this request showed is hidden, whatever later requests set
                    // showDialog to.
                    if (shown) {
                        hideDialog();
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * The message is set before the flag is checked, so even a request that shows no dialog leaves
     * this text on it for later requests. dialogMode is neither read nor reset here.
     */
    private void executeWithMessage(RequestJob job, int stringId) {
        if (job == null) {
            return;
        }

        try {
            loadingDialog.setMessage(context.getResources().getText(stringId));
            final boolean shown = showDialog;
            if (shown) {
                loadingDialog.show();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An exception from the job or the callback is logged and the dialog is still
                    // hidden; a job that throws is reported to the callback as status "-1".
                    ApiResult ar = null;
                    // Because ar is declared before the try, the catch can tell whether a result
                    // already went out. If the callback throws after receiving one, it is not
                    // called a second time.
                    try {
                        // Synchronously execute the job and retrieve the result.
                        ar = job.run();
                        if (ar != null) {
                            if (resultCallback != null) {
                                resultCallback.finish(ar);
                            }
                        } else {
                            ar = new ApiResult();
                            ar.setStatus("1");
                            if (resultCallback != null) {
                                resultCallback.finish(ar);
                            }
                        }

                        if (shown) {
                            hideDialog();
                        }
                    } catch (Exception e) {
                        Log.exception(e);
                        if (shown) {
                            hideDialog();
                        }
                        if (ar == null && resultCallback != null) {
                            ar = new ApiResult();
                            ar.setStatus("-1");
                            resultCallback.finish(ar);
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.exception(e);
        }

    }

    /**
     * Takes effect from the next request call, which snapshots it, and stays until changed again.
     */
    public void setShowDialog(boolean showDlg) {
        this.showDialog = showDlg;
    }

    /**
     * Sets both values for the next execute call. The mode is used, then cleared, only if that
     * request shows the dialog.
     */
    public void setDialogMode(boolean showDlg, int mode) {
        this.showDialog = showDlg;
        this.dialogMode = mode;
    }

    /**
     * run executes on the worker thread; returning null is reported to the callback as status "1".
     */
    public interface RequestJob {
        public ApiResult run();
    }

    /**
     * A later dialogMode message in execute, or executeWithMessage, replaces this text.
     */
    public void setLoadingMessage(String msg) {
        loadingDialog.setMessage(msg);
    }

    /**
     * The isShowing check makes a second hide from another finished request do nothing. Exceptions
     * are printed rather than rethrown, so the worker thread still ends normally.
     */
    private void hideDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * Cancels the shared dataHelper first, then tells the listener. Jobs built on their own
     * ContactApi, AccountApi or MessageApi are not passed to that cancel call.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dataHelper != null) {
            dataHelper.cancel();
        }

        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
