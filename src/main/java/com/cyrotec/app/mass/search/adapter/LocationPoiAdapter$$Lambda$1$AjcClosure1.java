package com.cyrotec.app.mass.search.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LocationPoiAdapter$$Lambda$1$AjcClosure1 extends AroundClosure {
  public LocationPoiAdapter$$Lambda$1$AjcClosure1(Object[] args) {
    super(args);
  }

  /**
   * Unpacks the listener, view and join point from state and runs executeClick, which posts the
   * selection.
   */
  public Object run(Object[] args) {
    Object[] state = (Object[])this.state;
    LocationPoiAdapter$$Lambda$1.executeClick((LocationPoiAdapter$$Lambda$1)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
