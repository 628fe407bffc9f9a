package com.cyrotec.app.mass.search.fragment;

import com.cyrotec.app.plugin.common.util.DialogHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the breeds for fragment.productId. The fetch, filter and split run on io. observeOn
 * switches to the main thread before the buttons are built and added to breedContainer. A failed
 * load only dismisses the progress dialog.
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
                .observeOn(AndroidSchedulers.mainThread())
                .map(CommonBreedFragment$1$$Lambda$4.create(this))
                .doOnCompleted(new CommonBreedFragment$1$1(this))
                .subscribe(CommonBreedFragment$1$$Lambda$5.create(this), throwable -> DialogHelper.dismissDialog());
    }
}
