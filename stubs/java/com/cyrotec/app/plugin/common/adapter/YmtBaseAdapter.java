// Stand-in for the host app's plug-in SDK (not served): a list adapter over a caller-owned list.
package com.cyrotec.app.plugin.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class YmtBaseAdapter<T> extends BaseAdapter {
    private final List<T> data;
    private final Context context;

    /**
     * Keeps the given list itself, so changes the caller makes to it show after notifyDataSetChanged.
     */
    public YmtBaseAdapter(List<T> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
