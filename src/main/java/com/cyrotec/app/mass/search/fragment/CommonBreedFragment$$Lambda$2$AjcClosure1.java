package com.cyrotec.app.mass.search.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * State is {listener, view, joinPoint}; run unpacks it in that order and reports the selected
 * product.
 */
public class CommonBreedFragment$$Lambda$2$AjcClosure1 extends AroundClosure {
	public CommonBreedFragment$$Lambda$2$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		CommonBreedFragment$$Lambda$2.onBreedClickBody((CommonBreedFragment$$Lambda$2)state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
