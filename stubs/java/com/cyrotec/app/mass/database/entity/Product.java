// Stand-in for the host app's product record (local product database, not served): a level-3 product or a level-4 breed.
package com.cyrotec.app.mass.database.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class Product implements Serializable {
    private long id;
    private String name;
    /** 0 for a level-3 product; for a level-4 breed, the id of its product. */
    private long upid;
    /** The second-level category the product (or the breed's product) belongs to. */
    private long category_id;
    private int level;
    private boolean isHot;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return name;
    }

    public long getUpid() {
        return upid;
    }

    public long getCategory_id() {
        return category_id;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isThirdLevelProduct() {
        return level == 3;
    }

    public String getV5SeachString() {
        return name;
    }

    public String toJson4Save() {
        return new Gson().toJson(this);
    }

    public Product fromJson(String json) {
        return new Gson().fromJson(json, Product.class);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && ((Product) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
