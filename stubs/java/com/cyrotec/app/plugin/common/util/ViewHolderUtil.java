// Stand-in for the host app's plug-in SDK (not served): child view lookup cached on the row view.
package com.cyrotec.app.plugin.common.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtil {

    /**
     * Finds a child of the row by id once and keeps it in the row's tag for later calls.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
