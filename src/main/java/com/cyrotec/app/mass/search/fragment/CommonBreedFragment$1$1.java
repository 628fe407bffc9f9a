package com.cyrotec.app.mass.search.fragment;

import rx.functions.Action0;

    /**
     * Completion hook for the load chain. Its call is empty, so completion has no effect.
     */
    class CommonBreedFragment$1$1 implements Action0 {
        final CommonBreedFragment$1 owner;

        CommonBreedFragment$1$1(CommonBreedFragment$1 owner) {
            this.owner = owner;
        }

        @Override
        public void call() {

        }
    }
