package com.cyrotec.app.mass.search.fragment;

import android.view.View;

import com.cyrotec.app.fetchers.api.EventHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the add-product view. A click passes through logClick, then
 * onInteractionEvent, and only then opens the page.
 */
final class CommonBreedFragment$$Lambda$1 implements View.OnClickListener {
	private static final JoinPoint.StaticPart onClickJoinPoint;

	private final CommonBreedFragment fragment;
	static {
    Factory factory = new Factory("<Unknown>", CommonBreedFragment$$Lambda$1.class); onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment$$Lambda$1", "android.view.View", "arg0", "", "void"), 0);
	}
	private CommonBreedFragment$$Lambda$1(CommonBreedFragment fragment) {
		this.fragment = fragment;
	}

	public static View.OnClickListener create(CommonBreedFragment fragment) {
		return new CommonBreedFragment$$Lambda$1(fragment);
	}

    /**
     * Innermost step, reached through AjcClosure1 once onInteractionEvent runs it.
     */
    static final void onAddProductClickBody(CommonBreedFragment$$Lambda$1 listener, View v, JoinPoint joinPoint){
		listener.fragment.openAddProductPage();
	}

    /**
     * Second stage: hands the same view and join point on to onInteractionEvent.
     */
    static final void interceptClick(CommonBreedFragment$$Lambda$1 listener, View view, JoinPoint joinPoint)
    {
    	EventHandler.aspectOf().onInteractionEvent(new CommonBreedFragment$$Lambda$1$AjcClosure1(new Object[] {
    			listener, view, joinPoint
    	}).linkClosureAndJoinPoint(69648));
    }

	@Override
	public void onClick(View view) {

	    JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
	    try {
	      EventHandler.aspectOf().logClick(new CommonBreedFragment$$Lambda$1$AjcClosure3(new Object[] {
	    		  this, view, joinPoint
	      }).linkClosureAndJoinPoint(69648));
	    } catch (Throwable throwable) {
		      // Any throwable from the handler is rethrown as is, not wrapped.
		      throw rethrow(throwable);
		    } 
	}
	
	/**
	 * The unchecked generic cast lets a checked Throwable leave without a throws clause. The
	 * return type only lets callers write "throw rethrow(...)".
	 */
	@SuppressWarnings("unchecked") 
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
	    throw (T) ex;
	  }
}
