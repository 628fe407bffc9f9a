package com.cyrotec.app.mass.search.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * State is {fragment, joinPoint} from makeData; run shows the dialog and starts the load.
 */
public class CommonBreedFragment$AjcClosure5 extends AroundClosure {
	public CommonBreedFragment$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		CommonBreedFragment.showProgressAndLoad((CommonBreedFragment)state[0], (JoinPoint) state[1]);
		return null;
	}
}
