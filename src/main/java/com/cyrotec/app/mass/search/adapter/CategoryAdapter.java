package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.fragment.CategoryFragment;
import com.cyrotec.app.plugin.common.adapter.BaseRecyclerViewAdapter;
import com.cyrotec.app.plugin.common.manager.CategoryManager;

/**
 * Binds Category items to icon-and-name rows; a tap hands the tapped item to the select listener,
 * if one is set.
 */
public class CategoryAdapter extends BaseRecyclerViewAdapter<CategoryAdapter.ViewHolder> {

    CategoryFragment.OnCategorySelectListener categorySelectListener;

    @Override
    public void configViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because initViewHolder always returns this adapter's own ViewHolder type.
        ViewHolder actuallyHolder = (ViewHolder) holder;
        bindCategoryHolder(actuallyHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder initViewHolder(ViewGroup parent, int position) {
        return createCategoryHolder(parent,position);
    }

    public CategoryAdapter(Context context, LinearLayoutManager layoutManager) {
        super(context, layoutManager);
    }

    public ViewHolder createCategoryHolder(ViewGroup parent, int position) {
        // Inflated with a null parent, so layout params on the item layout's root are not applied.
        return new ViewHolder(View.inflate(context, R.layout.item_category,null));

    }

    public void bindCategoryHolder(ViewHolder holder,final int position){
        Category category = (Category)getItem(position);
        holder.categoryIcon.setImageResource(CategoryManager.getInstance().getCategoryViewIconId((int) category.getId()));
        holder.categoryName.setText(category.getName());
        // A fresh listener per bind captures this position, and the item is fetched again at click
        // time.
        holder.rootView.setOnClickListener(new CategoryAdapter$1(this, position));
    }

    public void setCategorySelectListener(CategoryFragment.OnCategorySelectListener categorySelectListener) {
        this.categorySelectListener = categorySelectListener;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private final TextView categoryName;
        private final ImageView categoryIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.categoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
            this.categoryIcon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
        }
    }
}
