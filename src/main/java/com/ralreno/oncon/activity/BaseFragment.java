package com.ralreno.oncon.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralreno.oncon.data.AccountData;

/**
 * Base of the app's fragments: toasts, one progress dialog, the role check and the hooks that the
 * host calls (title bar tapped, notification finished).
 */
public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    public void toastToMessage(int resId) {
        toastToMessage(getString(resId));
    }

    public void toastToMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int messageId, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Whether the signed-in user may use the enterprise's functions: a bound number is needed. */
    public boolean canDealByUserRole() {
        return !AccountData.getInstance().getBindphonenumber().isEmpty();
    }

    /** Shows or hides what a user without the role sees; fragments that have such a view override it. */
    public void showNoEnterAccountPromptView() {
    }

    /** The host's title bar was tapped. */
    public void onBarClicked() {
    }

    /** A notification for this screen's action was handled. */
    public void finishNoti(String action) {
    }
}
