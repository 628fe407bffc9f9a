package com.cyrotec.app.mass.search.fragment;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * State is {fragment, savedInstanceState, joinPoint}, as packed in onCreate; run forwards it to
 * onCreateBody.
 */
public class CommonBreedFragment$AjcClosure1 extends AroundClosure {
	public CommonBreedFragment$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		CommonBreedFragment.onCreateBody((CommonBreedFragment)state[0], (Bundle) state[1], (JoinPoint) state[2]);
		return null;
	}
}
