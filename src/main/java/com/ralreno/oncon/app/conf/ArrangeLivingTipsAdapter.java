/*
 * Binds a list of TipData to plain TextViews, one row per tip, and reports the list's size as the
 * item count.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.TipData;

import java.util.List;

/**
 * The tips under the live reservation form: each tip's title and text.
 */
public class ArrangeLivingTipsAdapter extends RecyclerView.Adapter<ArrangeLivingTipsAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final Context context;
    private final List<TipData> tips;

    public ArrangeLivingTipsAdapter(Context context, List<TipData> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setTextColor(context.getResources().getColor(R.color.gray));
        // setPadding works in pixels, so the 8 above and below each tip is not scaled by screen
        // density.
        text.setPadding(0, 8, 0, 8);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TipData tip = tips.get(position);
        // A tip with title "Time" and content "Start early" shows as "Time: Start early".
        holder.text.setText(tip.title + ": " + tip.content);
    }

    @Override
    public int getItemCount() {
        // The count is read from the list at each call.
        return tips.size();
    }
}
