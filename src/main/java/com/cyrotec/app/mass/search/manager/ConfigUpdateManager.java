/*
 * Keeps the locally cached market category data in step with a server-side version number. A
 * caller passes in a version entity. When its category version is greater than the stored one, an
 * asynchronous request fetches the categories, and its callback writes both the category string
 * and the new version into SearchPrefrences.
 */
package com.cyrotec.app.mass.search.manager;

import android.annotation.SuppressLint;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.search.SearchPrefrences;
import com.cyrotec.app.mass.search.api.MarketApi;
import com.cyrotec.app.plugin.common.entity.UpdateConfigVersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdateManager {
    /**
     * 检查更新分类
     */
    @SuppressLint("UIThread SharedPreferences")
    public static void updateCategoriesIfNewer(UpdateConfigVersionEntity entity) {
        final long categoryVersion = SearchPrefrences.getInstance().getHqCategoryVersion();
        if (entity.hq_category_version > categoryVersion) {
            fetchCategories(entity.hq_category_version);
        }
    }

    private static void fetchCategories(long categoryVersion) {
        MarketApi.MarketCategoryRequest categoryRequest = new MarketApi.MarketCategoryRequest();
        API.fetch(categoryRequest, new APICallback<MarketApi.MarketCategoryResponse>() {
            @Override
            public void completedResponse(IAPIRequest request, MarketApi.MarketCategoryResponse response) {
                if (response.isStatusError())return;

                SearchPrefrences preferences = SearchPrefrences.getInstance();
                try {
                    // The category string is saved before the version, so if parsing throws, the
                    // stored version stays old and the next newer-version check fetches again;
                    // every occurrence of "category_" is stripped from the result text.
                    preferences.setMarketCategory(new JSONObject(response.toString()).optString("result").replaceAll("category_", ""));
                    preferences.setHqCategoryVersion(categoryVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
