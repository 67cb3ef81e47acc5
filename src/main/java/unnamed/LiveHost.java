/*
 * The operations that the chat, the live list and the live screens call on the live feature. They
 * cover state queries, opening lives by id, a pop view tied to an activity, and background tasks
 * that report through ListCallback or ResultCallback.
 */
package unnamed;

import android.app.Activity;

/** What the chat, the live list and the live pages ask of the live feature. */
public interface LiveHost {

    boolean isPlaybackActive();

    void enterLiveById(String liveId);

    void openLiveById(String liveId);

    boolean isViewerActive();

    boolean isCreatorActive();

    void openWebPage(String from);

    /**
     * The count, data and history tasks each take a group id and hand their VideoLiveListResult to
     * the given ListCallback.
     */
    void runCountTask(String groupId, ListCallback st);

    void runDataTask(String groupId, ListCallback st);

    void runHistoryTask(String groupId, ListCallback st);

    /**
     * Each pop-view method takes the activity whose pop view it removes, shows, pauses, starts or
     * stops.
     */
    void removePopView(Activity activity);

    void showPopView(Activity activity, VideoLiveInfo live);

    void pausePopView(Activity activity);

    void startPopView(Activity activity);

    void stopPopView(Activity activity);

    void openLiveFromChat(Activity activity, VideoLiveInfo live);

    boolean isGroupAllowed(String groupId);

    void openLiveInfoById(String liveId);

    void openLiveList(String groupId);

    void onLiveConnected();

    void onLiveDisconnected();

    void openDetailIfActive(VideoLiveInfo live);

    void loadLiveInfo(VideoLiveInfo live, ResultCallback callback);

    void runRightQueryTask(String groupId, ResultCallback rs);

    /**
     * Unlike the query task, the update task also takes the new right value for the group; both
     * report through a ResultCallback.
     */
    void runRightUpdateTask(String groupId, String right, ResultCallback rs);
}
