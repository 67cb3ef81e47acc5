package unnamed;

import android.content.Intent;

import com.lwkandroid.rtpermission.RTPermission;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.app.conf.ArrangeMeetingActivity;

/**
 * The calendar permission for scheduling a meeting from the home: granted opens the scheduling
 * screen, refused says why nothing opens.
 */
public class CalendarPermissionCallback implements RTPermission.Callback {

    private final BaseFragment fragment;

    public CalendarPermissionCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllGranted(String[] permissions) {
        Intent intent = new Intent(fragment.getContext(), ArrangeMeetingActivity.class);
        intent.putExtra("fromActivity", "ConfEnterFragment");
        fragment.startActivity(intent);
    }

    @Override
    public void onDenied(String[] denied) {
        fragment.toastToMessage(R.string.calendar_permission_denied);
    }
}
