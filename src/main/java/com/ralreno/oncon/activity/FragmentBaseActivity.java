package com.ralreno.oncon.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens that host fragments.
 */
public class FragmentBaseActivity extends FragmentActivity {
}
