// Stand-in for the host app's product DAO interface (local product database, not served).
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

public interface IProductDao {
    List<Product> query4LevelProductsByUpid(long upid);

    Product queryProductById(long id);

    String queryProductNameById(long id);
}
