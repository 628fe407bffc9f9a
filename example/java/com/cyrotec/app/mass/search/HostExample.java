/*
 * Runs one plug-in screen or one config update, chosen by system properties, and prints what
 * happens instead of asserting it. run starts the server first and stops it in a finally block, so
 * the server is stopped even when a screen throws. With "config" set, it only feeds that category
 * version to SearchApp and waits for SearchPrefrences to store it. Otherwise it builds the chosen
 * screen's intent and drives it through a single HostDriver, whose stack decides which screen each
 * later input or tap reaches. It then reports the shown texts, the host pages opened and the
 * result handed back.
 */
package com.cyrotec.app.mass.search;

import android.content.Context;
import android.content.Intent;

import com.cyrotec.app.mass.pluginConnector.StandInServer;
import com.cyrotec.app.mass.search.activity.CategorySelectorActivity;
import com.cyrotec.app.mass.search.activity.CommonCategorySelectActivity;
import com.cyrotec.app.mass.search.activity.CommonCategorySelectorActivity;
import com.cyrotec.app.mass.search.activity.CommonProductSelectActivity;
import com.cyrotec.app.mass.search.activity.CommonSearchActivity;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.plugin.common.entity.UpdateConfigVersionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host's part, played under Robolectric (the Android here): Robolectric creates SearchApp from
 * the manifest; this opens one screen of the plug-in by its own getIntent2me(..) intent, types and
 * taps as a person would (HostDriver), and prints what the screen shows and what the plug-in hands
 * to the host. Options are system properties; see README. It runs on a phone-sized screen, so lists
 * below the publish picker's tall header still show their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

    @Test
    public void run() throws Exception {
        // startServer also sets the ymt.api.base property to this server's URL, so starting it
        // first means the property is set before any screen opens.
        StandInServer server = HostDriver.startServer();
        try {
            String config = System.getProperty("config");
            if (config != null) {
                // A config property takes precedence over every screen option. A non-numeric value
                // makes Long.parseLong throw NumberFormatException, and the finally block still
                // stops the server.
                updateConfig(Long.parseLong(config));
            } else {
                // The screen defaults to "search". source and id stay null when unset, and each
                // case below handles null in its own way.
                openScreen(System.getProperty("screen", "search"), System.getProperty("source"), System.getProperty("id"));
            }
        } finally {
            server.stop();
        }
    }

    private void updateConfig(long version) {
        UpdateConfigVersionEntity entity = new UpdateConfigVersionEntity();
        entity.hq_category_version = version;
        SearchApp.getInstance().updateConfig(entity);
        // The looper runs until the stored version equals the one given. until returns false once
        // its rounds run out, and that is ignored here, so the lines below then print whatever is
        // stored.
        new HostDriver().until(() -> SearchPrefrences.getInstance().getHqCategoryVersion() == version);
        System.out.println("stored hq_category_version: " + SearchPrefrences.getInstance().getHqCategoryVersion());
        // This reads the raw preference file named after SearchPrefrences, so it prints null when
        // nothing was stored under market_category.
        System.out.println("stored market categories: " + SearchApp.getInstance()
                .getSharedPreferences(SearchPrefrences.class.getName(), Context.MODE_PRIVATE)
                .getString("market_category", null));
    }

    private void openScreen(String screen, String source, String id) {
        Intent intent;
        switch (screen) {
            case "search":
                // With no source, the search screen opens in its for-result mode.
                intent = CommonSearchActivity.getIntent2me(source == null ? CommonSearchActivity.SEARCH_TYPE_FOR_RESULT : source);
                break;
            case "category-selector":
                // This getIntent2me takes no source, so the source is added as the "source" extra,
                // and an unset source puts a null value there.
                intent = CommonCategorySelectorActivity.getIntent2me().putExtra("source", source);
                break;
            case "product-select":
                // With no id, the false/-1L form is used. With an id, Boolean.getBoolean reads the
                // "product" system property, so -Did=1001 -Dproduct=true calls
                // getIntent2me(source, 1001).
                intent = id == null ? CommonProductSelectActivity.getIntent2me(false, source, -1L)
                        : Boolean.getBoolean("product") ? CommonProductSelectActivity.getIntent2me(source, Long.parseLong(id))
                        : CommonProductSelectActivity.getIntent2me(false, source, Long.parseLong(id));
                break;
            case "category-select":
                intent = CommonCategorySelectActivity.getIntent2me(source);
                break;
            case "category-select-v3":
                intent = CategorySelectorActivity.getIntent2me(source);
                break;
            default:
                // An unknown screen name throws before any activity is built.
                throw new IllegalArgumentException("unknown screen " + screen);
        }
        HostDriver host = new HostDriver();
        host.open(intent);
        if (System.getProperty("input") != null) {
            host.type(System.getProperty("input"));
        }
        if (System.getProperty("tap") != null) {
            // Taps run in the given comma-separated order, e.g. -Dtap=水果,梨 taps "水果" and then "梨".
            // The screen is printed before each tap, and a text containing a comma cannot be
            // tapped.
            for (String text : System.getProperty("tap").split(",")) {
                // A tap can finish the last screen and leave top() null, so the texts are printed
                // only while a screen is open.
                if (host.top() != null) {
                    System.out.println("screen shows: " + host.shownTexts());
                }
                // tap returns false when no visible TextView has exactly this text, and that is
                // printed instead of failing.
                System.out.println(host.tap(text) ? "tap \"" + text + "\"" : "nothing shows \"" + text + "\"");
            }
        }
        if (host.top() != null) {
            System.out.println("screen shows: " + host.shownTexts());
        }
        // hostPages holds every started intent that is implicit or names another package, in the
        // order they were started.
        for (Intent page : host.hostPages) {
            System.out.println("host page opened: " + page.getData());
        }
        // resultCode is set only after the first screen has finished. -1 is Activity.RESULT_OK,
        // and any other code is printed as canceled.
        if (host.resultCode != null) {
            System.out.println("returned to the host: " + (host.resultCode == -1 ? "RESULT_OK" : "RESULT_CANCELED")
                    + (host.result == null || host.result.getExtras() == null ? "" : " " + describe(host.result)));
        }
    }

    /**
     * Builds "key=json" pairs separated by spaces, one per extra. Callers pass only intents whose
     * getExtras() is not null.
     */
    private static String describe(Intent data) {
        StringBuilder out = new StringBuilder();
        for (String key : data.getExtras().keySet()) {
            out.append(key).append('=').append(JsonHelper.obj2json(data.getExtras().get(key))).append(' ');
        }
        return out.toString().trim();
    }
}
