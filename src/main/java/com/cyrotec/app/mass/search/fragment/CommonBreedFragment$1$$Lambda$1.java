package com.cyrotec.app.mass.search.fragment;

import com.cyrotec.app.mass.search.manager.SelectorFactory;

import rx.functions.Func1;

final class CommonBreedFragment$1$$Lambda$1 implements Func1 {
    private final CommonBreedFragment$1 owner;

    private CommonBreedFragment$1$$Lambda$1(CommonBreedFragment$1 owner) {
        this.owner = owner;
    }

    public static Func1 create(CommonBreedFragment$1 owner) {
        return new CommonBreedFragment$1$$Lambda$1(owner);
    }

    @Override
    public Object call(Object o) {
        Long productId = (Long) o;
        return SelectorFactory.getBreedSelector(owner.fragment.source, productId).onShowBreeds(productId);
    }
}
