/*
 * Builds the data sources behind a category, product and breed picker, choosing one per caller
 * through a source key string. Each factory method switches on the key and returns a small
 * functional object. Its lambda or method reference does the actual query only when the picker
 * calls it, so the factories themselves do no I/O. Sources read from SearchPrefrences caches, from
 * local DAOs obtained via ImplFactory, or from network requests. The product fetchers use
 * synchronous requests and so block the thread that calls them. A null or unknown key falls
 * through to the default branch.
 */
package com.cyrotec.app.mass.search.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.search.SearchPrefrences;
import com.cyrotec.app.mass.search.api.MarketApi;
import com.cyrotec.app.mass.search.api.SearchApi;
import com.cyrotec.app.mass.search.apiEntity.MarketProductListEntity;
import com.cyrotec.app.mass.search.apiEntity.ProductGroup;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.plugin.common.api.ProductApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectorFactory {
    /**
     * These values are matched by the switch statements below; a key absent from a switch takes
     * that switch's default branch.
     */
    public static final String sourceMarket = "source_market";//搜索页市场
    public static final String sourceMarketEssay = "source_market_essay";//闲置信息市场全部品类
    public static final String sourcePublishSupply = "source_publish_supply";//发布供给选择商品
    public static final String sourcePublishSupplyFirst = "source_publish_supply_first";//发布供给选择商品 确定按钮不可点
    public static final String sourcePublishPurchase = "source_publish_purchase";//发布求购选择品类
    public static final String sourceSupplyHall = "source_supply_hall";//供给大厅下拉选择首页
    public static final String sourceDefault = "source_default";//供给大厅选择商品
    public static final String sourceEditPublishSupply = "source_edit_publish_supply";//供能大厅编辑供给
    public static final String sourceQualityMatch = "source_quality_match";//品质匹配选择商品
    public static final String sourceMallSelect = "source_mall_select";//商城选择该选择页面
    public static final String levelOneHall = "level_one_hall";


    /**
     * 获取商品的不同来源选择器
     */
    public static ICategorySelector getCategorySelector(String source, int classId) {
        // Null is mapped to empty because switching on a null String throws NullPointerException;
        // the empty key then takes the default branch.
        source = source == null ? "" : source;

        ICategorySelector selector;
        switch (source) {
            case sourceMarket://搜索页市场
            case sourceMarketEssay://闲置信息 -- 全部品类
                selector = () -> SearchPrefrences.getInstance().getHqCategoryList();
                break;
            case sourceQualityMatch:
            case sourcePublishSupply://供给大厅发布
            case sourcePublishSupplyFirst:
            case sourceSupplyHall:
            case sourceEditPublishSupply:
            case sourcePublishPurchase:
            case sourceMallSelect://商城筛选
                // classId is captured by the lambda and passed to queryFirstLevelCategories each
                // time categories are requested.
                selector = () -> queryFirstLevelCategories(classId);
                break;

            case sourceDefault:
            default:
                selector = () -> queryCategoriesWithoutFarmSupplies();
        }

        return selector;
    }

    /**
     * 获取一级类目
     */
    static List<Category> queryFirstLevelCategories(int classId) {
        // A positive classId narrows the result to that class's first-level categories; zero or
        // negative returns every first-level category.
        if (classId > 0) {
            return ImplFactory.getImpl(ICategoryDao.class).queryFirstLevelCategoriesByClassId(classId);
        } else {
            return ImplFactory.getImpl(ICategoryDao.class).queryAllFirstLevelCategories();
        }
    }

    /**
     * 去除农资类目
     */
    @NonNull
    static List<Category> queryCategoriesWithoutFarmSupplies() {
        List<Category> categories = ImplFactory.getImpl(ICategoryDao.class).queryAllFirstLevelCategories();

        // Builds a probe Category to remove from the DAO list. remove deletes only the first
        // element equal to it, so whether it matches depends on Category's equals, and a list
        // without a match is returned unchanged.
        Category category = new Category();
        category.setName("农资");
        category.setId(116);
        categories.remove(category);
        return categories;
    }


    /**
     * 获取商品获取器
     */
    public static IProductSelector getProductSelector(long categoryId, String source) {
        source = source == null ? "" : source;

        IProductSelector selector;
        switch (source) {
            case sourceMarket://搜索页--市场
                selector = SelectorFactory::fetchMarketProducts;
                break;
            case sourceSupplyHall://供给大厅--筛选
                selector = SelectorFactory::fetchHotProducts;
                break;
            case sourcePublishSupply:
            case sourcePublishSupplyFirst:
            case sourceEditPublishSupply:
                selector = SelectorFactory::fetchProductGroups;
                break;
            case sourceDefault:
            default:
                // The selector receives the category id as its argument when called; the default
                // one asks the DAO for products grouped by second-level name, passing the id as a
                // string.
                selector = id -> ImplFactory.getImpl(ICategoryDao.class).queryThreeProductWithSecondName(id + "");
        }

        return selector;
    }

    /**
     * 重新封装商品
     */
    static Map<String, List<Product>> fetchProductGroups(long categoryId) {
        // LinkedHashMap keeps groups in server order; a repeated title replaces the earlier
        // group's products but keeps its first position. A null response, error status or null
        // result yields an empty map.
        Map<String, List<Product>> results = new LinkedHashMap<>();
        SearchApi.ProductListRequest productListRequest = new SearchApi.ProductListRequest(categoryId);
        SearchApi.ProductListResponse response = API.fetchSynchronized(productListRequest);
        if (response != null && !response.isStatusError() && response.result != null) {
            for (ProductGroup productGroup : response.result) {
                results.put(productGroup.title, productGroup.products);
            }
        }
        return results;
    }

    /**
     * 获取热门商品
     */
    static Map<String, List<Product>> fetchHotProducts(long categoryId) {
        Map<String, List<Product>> productMap = new LinkedHashMap<>();

        //title 不能换
        ProductApi.HotProductsResponse hotProductsResponse = API.fetchSynchronized(new ProductApi.HotProductsRequest(categoryId));
        if (hotProductsResponse != null && !hotProductsResponse.isStatusError()) {
            // The hot list goes in first so it appears at the top; if the request fails, only the
            // database groups are returned.
            productMap.put("当季热门", hotProductsResponse.result);
        }

        // A database group with the same title would replace the hot list's value while keeping
        // its leading position.
        productMap.putAll(ImplFactory.getImpl(ICategoryDao.class).queryThreeProductWithSecondName(categoryId + ""));
        return productMap;
    }

    /**
     * 获取交易市场的二三级分类
     */
    @NonNull
    static Map<String, List<Product>> fetchMarketProducts(long categoryId) {
        String marketProductJson = SearchPrefrences.getInstance().getMarketProduct(categoryId);

        // Cache miss: fetch synchronously and cache the result, or fall back to the local database
        // when there is no response or an error status. Cache hit: use the cached JSON now and
        // refresh the cache in the background for the next call.
        if (TextUtils.isEmpty(marketProductJson)) {
            MarketApi.MarketProductRequest marketRequest = new MarketApi.MarketProductRequest(categoryId);
            MarketApi.MarketProductResponse response = API.fetchSynchronized(marketRequest);
            if (response == null || response.isStatusError()) {
                // This fallback returns early, so nothing is cached and the next call tries the
                // network again.
                return ImplFactory.getImpl(ICategoryDao.class).queryThreeProductWithSecondName(categoryId + "");
            } else {
                marketProductJson = response.toString();
                SearchPrefrences.getInstance().setMarketProduct(categoryId, marketProductJson);
            }
        } else {
            MarketApi.MarketProductRequest marketRequest = new MarketApi.MarketProductRequest(categoryId);
            API.fetch(marketRequest, new APICallback<MarketApi.MarketProductResponse>() {
                @Override
                public void completedResponse(IAPIRequest request, MarketApi.MarketProductResponse response) {
                    if (response.isStatusError()) {
                        return;
                    }

                    SearchPrefrences.getInstance().setMarketProduct(categoryId, response.toString());
                }
            });
        }

        // Parses whichever JSON was chosen above. Unparseable JSON or a missing result yields an
        // empty map. Entries are keyed by upname, with a later duplicate replacing an earlier one.
        MarketApi.MarketProductResponse response = JsonHelper.json2obj(marketProductJson, MarketApi.MarketProductResponse.class);
        Map<String, List<Product>> products;
        if (response != null && response.getResult() != null) {
            products = new LinkedHashMap<>();
            for (MarketProductListEntity entity : response.getResult()) {
                products.put(entity.upname, entity.products);
            }
        } else {
            products = new HashMap<>();
        }
        return products;
    }

    /**
     * 获取品种选择器
     */
    public static IBreedSelector getBreedSelector(String source, long upId) {
        source = source == null ? "" : source;

        IBreedSelector breedSelector;
        switch (source) {
            case sourceMarket://搜索页市场
            case sourceMarketEssay://非农大类信息
                // Market sources show only the fourth-level products under the given id.
                breedSelector = id -> ImplFactory.getImpl(IProductDao.class).query4LevelProductsByUpid(id);
                break;
            case sourceSupplyHall:
            default:
                breedSelector = id -> {
                    IProductDao productDao = ImplFactory.getImpl(IProductDao.class);
                    List<Product> productList = productDao.query4LevelProductsByUpid(id);
                    // Other sources prepend the product with the given id itself: children [a, b]
                    // of product 5 become [product 5, a, b]. The list returned by the DAO is
                    // modified in place.
                    productList.add(0, productDao.queryProductById(id));
                    return productList;
                };
        }
        return breedSelector;
    }

    /**
     * 品种选择器
     */
    public interface IBreedSelector {
        /**
         * A single-method interface, so getBreedSelector can return a lambda; upId is the product
         * id whose fourth-level products are listed.
         */
        List<Product> onShowBreeds(long upId);
    }

    /**
     * 商品选择器
     */
    public interface IProductSelector {
        /**
         * Keys are group titles and values are the products in each group, in map iteration order.
         */
        Map<String, List<Product>> onShowProducts(long upId);
    }

    /**
     * 品类选择器
     */
    public interface ICategorySelector {
        List<Category> onShowCategories();
    }
}
