package com.cyrotec.app.mass.search.fragment;

import com.cyrotec.app.mass.database.entity.Product;

import rx.functions.Func1;

final class CommonBreedFragment$1$$Lambda$4 implements Func1 {
    private final CommonBreedFragment$1 owner;

    private CommonBreedFragment$1$$Lambda$4(CommonBreedFragment$1 owner) {
        this.owner = owner;
    }

    public static Func1 create(CommonBreedFragment$1 owner) {
        return new CommonBreedFragment$1$$Lambda$4(owner);
    }

    @Override
    public Object call(Object o) {
        Product product = (Product) o;
        return owner.fragment.createBreedButton(product);
    }
}
