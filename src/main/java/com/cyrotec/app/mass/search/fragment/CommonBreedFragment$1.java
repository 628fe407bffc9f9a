package com.cyrotec.app.mass.search.fragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the breeds for fragment.productId. The fetch, filter, split and button build run on io.
 * observeOn switches to the main thread before views are added to breedContainer.
 */
class CommonBreedFragment$1 implements Runnable {
    final CommonBreedFragment
    fragment;

    CommonBreedFragment$1(CommonBreedFragment
                                  fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Observable.just(fragment.productId)
                .subscribeOn(Schedulers.io())
                .map(CommonBreedFragment$1$$Lambda$1.create(this))
                .filter(CommonBreedFragment$1$$Lambda$2.getInstance())
                .flatMap(CommonBreedFragment$1$$Lambda$3.getInstance())
                .map(CommonBreedFragment$1$$Lambda$4.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new CommonBreedFragment$1$1(this))
                .subscribe(CommonBreedFragment$1$$Lambda$5.create(this));
    }
}
