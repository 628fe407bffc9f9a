// Stand-in for the host app's local product database (not served): the catalog read once from catalog.json on the class path.
package com.cyrotec.app.mass.database;

import com.cyrotec.app.mass.database.entity.Clazz;
import com.cyrotec.app.mass.database.entity.Product;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Catalog {

    public static class FirstLevel {
        public long id;
        public String name;
        public int class_id;
        /** Whether the category has market prices. */
        public boolean market;
    }

    public static class SecondLevel {
        public long id;
        public String name;
        /** The first-level category. */
        public long upid;
    }

    public List<Clazz> classes;
    public List<FirstLevel> first_level;
    public List<SecondLevel> second_level;
    /** Level-3 products and level-4 breeds. */
    public List<Product> products;
    /** Ids of products that may not be published for purchase (their breeds neither). */
    public List<Long> no_purchase;

    private static Catalog instance;

    public static synchronized Catalog get() {
        if (instance == null) {
            try (Reader reader = new InputStreamReader(Catalog.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)) {
                instance = new Gson().fromJson(reader, Catalog.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public Product product(long id) {
        for (Product product : products) {
            if (product.getId() == id) {
                return product;
            }
        }
        return null;
    }

    public FirstLevel firstLevel(long id) {
        for (FirstLevel category : first_level) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public SecondLevel secondLevel(long id) {
        for (SecondLevel category : second_level) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public List<SecondLevel> secondLevels(long firstLevelId) {
        List<SecondLevel> list = new ArrayList<>();
        for (SecondLevel category : second_level) {
            if (category.upid == firstLevelId) {
                list.add(category);
            }
        }
        return list;
    }

    /** The level-3 products of a second-level category. */
    public List<Product> productsOf(long secondLevelId) {
        List<Product> list = new ArrayList<>();
        for (Product product : products) {
            if (product.isThirdLevelProduct() && product.getCategory_id() == secondLevelId) {
                list.add(product);
            }
        }
        return list;
    }

    /** The level-4 breeds under a product. */
    public List<Product> breedsOf(long productId) {
        List<Product> list = new ArrayList<>();
        for (Product product : products) {
            if (!product.isThirdLevelProduct() && product.getUpid() == productId) {
                list.add(product);
            }
        }
        return list;
    }

    /** The first-level category of a product, or of a breed through its product; 0 when unknown. */
    public long firstLevelIdOf(long productId) {
        Product product = product(productId);
        if (product != null && !product.isThirdLevelProduct()) {
            product = product(product.getUpid());
        }
        SecondLevel second = product == null ? null : secondLevel(product.getCategory_id());
        return second == null ? 0 : second.upid;
    }
}
