// Stand-in for the host app's product DAO (local product database, not served): answers from the catalog.
package com.cyrotec.app.mass.database.dao.impl;

import com.cyrotec.app.mass.database.Catalog;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

public class ProductDaoImpl implements IProductDao {
    private final Catalog catalog = Catalog.get();

    @Override
    public List<Product> query4LevelProductsByUpid(long upid) {
        return catalog.breedsOf(upid);
    }

    @Override
    public Product queryProductById(long id) {
        return catalog.product(id);
    }

    @Override
    public String queryProductNameById(long id) {
        Product product = catalog.product(id);
        return product == null ? null : product.getName();
    }
}
