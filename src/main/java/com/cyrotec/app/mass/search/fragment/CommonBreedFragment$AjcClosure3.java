package com.cyrotec.app.mass.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * State matches the array packed in onCreateView. Unlike the others, run returns the body's
 * result, which becomes the fragment's view.
 */
public class CommonBreedFragment$AjcClosure3 extends AroundClosure {
	public CommonBreedFragment$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		return CommonBreedFragment.createViewBody((CommonBreedFragment)state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
	}
}
