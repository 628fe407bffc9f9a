package com.cyrotec.app.mass.search.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Wraps interceptClick for logClick. The state order {listener, view, joinPoint} must match the
 * array built in onClick.
 */
public class CommonBreedFragment$$Lambda$2$AjcClosure3 extends AroundClosure {
	public CommonBreedFragment$$Lambda$2$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		CommonBreedFragment$$Lambda$2.interceptClick((CommonBreedFragment$$Lambda$2)state[0], (View) state[1], (JoinPoint) state[2]);
		return null;
	}
}
