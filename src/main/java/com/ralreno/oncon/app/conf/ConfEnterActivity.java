/*
 * Shows the conference entry fragment in a plain FrameLayout built in code.
 */
package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ralreno.oncon.activity.FragmentBaseActivity;

/**
 * The launcher: hosts the conference home.
 */
public class ConfEnterActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.list_container);
        setContentView(container);
        // Only on a fresh start: after a restore the fragment manager re-adds the fragment it
        // saved, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.list_container, ConfEnterFragment.newInstance("ConfEnterActivity"))
                    .commit();
        }
    }
}
