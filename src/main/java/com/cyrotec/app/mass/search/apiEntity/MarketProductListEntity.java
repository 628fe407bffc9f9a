/*
 * Holds one group of market products together with its upname and upid values.
 */
package com.cyrotec.app.mass.search.apiEntity;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

public class MarketProductListEntity {

    public List<Product> products;
    public String upname;
    public int upid;

}
