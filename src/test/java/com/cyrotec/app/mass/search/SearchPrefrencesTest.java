/*
 * Checks SearchPrefrences on a fresh application. The hq category list read from the config gives
 * ids 101 and 102 in that order, and resetSearchPhone zeroes the count left by recordSearchPhone
 * and stamps a time no earlier than the test's start.
 */
package com.cyrotec.app.mass.search;

import android.content.Context;

import com.cyrotec.app.mass.database.entity.Category;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchPrefrencesTest extends PluginTest {

    @Test
    public void hqCategoriesComeFromTheConfigAndAResetZeroesThePhoneCountAndStampsTheTime() {
        SearchPrefrences prefs = SearchPrefrences.getInstance();
        List<String> hq = new ArrayList<>();
        for (Category category : prefs.getHqCategoryList()) {
            hq.add(category.getId() + " " + category.getName());
        }
        assertEquals(Arrays.asList("101 水果", "102 蔬菜"), hq);

        long before = System.currentTimeMillis();
        prefs.recordSearchPhone();
        // Forcing the stored time to 0 via commit means the later check can only pass if the reset
        // wrote a new time, rather than keeping the one recordSearchPhone may have set.
        SearchApp.getInstance().getSharedPreferences(SearchPrefrences.class.getName(), Context.MODE_PRIVATE).edit().putLong(SearchPrefrences.KEY_SEARCH_PHONE_TIME, 0).commit();
        prefs.resetSearchPhone();
        assertEquals(0, prefs.getSearchPhoneCount());
        assertTrue(prefs.getSearchPhoneTime() >= before);
    }
}
