/*
 * Builds and shows an AlertDialog with the live's name as its title and a message formatted from
 * its start time and its viewer, like and message counts.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.ralreno.oncon.R;

/** Shows a live's name, start time and counts. */
public class LiveInfoDialog {

    private final Context context;
    private VideoLiveInfo live;
    public AlertDialog dialog;

    public LiveInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * Must be called before show, which reads the live's fields without a null check.
     */
    public void setLiveData(VideoLiveInfo live) {
        this.live = live;
    }

    public void show() {
        // Each call to show builds a new dialog and stores it in dialog, so the caller can dismiss
        // the most recent one.
        dialog = new AlertDialog.Builder(context)
                .setTitle(live.liveName)
                .setMessage(context.getString(R.string.app_live_info_text, live.getStartTimeText(),
                        live.viewerCount, live.likeCount, live.msgNum))
                .setPositiveButton(R.string.confirm, null)
                .show();
    }
}
