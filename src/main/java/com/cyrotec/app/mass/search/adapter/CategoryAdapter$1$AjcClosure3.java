package com.cyrotec.app.mass.search.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CategoryAdapter$1$AjcClosure3 extends AroundClosure {
  public CategoryAdapter$1$AjcClosure3(Object[] args) {
    super(args);
  }

  /**
   * Unpacks the same state triple and runs handleClick, which wraps the selection in
   * onInteractionEvent.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[])this.state;
    CategoryAdapter$1.handleClick((CategoryAdapter$1)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
