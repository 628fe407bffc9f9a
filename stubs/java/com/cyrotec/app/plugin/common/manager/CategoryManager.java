// Stand-in for the host app's plug-in SDK (not served): the host's category art.
package com.cyrotec.app.plugin.common.manager;

public class CategoryManager {
    private static final CategoryManager instance = new CategoryManager();

    public static CategoryManager getInstance() {
        return instance;
    }

    /**
     * The host ships no art here, so every category gets the same framework placeholder.
     */
    public int getCategoryViewIconId(int categoryId) {
        return android.R.drawable.ic_menu_gallery;
    }
}
