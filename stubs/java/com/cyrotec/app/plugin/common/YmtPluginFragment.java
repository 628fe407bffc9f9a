// Stand-in for the host app's plug-in SDK (not served): the plug-in's Fragment base.
package com.cyrotec.app.plugin.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class YmtPluginFragment extends Fragment {

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public FragmentActivity getAttachActivity() {
        return getActivity();
    }
}
