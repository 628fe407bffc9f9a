// Stand-in for the host app's plug-in connector ImplFactory: hands out the host's DAO implementations (here the catalog-backed stand-ins).
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.mass.database.dao.impl.CategoryDaoImpl;
import com.cyrotec.app.mass.database.dao.impl.ProductDaoImpl;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;

public class ImplFactory {

    public static <T> T getImpl(Class<T> clazz) {
        if (clazz == ICategoryDao.class) {
            return clazz.cast(new CategoryDaoImpl());
        } else if (clazz == IProductDao.class) {
            return clazz.cast(new ProductDaoImpl());
        }
        throw new IllegalArgumentException("No implementation of " + clazz.getName());
    }
}
