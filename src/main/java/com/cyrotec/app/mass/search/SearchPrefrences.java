/*
 * Persists search-plugin state: per-key search history as JSON lists, the hq category list and its
 * version, cached market JSON by product id, and a counter with timestamp for phone searches. A
 * single eager instance holds two handles opened under the class name. Writes go through
 * rxPrefrences, while most reads use the plain SharedPreferences.
 */
package com.cyrotec.app.mass.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.plugin.common.YmtPluginPrefrences;
import com.cyrotec.app.plugin.common.entity.SearchEntity;
import com.cyrotec.app.plugin.common.manager.UniversalConfigManager;
import com.cyrotec.app.plugin.common.util.RxPrefrences;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;

public class SearchPrefrences extends YmtPluginPrefrences {
    public final static String KEY_SEARCH_HISTORY_STRING = "key_search_history_string"; // 搜一搜历史搜索
    public final static String KEY_SEARCH_HISTORY_NEW = "key_search_history_new"; // 新版搜一搜历史搜索
    public static final String KEY_SEARCH_PHONE_COUNT = "search_phone_count";
    public static final String KEY_SEARCH_PHONE_TIME = "search_phone_time";

    private static SearchPrefrences instance = new SearchPrefrences();
    private RxPrefrences rxPrefrences;
    private SharedPreferences sharedPreferences;

    private SearchPrefrences() {
        rxPrefrences = RxPrefrences.create(this.getClass().getName());
        // The instance is built when the class loads, and SearchApp.getInstance() is null before
        // SearchApp.onCreate, so this class must not be touched earlier.
        sharedPreferences = SearchApp.getInstance().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    public static SearchPrefrences getInstance() {
        return instance;
    }

    /**
     * History is kept per caller key by appending it to KEY_SEARCH_HISTORY_NEW, so key "veg" reads
     * "key_search_history_newveg", and the stored JSON array is mapped into a SearchEntity list.
     */
    public Observable<List<SearchEntity>> getSearchHistory(String key) {
        return rxPrefrences.getString(KEY_SEARCH_HISTORY_NEW + key)
                .map(json -> JsonHelper.json2list(json, SearchEntity[].class));
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveSearchHistory(String key, List<SearchEntity> list) {
        rxPrefrences.put(KEY_SEARCH_HISTORY_NEW + key, JsonHelper.obj2json(list));
    }

    private static final String KEY_HQ_CATEGORY_VERSION = "hq_category_version";
    private static final String KEY_MARKET_CATEGORY = "market_category";
    private static final String KEY_MARKET_PRODUCT = "market_product";


    public List<Category> getHqCategoryList() {
        List<Category> list = null;
        String hqJson = UniversalConfigManager.getInstance().getYmtConfig("hq_category_config");
        // Returns null when the config is empty or parsing throws, so callers must handle null.
        if (!TextUtils.isEmpty(hqJson)) {
            try {
                JSONObject jsonObject = new JSONObject(hqJson);
                String categoriesJson = jsonObject.optString("data");
                // strip the "category_" prefix before parsing
                categoriesJson = categoriesJson.replaceAll("category_", "");
                list = JsonHelper.json2list(categoriesJson, Category[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public long getHqCategoryVersion() {
        // -1 means no version has been saved yet.
        return sharedPreferences.getLong(KEY_HQ_CATEGORY_VERSION, -1);
    }

    public void setHqCategoryVersion(long version) {
        rxPrefrences.put(KEY_HQ_CATEGORY_VERSION, version);
    }

    /**
     * 更新行情分类缓存
     *
     * @param json
     */
    public void setMarketCategory(String json) {
        rxPrefrences.put(KEY_MARKET_CATEGORY, json);
    }

    /**
     * 更新子品类行情缓存
     *
     * @param id
     * @param json
     */
    public void setMarketProduct(long id, String json) {
        // Each product gets its own key, so id 12 is stored under "market_product12", the same key
        // getMarketProduct reads.
        rxPrefrences.put(KEY_MARKET_PRODUCT + id, json);
    }

    public String getMarketProduct(long id) {
        // Returns null when nothing is cached for this id.
        return sharedPreferences.getString(KEY_MARKET_PRODUCT + id, null);
    }

    public int getSearchPhoneCount(){
        return sharedPreferences.getInt(KEY_SEARCH_PHONE_COUNT, 0);
    }

    public long getSearchPhoneTime(){
        return sharedPreferences.getLong(KEY_SEARCH_PHONE_TIME, 0);
    }

    public void recordSearchPhone(){
        // Reads the current count and writes count + 1 with the current time in milliseconds, so
        // the first call on an empty store gives a count of 1.
        rxPrefrences.put(KEY_SEARCH_PHONE_COUNT, getSearchPhoneCount() + 1).put(KEY_SEARCH_PHONE_TIME, System.currentTimeMillis());
    }

    public void resetSearchPhone(){
        // Zeroes the count but still stamps the current time, so the time then marks the reset
        // rather than a search.
        rxPrefrences.put(KEY_SEARCH_PHONE_COUNT, 0).put(KEY_SEARCH_PHONE_TIME, System.currentTimeMillis());
    }
}
