// Stand-in for the host app's category DAO interface (local product database, not served).
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Clazz;
import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;
import java.util.Map;

public interface ICategoryDao {
    List<Clazz> queryAllSuperClasses();

    List<Category> queryAllFirstLevelCategories();

    List<Category> queryFirstLevelCategoriesByClassId(int classId);

    /** Second-level category name -> its level-3 products, in catalog order. */
    Map<String, List<Product>> queryThreeProductWithSecondName(String firstLevelId);

    String queryCategoryNameById(long categoryId);

    /** The first-level category of a product or a breed; 0 when the id is unknown. */
    long queryFirstLevelCategoryIdIdByProductId(long productId);
}
