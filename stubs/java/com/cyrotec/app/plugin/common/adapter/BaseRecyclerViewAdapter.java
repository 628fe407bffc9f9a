// Stand-in for the host app's plug-in SDK (not served): a RecyclerView adapter over a list of items.
package com.cyrotec.app.plugin.common.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private List<Object> items = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context, LinearLayoutManager layoutManager) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder initViewHolder(ViewGroup parent, int viewType);

    public abstract void configViewHolder(RecyclerView.ViewHolder holder, int position);

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) initViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        configViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces all items with the given ones (none for null) and redraws.
     */
    public void updateData(List<?> data) {
        items = data == null ? new ArrayList<>() : new ArrayList<Object>(data);
        notifyDataSetChanged();
    }
}
