// Stand-in for the host plug-in SDK's ProductApi: the hot products of a first-level category.
package com.cyrotec.app.plugin.common.api;

import com.cyrotec.app.fetchers.api.Get;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;

import java.util.List;

public class ProductApi {

    @Get("cp/v1/hot_products")
    public static class HotProductsRequest extends YmtRequest<HotProductsResponse> {
        long category_id;

        public HotProductsRequest(long categoryId) {
            this.category_id = categoryId;
        }
    }

    public static class HotProductsResponse extends YmtResponse {
        public List<Product> result;
    }
}
