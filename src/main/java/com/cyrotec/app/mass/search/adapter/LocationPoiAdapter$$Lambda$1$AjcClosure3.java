package com.cyrotec.app.mass.search.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationPoiAdapter$$Lambda$1$AjcClosure3 extends AroundClosure {
  public LocationPoiAdapter$$Lambda$1$AjcClosure3(Object[] args) {
    super(args);
  }

  /**
   * Unpacks the same state triple and runs handleClick, which wraps executeClick in
   * onInteractionEvent.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[])this.state;
    LocationPoiAdapter$$Lambda$1.handleClick((LocationPoiAdapter$$Lambda$1)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
