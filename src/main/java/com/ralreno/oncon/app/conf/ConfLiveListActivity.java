package com.ralreno.oncon.app.conf;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * The conference's live list (extras conf, from).
 */
public class ConfLiveListActivity extends BaseActivity {
}
