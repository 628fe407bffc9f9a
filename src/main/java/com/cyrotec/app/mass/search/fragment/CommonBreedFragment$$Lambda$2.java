package com.cyrotec.app.mass.search.fragment;

import android.view.View;

import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.mass.database.entity.Product;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for one breed button. It holds the Product it reports, captured when the button
 * is built.
 */
final class CommonBreedFragment$$Lambda$2 implements View.OnClickListener {
	private static final JoinPoint.StaticPart onClickJoinPoint;

	private final CommonBreedFragment fragment;
	private final Product product;

	static {
    Factory factory = new Factory("<Unknown>", CommonBreedFragment$$Lambda$2.class); onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment$$Lambda$2", "android.view.View", "arg0", "", "void"), 0);
	}
	private CommonBreedFragment$$Lambda$2(CommonBreedFragment fragment, Product product) {
		this.fragment = fragment;
		this.product = product;
	}

	public static View.OnClickListener create(CommonBreedFragment fragment, Product product) {
		return new CommonBreedFragment$$Lambda$2(fragment, product);
	}

    /**
     * Does nothing once the fragment is detached, because onDetach clears breedSelectListener.
     */
    static final void onBreedClickBody(CommonBreedFragment$$Lambda$2 listener, View v, JoinPoint joinPoint){
		if (listener.fragment.breedSelectListener != null)
            listener.fragment.breedSelectListener.onBreedSelect(listener.product);
	}

    /**
     * Second stage: hands the same view and join point on to onInteractionEvent, which runs
     * onBreedClickBody.
     */
    static final void interceptClick(CommonBreedFragment$$Lambda$2 listener, View view, JoinPoint joinPoint)
    {
    	EventHandler.aspectOf().onInteractionEvent(new CommonBreedFragment$$Lambda$2$AjcClosure1(new Object[] {
    			listener, view, joinPoint
    	}).linkClosureAndJoinPoint(69648));
    }

	@Override
	public void onClick(View view) {
	    JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
	    try {
	      EventHandler.aspectOf().logClick(new CommonBreedFragment$$Lambda$2$AjcClosure3(new Object[] {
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
