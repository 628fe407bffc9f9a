// Stand-in for the host app's plug-in SDK (not served): a grid layout manager.
package com.cyrotec.app.plugin.common.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class YMTGridLayoutManager extends GridLayoutManager {

    public YMTGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
