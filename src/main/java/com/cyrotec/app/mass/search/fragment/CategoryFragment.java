/*
 * Shows a grid of categories in a fragment and reports the user's pick to the host activity. The
 * factory methods put the source, the column count and an optional class id into the arguments,
 * and onCreate reads them back. onAttach takes the host as the selection listener. onCreateView
 * builds the grid once and passes that listener to the adapter. It then loads categories for the
 * stored class id through a selector chosen by source.
 */
package com.cyrotec.app.mass.search.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.adapter.CategoryAdapter;
import com.cyrotec.app.mass.search.manager.SelectorFactory;
import com.cyrotec.app.plugin.common.YmtPluginFragment;
import com.cyrotec.app.plugin.common.manager.YMTGridLayoutManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 一级品类列表
 */
@PageID("sub_category_select")
@PageName("一级品类列表|一级品类列表")
public class CategoryFragment extends YmtPluginFragment {
    public static final String CLASS_ID_KEY = "class_id";
    public static final String COLUMN_KEY = "column";
    private static final String SOURCE_KEY = "source";
    /**
     * Used by the one-argument factory, which also passes class id 0, so that fragment stores no
     * class id.
     */
    private static final int DEFAULT_COLUMN = 3;
    private View rootView;
    String source;
    private int classId;
    private OnCategorySelectListener listener;

    private RecyclerView recyclerView;
    private YMTGridLayoutManager layoutManager;
    CategoryAdapter adapter;

    public static CategoryFragment newInstance(String source) {
        return newInstance(source, DEFAULT_COLUMN, 0);
    }

    /**
     * The class id is stored only when it is positive. For example, newInstance("s", 4, 0) stores
     * just the source and a column count of 4, so onCreate falls back to class id 0.
     */
    public static CategoryFragment newInstance(String source, int column, int classId) {
        CategoryFragment f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putString(SOURCE_KEY, source);
        b.putInt(COLUMN_KEY, column);
        if (classId > 0) {
            b.putInt(CLASS_ID_KEY, classId);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, source stays null and classId stays 0.
        if (getArguments() != null) {
            source = getArguments().getString(SOURCE_KEY);
            classId = getArguments().getInt(CLASS_ID_KEY, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching fails. onAttach runs before
        // onCreateView, so the field is set by the time initViews hands it to the adapter.
        if (context instanceof OnCategorySelectListener) {
            listener = (OnCategorySelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCategorySelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the inflated view, detaching it from any previous parent
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            initViews(rootView);
            makeData();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rc_category_list);
        // The span count comes from the column argument, for example 3 for fragments made by the
        // one-argument factory.
        layoutManager = new YMTGridLayoutManager(getAttachActivity(), getArguments().getInt(COLUMN_KEY));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new CategoryAdapter(getAttachActivity(), layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Each item gets px_15 on its left and right and px_18 on its top and bottom. Two
        // neighbouring items each add their own offset, so the gap between them is the sum of the
        // two.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px_15);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px_15);
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px_18);
                outRect.top = getResources().getDimensionPixelSize(R.dimen.px_18);
            }
        });
        // This runs only when the view is first inflated, because later calls to onCreateView
        // reuse rootView.
        adapter.setCategorySelectListener(listener);
    }

    private void makeData() {
        loadCategories(classId);
    }

    /**
     * Public, so callers can reload the grid for another class id. It uses the current source but
     * does not write the new id into the classId field.
     */
    public void loadCategories(int classId) {
        // The selector lookup and onShowCategories run on the io scheduler. The adapter is only
        // updated on the main thread; a failed lookup leaves it as it is.
        Observable.just(classId)
                .subscribeOn(Schedulers.io())
                .map(integer -> SelectorFactory.getCategorySelector(source, integer).onShowCategories())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> adapter.updateData(categories), throwable -> {
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference when the fragment leaves its activity. onAttach sets it again
        // on the next attach.
        listener = null;
    }

    /**
     * Implemented by the host activity and passed to the adapter, which reports the chosen
     * category through it.
     */
    public interface OnCategorySelectListener {
        void onCategorySelect(Category categoryVO);
    }
}
