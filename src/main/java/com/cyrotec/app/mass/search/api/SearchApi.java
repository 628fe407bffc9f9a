/*
 * Defines search and product endpoints as nested request and response pairs built on YmtRequest
 * and YmtResponse. Each request's @Get or @Post annotation gives its path, and its type argument
 * names the matching response class. Requests hold only the values they send (a term, a product id
 * or a category id), and each response either exposes a result list or adds nothing to the base
 * class.
 */
package com.cyrotec.app.mass.search.api;

import com.cyrotec.app.fetchers.api.Get;
import com.cyrotec.app.fetchers.api.Post;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;
import com.cyrotec.app.mass.search.apiEntity.ProductGroup;

import java.util.ArrayList;
import java.util.List;

public class SearchApi {

    /**
     * Takes a typed term; its reply lists the suggestions as plain strings rather than products.
     */
    @Get("supply_suggest")
    public static class SearchSupplyWihtStrRequest extends YmtRequest<SearchSupplyWihtStrResponse> {
        String term;

        public SearchSupplyWihtStrRequest(String term) {
            this.term = term;
        }

    }

    public static class SearchSupplyWihtStrResponse extends YmtResponse {
        ArrayList<String> result;

        public ArrayList<String> getResult() {
            return result;
        }

    }

    @Get("cp/suggest")
    public static class SearchProductRequest extends YmtRequest<SearchProductResponse> {
        String term;

        public SearchProductRequest(String term) {
            this.term = term;
        }
    }

    public static class SearchProductResponse extends YmtResponse {
        List<Product> result;

        public List<Product> getResult() {
            return result;
        }
    }




    /**
     * Sends no fields; the hot products come back in HotSearchResponse.result.
     */
    @Get("supply_search/p/search/hot_products")
    public static class HotSearchRequest extends YmtRequest<HotSearchResponse> {

    }

    public static class HotSearchResponse extends YmtResponse {
        private List<Product> result;

        public List<Product> getResult() {
            return result;
        }
    }






    @Post("jy/v12/purchase/check_publish_product")
    public static class PublishProductCheckRequest extends YmtRequest<PublishProductCheckResponse> {
        long product_id;

        public PublishProductCheckRequest(long product_id) {
            this.product_id = product_id;
        }
    }

    /**
     * Adds nothing to YmtResponse, so the check's outcome can only be read from the base class.
     */
    public static class PublishProductCheckResponse extends YmtResponse {

    }




    @Post("/cp/v1/product_list")
    public static class ProductListRequest extends YmtRequest<ProductListResponse> {
        long category_id;

        public ProductListRequest(long category_id) {
            this.category_id = category_id;
        }
    }

    public static class ProductListResponse extends YmtResponse{
        /**
         * Unlike the other responses, result is public with no getter and holds products grouped
         * under titles.
         */
        public List<ProductGroup> result;
    }


}
