package com.ralreno.oncon.widget.pagerecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for the paged grid: the last page is filled up with empty items (null), and each
 * item is bound with what stood at its position before the last setData.
 */
public abstract class BasePageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public int pageSize = 1;
    public List<T> data = new ArrayList<>();
    public List<T> oldData = new ArrayList<>();

    public BasePageAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(View v, int viewType);

    /** Binds newItem at position; oldItem and oldSize are what the data held before. */
    public abstract void bindItem(VH holder, int position, T oldItem, int oldSize, T newItem);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        oldData = data;
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (data.size() + pageSize - 1) / pageSize * pageSize;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder, position, position < oldData.size() ? oldData.get(position) : null, oldData.size(),
                position < data.size() ? data.get(position) : null);
    }
}
