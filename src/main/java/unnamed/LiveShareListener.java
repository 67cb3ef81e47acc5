package unnamed;

import android.app.Activity;
import android.view.View;

import com.ralreno.oncon.app.live.LiveController;

/** After a share from a live screen, brings that screen back to the front. */
public class LiveShareListener implements LiveController.LiveShareCallback {

    private final View view;

    public LiveShareListener(View view) {
        this.view = view;
    }

    @Override
    public void onShareDone() {
        if (view.getContext() instanceof Activity) {
            DeviceUtil.bringToFront(view.getContext(), view.getContext().getClass());
        }
    }
}
