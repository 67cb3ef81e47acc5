package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

/**
 * Base of the app's screens: toasts, one progress dialog, and the screen width the float windows use.
 */
public class BaseActivity extends Activity {

    public static int screenWidth;

    /** Whether the status bar is drawn for a light background. */
    public boolean isLightMode = true;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** The device language as language_COUNTRY, e.g. "zh_CN". */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public void toastToMessage(int resId) {
        toastToMessage(getString(resId));
    }

    public void toastToMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int messageId, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(cancelable);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Click handler that layouts name with android:onClick="onClick". */
    public void onClick(View v) {
    }
}
