/*
 * Defines the market endpoints as nested request and response pairs. Each request names its path
 * in a @Post annotation and its reply type through the SearchRequest type argument. The product
 * request sends a category_id, and its reply holds grouped product entities.
 */
package com.cyrotec.app.mass.search.api;

import com.cyrotec.app.fetchers.api.Post;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;
import com.cyrotec.app.mass.search.SearchRequest;
import com.cyrotec.app.mass.search.apiEntity.MarketProductListEntity;

import java.util.List;

public class MarketApi {

    public MarketApi() {
    }


    @Post("price/v12/market/categorise")
    public static class MarketCategoryRequest extends SearchRequest<MarketCategoryResponse> {

    }

    public static class MarketCategoryResponse extends YmtResponse {
    }

    @Post("price/v12/market/products")
    public static class MarketProductRequest extends SearchRequest<MarketProductResponse> {
        long category_id;

        public MarketProductRequest(long category_id) {
            this.category_id = category_id;
        }

    }

    public static class MarketProductResponse extends YmtResponse {
        private List<MarketProductListEntity> result;

        public List<MarketProductListEntity> getResult() {
            return result;
        }

        @Override
        public String toString() {
            // Neither pattern has regex metacharacters, so every "product_" anywhere in the
            // parent's text is dropped and "is_hot" becomes "isHot", e.g. "product_name" gives
            // "name".
            return super.toString().replaceAll("product_", "").replaceAll("is_hot", "isHot");
        }
    }

}
