package com.cyrotec.app.mass.search.fragment;

import android.widget.RadioButton;

import com.cyrotec.app.plugin.common.util.DialogHelper;

import rx.functions.Action1;

final class CommonBreedFragment$1$$Lambda$5 implements Action1 {
    private final CommonBreedFragment$1 owner;

    private CommonBreedFragment$1$$Lambda$5(CommonBreedFragment$1 owner) {
        this.owner = owner;
    }

    public static Action1 create(CommonBreedFragment$1 owner) {
        return new CommonBreedFragment$1$$Lambda$5(owner);
    }

    @Override
    public void call(Object o) {
        DialogHelper.dismissDialog();
        RadioButton productButton = (RadioButton) o;
        owner.fragment.breedContainer.addView(productButton);
    }
}
