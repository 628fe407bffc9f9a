/*
 * Shows categories in a RecyclerView, one row per item with an icon and a name, and reports a
 * tapped category to a selection listener. Binding gives each row a CategoryClickListener fixed to
 * that row's position. A click passes through two stages. onClick hands a closure to
 * EventHandler.logClick, and that closure runs handleClick. handleClick hands a second closure to
 * onInteractionEvent, and that one runs executeSelect. The listener is reached only when
 * EventHandler runs the closures it is given and setCategorySelectListener has been called.
 */
package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.fragment.CategoryFragment;
import com.cyrotec.app.plugin.common.adapter.BaseRecyclerViewAdapter;
import com.cyrotec.app.plugin.common.manager.CategoryManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class CategoryAdapter extends BaseRecyclerViewAdapter<CategoryAdapter.ViewHolder> {

    /**
     * Read when a row is clicked, not when it is bound, so a listener set after binding still
     * receives clicks; while it is null a click ends without a selection.
     */
    CategoryFragment.OnCategorySelectListener categorySelectListener;

    @Override
    public void configViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class passes a plain RecyclerView.ViewHolder; the cast holds because
        // initViewHolder always creates this adapter's ViewHolder.
        bindCategoryHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder initViewHolder(ViewGroup parent, int position) {
        // The int argument is forwarded as position, but createCategoryHolder does not use it.
        return createCategoryHolder(parent,position);
    }

    public CategoryAdapter(Context context, LinearLayoutManager layoutManager) {
        super(context, layoutManager);
    }

    public ViewHolder createCategoryHolder(ViewGroup parent, int position) {
        // Inflates without a parent; the context used here is inherited from
        // BaseRecyclerViewAdapter.
        return new ViewHolder(View.inflate(context, R.layout.item_category,null));

    }

    public void bindCategoryHolder(ViewHolder holder,final int position){
        // Items must be Category instances; any other type fails this cast.
        Category category = (Category)getItem(position);
        // The category id is narrowed to int before CategoryManager maps it to an image resource
        // id.
        holder.categoryIcon.setImageResource(CategoryManager.getInstance().getCategoryViewIconId((int) category.getId()));
        holder.categoryName.setText(category.getName());
        // A new listener is made on every bind and keeps this bind's position; the item is looked
        // up at that index only when tapped, so it is whatever item sits there at click time.
        holder.rootView.setOnClickListener(new CategoryClickListener(this, position));
    }

    public void setCategorySelectListener(CategoryFragment.OnCategorySelectListener categorySelectListener) {
        this.categorySelectListener = categorySelectListener;
    }

    /**
     * Keeps the row's root view and its two child views so binding does not look them up again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private final TextView categoryName;
        private final ImageView categoryIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.categoryName = itemView.findViewById(R.id.tv_category_name);
            this.categoryIcon = itemView.findViewById(R.id.iv_category_icon);
        }
    }

    /**
     * Keeps the adapter and the row position so that executeSelect can fetch the item when the
     * click arrives.
     */
    static class CategoryClickListener implements View.OnClickListener {
        final CategoryAdapter adapter;
        final int position;
        /**
         * Describes the execution of onClick; built once for the class in the static initializer
         * and shared by every click's join point.
         */
        private static JoinPoint.StaticPart pointcut;

        static {
            initPointcut();
        }

        private static void initPointcut() {
            Factory factory = new Factory("CategoryAdapter.java", CategoryClickListener.class);
            pointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.adapter.CategoryAdapter$CategoryClickListener", "android.view.View", "v", "", "void"), 42);
        }

        CategoryClickListener(CategoryAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Final stage of a click: fetches the item at the stored position and passes it to the
         * adapter's current listener. The view and join point are not used.
         */
        static final void executeSelect(CategoryClickListener listener, View view, JoinPoint joinPoint) {
            if (listener.adapter.categorySelectListener != null) {
                listener.adapter.categorySelectListener.onCategorySelect((Category) listener.adapter.getItem(listener.position));
            }

        }

        /**
         * Middle stage, run only from HandleClickClosure: wraps the same listener, view and join
         * point in a SelectClosure for onInteractionEvent.
         */
        static final void handleClick(CategoryClickListener listener, View view, JoinPoint joinPoint) {
            EventHandler handler = EventHandler.aspectOf();
            Object[] closureArgs = new Object[]{listener, view, joinPoint};
            handler.onInteractionEvent((new SelectClosure(closureArgs)).linkClosureAndJoinPoint(69648));
        }

        // The click is routed through the EventHandler aspect, which logs it before running the selection.
        public void onClick(View view) {
            try {
                // The join point names this listener as both the executing object and the target,
                // with the clicked view as its one argument.
                JoinPoint joinPoint = Factory.makeJP(pointcut, this, this, view);
                EventHandler handler = EventHandler.aspectOf();
                Object[] closureArgs = new Object[]{this, view, joinPoint};
                handler.logClick((new HandleClickClosure(closureArgs)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Anything thrown while the handler runs, checked or not, leaves onClick
                // unwrapped.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * run ignores its own parameter and reads the state array filled by the constructor, in
         * the order listener, view, join point.
         */
        public static class SelectClosure extends AroundClosure {
            public SelectClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                executeSelect((CategoryClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }

        /**
         * Uses the same state order as SelectClosure, but run starts the middle stage instead of
         * the final one.
         */
        public static class HandleClickClosure extends AroundClosure {
            public HandleClickClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                handleClick((CategoryClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }
}
