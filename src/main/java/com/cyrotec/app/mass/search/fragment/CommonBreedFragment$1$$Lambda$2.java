package com.cyrotec.app.mass.search.fragment;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

import rx.functions.Func1;

final class CommonBreedFragment$1$$Lambda$2 implements Func1 {
    private static final CommonBreedFragment$1$$Lambda$2 instance = new CommonBreedFragment$1$$Lambda$2();

    private CommonBreedFragment$1$$Lambda$2() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        List<Product> childProducts = (List<Product>) o;
        return childProducts != null && childProducts.size() > 0;
    }
}
