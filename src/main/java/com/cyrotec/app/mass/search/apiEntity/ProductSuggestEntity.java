/*
 * A product extended with the nullable display text that the suggestion list renders per row.
 */
package com.cyrotec.app.mass.search.apiEntity;

import android.support.annotation.Nullable;

import com.cyrotec.app.mass.database.entity.Product;

import java.io.Serializable;

public class ProductSuggestEntity extends Product implements Serializable, Cloneable{
    @Nullable
    public String text;
}
