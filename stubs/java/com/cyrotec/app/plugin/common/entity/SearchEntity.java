// Stand-in for the host plug-in SDK's search history entry: entries are equal when their search strings are.
package com.cyrotec.app.plugin.common.entity;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.Objects;

public class SearchEntity {
    public String searchString;
    public Product product;
    public long timestemp;

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchEntity && Objects.equals(((SearchEntity) o).searchString, searchString);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(searchString);
    }
}
