package com.cyrotec.app.mass.search.activity;

import android.os.Bundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CategorySelectorActivity$AjcClosure1 extends AroundClosure {
	public CategorySelectorActivity$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public java.lang.Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The slot order (activity, bundle, join point) must match the array built in onCreate.
		CategorySelectorActivity.onCreateBody((CategorySelectorActivity) state[0], (Bundle) state[1],  (JoinPoint) state[2]);
		return null;
	}
}
