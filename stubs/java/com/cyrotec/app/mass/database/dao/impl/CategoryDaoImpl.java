// Stand-in for the host app's category DAO (local product database, not served): answers from the catalog.
package com.cyrotec.app.mass.database.dao.impl;

import com.cyrotec.app.mass.database.Catalog;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Clazz;
import com.cyrotec.app.mass.database.entity.Product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryDaoImpl implements ICategoryDao {
    private final Catalog catalog = Catalog.get();

    @Override
    public List<Clazz> queryAllSuperClasses() {
        return new ArrayList<>(catalog.classes);
    }

    @Override
    public List<Category> queryAllFirstLevelCategories() {
        List<Category> list = new ArrayList<>();
        for (Catalog.FirstLevel first : catalog.first_level) {
            list.add(category(first.id, first.name));
        }
        return list;
    }

    @Override
    public List<Category> queryFirstLevelCategoriesByClassId(int classId) {
        List<Category> list = new ArrayList<>();
        for (Catalog.FirstLevel first : catalog.first_level) {
            if (first.class_id == classId) {
                list.add(category(first.id, first.name));
            }
        }
        return list;
    }

    @Override
    public Map<String, List<Product>> queryThreeProductWithSecondName(String firstLevelId) {
        Map<String, List<Product>> map = new LinkedHashMap<>();
        for (Catalog.SecondLevel second : catalog.secondLevels(Long.parseLong(firstLevelId))) {
            map.put(second.name, catalog.productsOf(second.id));
        }
        return map;
    }

    @Override
    public String queryCategoryNameById(long categoryId) {
        Catalog.FirstLevel first = catalog.firstLevel(categoryId);
        if (first != null) {
            return first.name;
        }
        Catalog.SecondLevel second = catalog.secondLevel(categoryId);
        return second == null ? null : second.name;
    }

    @Override
    public long queryFirstLevelCategoryIdIdByProductId(long productId) {
        return catalog.firstLevelIdOf(productId);
    }

    private static Category category(long id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        return category;
    }
}
