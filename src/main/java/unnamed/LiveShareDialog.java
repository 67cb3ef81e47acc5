/*
 * Shows a live's actions as an AlertDialog built on each show: Share always, and Rename and Delete
 * only when OwnerListener says the user owns the live. Each item's action sits in a parallel
 * Runnable list, so the tapped index runs the matching listener. The title is the group name from
 * resolveName, or the live's name when there is no OwnerListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The live's menu: share it, and for its owner rename or delete it. The group's name is the title.
 */
public class LiveShareDialog {

    public interface ShareListener {
        void shareLive(VideoLiveInfo live);

        void onShareDone();
    }

    public interface RenameListener {
        void renameLive(VideoLiveInfo live);
    }

    public interface OwnerListener {
        boolean isLiveOwner(VideoLiveInfo live);

        String resolveName(String groupId);
    }

    public interface EndListener {
        void deleteLiveFromCallback(VideoLiveInfo live);
    }

    private final Context context;
    private VideoLiveInfo live;
    private ShareListener shareListener;
    private RenameListener renameListener;
    private OwnerListener ownerListener;
    private EndListener endListener;
    public AlertDialog dialog;

    /**
     * The action lambdas read the live field when tapped, so a setLiveData call after show changes
     * which live a later tap acts on.
     */
    public LiveShareDialog(Context context, VideoLiveInfo live) {
        this.context = context;
        this.live = live;
    }

    public void setLiveData(VideoLiveInfo live) {
        this.live = live;
    }

    /**
     * The four setListener overloads differ only by interface type, so an object implementing
     * several of them needs a cast at the call to choose one.
     */
    public void setListener(ShareListener l) {
        shareListener = l;
    }

    public void setListener(RenameListener l) {
        renameListener = l;
    }

    public void setListener(OwnerListener l) {
        ownerListener = l;
    }

    public void setListener(EndListener l) {
        endListener = l;
    }

    public void show() {
        // actions and items grow in step, so the dialog's which index maps straight to its
        // Runnable; for an owner, index 2 is Delete.
        final List<Runnable> actions = new ArrayList<>();
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.app_live_share));
        actions.add(() -> shareListener.shareLive(live));
        // renameListener and endListener must be set whenever ownerListener can answer true, and
        // shareListener must be set before any Share tap.
        if (ownerListener != null && ownerListener.isLiveOwner(live)) {
            items.add(context.getString(R.string.app_live_info_more_rename));
            actions.add(() -> renameListener.renameLive(live));
            items.add(context.getString(R.string.delete));
            actions.add(() -> endListener.deleteLiveFromCallback(live));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(ownerListener == null ? live.liveName : ownerListener.resolveName(live.groupId))
                .setItems(items.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .show();
    }
}
