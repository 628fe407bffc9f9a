/*
 * Holds a titled group of products, as returned in ProductListResponse.result.
 */
package com.cyrotec.app.mass.search.apiEntity;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

public class ProductGroup {
    public String title;
    public List<Product> products;
}
