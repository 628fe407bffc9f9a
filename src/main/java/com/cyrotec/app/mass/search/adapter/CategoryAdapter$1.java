package com.cyrotec.app.mass.search.adapter;

import android.view.View;

import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.mass.database.entity.Category;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

 /**
  * Click listener holding the adapter and the row position captured when the row was bound.
  */
 class CategoryAdapter$1 implements View.OnClickListener {
     final  CategoryAdapter adapter;
     final  int position;
    private static JoinPoint.StaticPart pointcut;

    static {
        initPointcut();
    }

    private static void initPointcut() {
        Factory factory = new Factory("CategoryAdapter.java", CategoryAdapter$1.class);
        // Built once per class in the static block, so every click shares this static part.
        pointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.adapter.CategoryAdapter$1", "android.view.View", "v", "", "void"), 42);
    }

     CategoryAdapter$1(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Does nothing when no select listener is set; otherwise it fetches the item at the captured
     * position at click time.
     */
    static final void executeSelect(CategoryAdapter$1 listener, View view, JoinPoint joinPoint) {
        if (listener.adapter.categorySelectListener != null) {
            listener.adapter.categorySelectListener.onCategorySelect((Category) listener.adapter.getItem(listener.position));
        }

    }

    static final void handleClick(CategoryAdapter$1 listener, View view, JoinPoint joinPoint) {
        // Inner layer: onInteractionEvent receives a closure that leads to executeSelect.
        EventHandler handler = EventHandler.aspectOf();
        Object[] closureArgs = new Object[]{listener, view, joinPoint};
        handler.onInteractionEvent((new CategoryAdapter$1$AjcClosure1(closureArgs)).linkClosureAndJoinPoint(69648));
    }

    // The click is routed through the EventHandler aspect, which logs it before running the selection.
    public void onClick(View view) {
        try {
            // A join point is made per click; the chain runs logClick, then handleClick, then
            // executeSelect.
            JoinPoint joinPoint = Factory.makeJP(pointcut, this, this, view);
            EventHandler handler = EventHandler.aspectOf();
            Object[] closureArgs = new Object[]{this, view, joinPoint};
            handler.logClick((new CategoryAdapter$1$AjcClosure3(closureArgs)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the chain leaves onClick unchanged, checked or not.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
