package com.cyrotec.app.mass.search.fragment;

import com.cyrotec.app.mass.database.entity.Product;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class CommonBreedFragment$1$$Lambda$3 implements Func1 {
    private static final CommonBreedFragment$1$$Lambda$3 instance = new CommonBreedFragment$1$$Lambda$3();

    private CommonBreedFragment$1$$Lambda$3() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Observable.from((List<Product>) o);
    }
}
