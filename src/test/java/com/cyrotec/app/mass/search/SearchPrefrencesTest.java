package com.cyrotec.app.mass.search;

import android.content.Context;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.plugin.common.entity.SearchEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchPrefrencesTest extends PluginTest {

    @Test
    public void keepsHistoryPerKeyHqCategoriesMarketProductsPerIdAndPhoneSearches() {
        SearchPrefrences prefs = SearchPrefrences.getInstance();

        prefs.saveSearchHistory("search_type_supply", Collections.singletonList(entry("苹果")));
        prefs.saveSearchHistory("search_type_go_market", Arrays.asList(entry("白菜"), entry("番茄")));
        assertEquals(Collections.singletonList("苹果"), searchStrings(prefs.getSearchHistory("search_type_supply").toBlocking().first()));
        assertEquals(Arrays.asList("白菜", "番茄"), searchStrings(prefs.getSearchHistory("search_type_go_market").toBlocking().first()));

        List<String> hq = new ArrayList<>();
        for (Category category : prefs.getHqCategoryList()) {
            hq.add(category.getId() + " " + category.getName());
        }
        assertEquals(Arrays.asList("101 水果", "102 蔬菜"), hq);

        prefs.setMarketProduct(101, "{\"fruit\":1}");
        prefs.setMarketProduct(102, "{\"veg\":1}");
        assertEquals("{\"fruit\":1}", prefs.getMarketProduct(101));
        assertEquals("{\"veg\":1}", prefs.getMarketProduct(102));
        assertNull(prefs.getMarketProduct(116));

        long before = System.currentTimeMillis();
        prefs.recordSearchPhone();
        prefs.recordSearchPhone();
        assertEquals(2, prefs.getSearchPhoneCount());
        assertTrue(prefs.getSearchPhoneTime() >= before);
        SearchApp.getInstance().getSharedPreferences(SearchPrefrences.class.getName(), Context.MODE_PRIVATE).edit().putLong(SearchPrefrences.KEY_SEARCH_PHONE_TIME, 0).commit();
        prefs.resetSearchPhone();
        assertEquals(0, prefs.getSearchPhoneCount());
        assertTrue(prefs.getSearchPhoneTime() >= before);
    }

    private static SearchEntity entry(String text) {
        SearchEntity entity = new SearchEntity();
        entity.searchString = text;
        return entity;
    }

    private static List<String> searchStrings(List<SearchEntity> entries) {
        List<String> texts = new ArrayList<>();
        for (SearchEntity entry : entries) {
            texts.add(entry.searchString);
        }
        return texts;
    }
}
