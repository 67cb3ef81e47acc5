package unnamed;

import android.view.View;

import com.ralreno.oncon.app.conf.MoreClickListener;

/**
 * The "share" button of the popup shown while someone else shares: takes the share over.
 */
public class ShareConfirmListener implements View.OnClickListener {
    private final MoreClickListener listener;

    public ShareConfirmListener(MoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.owner.sharingDialog.dismiss();
        listener.owner.toggleShare();
    }
}
