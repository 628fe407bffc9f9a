// Stand-in for the host app's plug-in SDK (not served): opens the host's pages by view intents.
package com.cyrotec.app.plugin.common.manager;

import android.content.Intent;
import android.net.Uri;

import com.cyrotec.app.plugin.common.YmtPluginApp;

/**
 * Each page is a ymtpage://com.cyrotec.app.mass/... URI whose query carries every argument under
 * its parameter name, so whoever hosts the plug-in sees where it leads.
 */
public class PluginWorkHelper {

    public static void goSupplyHall(String keyword, String stag) {
        view(page("supply_hall")
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("stag", stag)
                .build());
    }

    public static void goSupplyHall(String keyword, String category_id, String product_id, String breed_id,
                                    String location_id, String from_category) {
        view(page("supply_hall")
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("category_id", category_id)
                .appendQueryParameter("product_id", product_id)
                .appendQueryParameter("breed_id", breed_id)
                .appendQueryParameter("location_id", location_id)
                .appendQueryParameter("from_category", from_category)
                .build());
    }

    public static void goMarketList(String keyword, String stag) {
        view(page("market_list")
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("stag", stag)
                .build());
    }

    public static void showSupplyDetail(long supply_id, boolean preview, int position, boolean from_search) {
        view(page("supply_detail")
                .appendQueryParameter("supply_id", String.valueOf(supply_id))
                .appendQueryParameter("preview", String.valueOf(preview))
                .appendQueryParameter("position", String.valueOf(position))
                .appendQueryParameter("from_search", String.valueOf(from_search))
                .build());
    }

    public static void jump(String url) {
        view(Uri.parse(url));
    }

    public static void jumpWebPage(String url) {
        view(page("webview")
                .appendQueryParameter("url", url)
                .build());
    }

    private static Uri.Builder page(String name) {
        return new Uri.Builder().scheme("ymtpage").authority("com.cyrotec.app.mass").appendPath(name);
    }

    private static void view(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        YmtPluginApp.getApp().startActivity(intent);
    }
}
