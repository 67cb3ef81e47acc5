package com.ralreno.oncon.app.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfManager;

/**
 * The IM app's contacts and circles. With launch 28 it lists the account's circles (the groups the
 * app knows, ConfManager's, where a saved circle is looked up again); the one picked
 * goes back as the broadcast "android.intent.action.MY_SELECT_BROADCAST" (group_id, group_name).
 */
public class ContactMsgCenterActivity2 extends BaseActivity {

    public static final int LAUNCH_SELECT_CIRCLE = 28;

    public ListView listView;
    public final List<SIXmppGroupInfo> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        if (getIntent().getIntExtra("launch", 0) == LAUNCH_SELECT_CIRCLE) {
            listView.setOnItemClickListener((parent, view, position, id) -> select(groups.get(position)));
            groups.addAll(ConfManager.getInstance().getGroups());
            List<String> names = new ArrayList<>();
            for (SIXmppGroupInfo group : groups) {
                names.add(group.name);
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }
    }

    private void select(SIXmppGroupInfo group) {
        Intent intent = new Intent("android.intent.action.MY_SELECT_BROADCAST");
        intent.setPackage(getPackageName());
        intent.putExtra("group_id", group.groupId);
        intent.putExtra("group_name", group.name);
        sendBroadcast(intent);
        finish();
    }
}
