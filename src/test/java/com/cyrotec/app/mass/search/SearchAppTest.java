/*
 * Checks SearchApp's config update. A hq_category_version higher than the stored one makes it
 * fetch the market categories and store them with the new version, while an equal one leaves both
 * untouched. The tests wait through HostDriver.until or settle before reading SearchPrefrences and
 * the raw preference file.
 */
package com.cyrotec.app.mass.search;

import android.content.Context;

import com.cyrotec.app.plugin.common.entity.UpdateConfigVersionEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SearchAppTest extends PluginTest {

    @Test
    public void hostCreatesSearchAppAndItsManagersComeUp() {
        // The singleton must be the very application Robolectric built from the manifest.
        assertSame(RuntimeEnvironment.getApplication(), SearchApp.getInstance());
    }

    @Test
    public void newerCategoryVersionFetchesAndStoresMarketCategories() {
        HostDriver host = new HostDriver();
        SearchApp.getInstance().updateConfig(version(3));
        assertTrue(host.until(() -> SearchPrefrences.getInstance().getHqCategoryVersion() == 3));
        String stored = marketCategories();
        // The stored text doubles as the assertion message, so a failure shows what was stored.
        assertTrue(stored, stored.contains("\"name\":\"水果\"") && !stored.contains("category_"));
    }

    @Test
    public void equalOrOlderCategoryVersionDoesNothing() {
        HostDriver host = new HostDriver();
        // Storing 3 first makes the update version equal, not newer, so nothing may be fetched.
        SearchPrefrences.getInstance().setHqCategoryVersion(3);
        SearchApp.getInstance().updateConfig(version(3));
        host.settle();
        assertNull(marketCategories());
        assertEquals(3, SearchPrefrences.getInstance().getHqCategoryVersion());
    }

    private static UpdateConfigVersionEntity version(long version) {
        UpdateConfigVersionEntity entity = new UpdateConfigVersionEntity();
        entity.hq_category_version = version;
        return entity;
    }

    private static String marketCategories() {
        return SearchApp.getInstance().getSharedPreferences(SearchPrefrences.class.getName(), Context.MODE_PRIVATE)
                .getString("market_category", null);
    }
}
