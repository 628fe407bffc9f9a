/*
 * Stores three independent search histories in one private SharedPreferences file: product entries
 * as JSON, plus news and supply keywords as plain strings. Each history is a single string whose
 * entries are joined by a fixed separator. Adding prepends, so lists read back newest first. Each
 * add first reads the whole list to skip duplicates, then writes synchronously with commit.
 * Clearing writes an empty string, which the getters treat as no entries.
 */
package com.cyrotec.app.mass.search.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.SearchApp;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {
    private String separator;
    private int maxSupplyHistory;

    /**
     * 最新搜索的历史记录
     */
    private SharedPreferences preferences;

    private SearchHistoryManager() {
        // split treats the separator as a regular expression; tab, newline and form feed match
        // themselves, so only this exact three-character run splits entries. A first add of "rice"
        // stores "rice\t\n\f", and split drops the trailing empty piece, giving one entry.
        separator = "\t\n\f";
        // Only getSupplyHistory applies this cap when reading; adds never trim the stored string.
        maxSupplyHistory = 10;
        preferences = SearchApp.getInstance().getSharedPreferences("search_his", Context.MODE_PRIVATE);
    }

    private static SearchHistoryManager instance = null;

    /**
     * Created lazily on first call and then reused; the constructor needs SearchApp's instance to
     * open the preferences.
     */
    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }


    /**
     * 添加供给历史
     *
     * @param product 商品
     */
    public void addProductHistory(Product product) {
        // The duplicate check relies on Product's equals against the parsed history.
        if (!getProductHistory().contains(product)) {
            String productHistory = preferences.getString("search_his", "");
            productHistory = product.toJson4Save() + separator + productHistory;
            preferences.edit().putString("search_his", productHistory).commit();
        }
    }

    /**
     * 添加资讯搜索历史
     *
     * @param key key
     */
    public void addNewsHistory(String key) {
        if (!getNewsHistory().contains(key)) {
            String newsHistory = preferences.getString("search_news_his", "");
            newsHistory = key + separator + newsHistory;
            preferences.edit().putString("search_news_his", newsHistory).commit();
        }
    }

    /**
     * 添加供给搜索历史
     *
     * @param key key
     */
    public void addSupplyHistory(String key) {
        if (!getSupplyHistory().contains(key)) {
            String supplyHistory = preferences.getString("search_supply_history", "");
            supplyHistory = key + separator + supplyHistory;
            preferences.edit().putString("search_supply_history", supplyHistory).commit();
        }
    }

    public void clearProductHistory() {
        preferences.edit().putString("search_his", "").commit();
    }

    public void clearSupplyHistory() {
        preferences.edit().putString("search_supply_history", "").commit();
    }

    public void clearNewsHistory() {
        preferences.edit().putString("search_news_his", "").commit();
    }

    /**
     * 获取供给的历史记录
     */
    public List<Product> getProductHistory() {
        String productHistory = preferences.getString("search_his", "");
        List<Product> historyList = new ArrayList<Product>();
        if (!productHistory.equals("")) {
            String[] entities = productHistory.split(separator);
            for (int i = 0; i < entities.length; i++) {
                try {
                    // Entries that fail to parse are skipped rather than ending the read.
                    historyList.add(new Product().fromJson(entities[i]));
                } catch (Exception ignored) {

                }
            }
        }
        return historyList;
    }

    /**
     * 获取资讯历史搜索
     */
    public List<String> getNewsHistory() {
        String newsHistory = preferences.getString("search_news_his", "");
        List<String> historyList = new ArrayList<String>();
        if (!newsHistory.equals("")) {
            String[] entities = newsHistory.split(separator);
            for (int i = 0; i < entities.length; i++) {
                historyList.add(entities[i]);
            }
        }
        return historyList;
    }

    /**
     * 获取供给的搜索历史
     */
    public List<String> getSupplyHistory() {
        String supplyHistory = preferences.getString("search_supply_history", "");
        List<String> historyList = new ArrayList<String>();
        if (!supplyHistory.equals("")) {
            String[] entities = supplyHistory.split(separator);
            for (int i = 0; i < entities.length; i++) {
                // With maxSupplyHistory 10, indexes 0 to 9 are kept and the loop returns on
                // reaching index 10, so at most the ten newest keywords come back.
                if (i > maxSupplyHistory - 1) {
                    return historyList;
                }
                historyList.add(entities[i]);
            }
        }
        return historyList;
    }

    public boolean hasNewsHistory() {
        return getNewsHistory().size() > 0;
    }

    public boolean hasProductHistory() {
        return getProductHistory().size() > 0;
    }

    public boolean hasSupplyHistory() {
        return getSupplyHistory().size() > 0;
    }
}
