/*
 * Lists a group's lives in a RecyclerView inside an empty-or-list view. load runs the controller's
 * query and, in its callback, stops the refresh spinner, refills the list, redraws the adapter and
 * shows the empty layout when nothing came back. The first load in onCreate and each pull to
 * refresh both go through load.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.app.live.widget.LiveEmptyOrListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoLiveInfo;

/** The group's lives (extra groupId), pull to refresh; an empty state when there are none. A tap opens one. */
public class LiveListActivity extends BaseActivity {

    public LiveController liveController;
    public LiveEmptyOrListView emptyOrListView;
    public String groupId;
    public final List<VideoLiveInfo> lives = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra(LiveController.GROUP_ID_KEY);
        liveController = new LiveController(this);
        emptyOrListView = new LiveEmptyOrListView(this);
        emptyOrListView.emptyTitleText.setText(R.string.app_live_list_empty);
        emptyOrListView.emptyHintText.setText(R.string.app_live_list_empty_hint);
        // The adapter reads the shared lives list, so it is attached before the first load can
        // fill that list.
        emptyOrListView.listView.recyclerView.setAdapter(new LiveAdapter());
        emptyOrListView.listView.setOnRefreshListener(this::load);
        setContentView(emptyOrListView);
        load();
    }

    public void load() {
        liveController.runQueryTask(groupId, result -> {
            // The spinner is cleared on every answer, so a pull ends even when the query brings no
            // lives.
            emptyOrListView.listView.setRefreshing(false);
            // The list is cleared and refilled in place rather than replaced, since the adapter
            // reads this same final list.
            lives.clear();
            lives.addAll(result.lives);
            emptyOrListView.listView.recyclerView.getAdapter().notifyDataSetChanged();
            emptyOrListView.emptyLayout.setVisibility(lives.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoLiveInfo live = lives.get(position);
            ((TextView) holder.itemView).setText(live.liveName + "  " + live.getStartTimeText());
            // Each row opens its live by id through the controller, using the live bound at this
            // position.
            holder.itemView.setOnClickListener(v -> liveController.openLiveById(live.liveId));
        }

        @Override
        public int getItemCount() {
            return lives.size();
        }
    }
}
