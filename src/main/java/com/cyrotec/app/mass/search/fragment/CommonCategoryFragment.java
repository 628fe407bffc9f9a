/*
 * A fragment that lists a fixed set of second-level categories and lets the user search products
 * by keyword. On first view creation it builds the category area once from the category DAO, drops
 * some top-level classes depending on `source`, and adds a heading plus a grid of tags for each
 * one. A tag click goes to the host through `OnCategorySelectListener`, and `onAttach` requires
 * the host to implement it. Typing runs a delayed remote search. Its results replace the category
 * area, and the text watcher, the delayed runnable and the response callback share `keyword` and
 * `results`. A picked result goes to the host activity.
 */
package com.cyrotec.app.mass.search.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.activity.CategorySelectorActivity;
import com.cyrotec.app.mass.search.activity.CommonCategorySelectActivity;
import com.cyrotec.app.mass.search.adapter.SearchSuggestAdapter;
import com.cyrotec.app.mass.search.api.SearchApi;
import com.cyrotec.app.mass.search.manager.SelectorFactory;
import com.cyrotec.app.mass.search.utils.SimpleTextWatcher;
import com.cyrotec.app.mass.util.DisplayUtil;
import com.cyrotec.app.plugin.common.YmtPluginApp;
import com.cyrotec.app.plugin.common.YmtPluginFragment;
import com.cyrotec.app.plugin.common.entity.SearchEntity;
import com.cyrotec.app.plugin.common.util.DialogHelper;
import com.cyrotec.app.plugin.common.util.RxDao;
import com.cyrotec.app.plugin.common.view.FlowLayout;
import com.cyrotec.app.util.StatServiceUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 有限制的二三级选择Fragment，只显示部分品类，可搜索
 */
@PageID("sub_category_select_v2")
@PageName("二级品类列表|二级品类列表")
public class CommonCategoryFragment extends YmtPluginFragment implements View.OnClickListener {

    /**
     * Argument key for the style. "flow_theme" adds top padding to the category area and
     * "common_theme" removes all padding; any other value leaves the layout's own padding.
     */
    public static final String STYLE_TYPE = "style_type";

    LinearLayout productContainer;

    private EditText searchEdit;

    /**
     * Holds the latest trimmed search text. `searchRunnable` reads it when it runs, not when it is
     * posted, so a delayed search always uses the newest text.
     */
    String keyword = "";
    /**
     * Kept as a single instance so that `removeCallbacks` can cancel the search still waiting on
     * the handler.
     */
    private final Runnable searchRunnable = () -> {
        searchProducts(keyword);
    };

    /**
     * Given to the adapter once and only changed in place with clear and addAll, so
     * `notifyDataSetChanged` shows its current contents.
     */
    final List<SearchEntity> results = new ArrayList<>();
    SearchSuggestAdapter adapter;
    private ListView resultList;
    private ImageView clearButton;
    private View emptyLine;
    /**
     * Set in `onAttach` and cleared in `onDetach`. Tag clicks are forwarded only while it is
     * non-null.
     */
    OnCategorySelectListener listener;
    private View rootView;

    private static final String SOURCE_KEY = "source";

    String source; // 页面来源，不同页面入口显示二三级品类不同

    /**
     * Stays "" when there are no arguments. It may become null if the argument key is absent,
     * which is harmless because every comparison calls equals on the literal.
     */
    private String styleType = "";// 样式类型，如 flow_theme、common_theme

    /**
     * Kept so `onDestroy` can cancel a category load that is still emitting views.
     */
    private Subscription loadSubscription;

    /**
     * Both values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so `onCreate` can read them back.
     */
    public static CommonCategoryFragment newInstance(String source,String styleType) {
        CommonCategoryFragment fragment = new CommonCategoryFragment();
        Bundle args = new Bundle();
        args.putString(SOURCE_KEY, source);
        args.putString(STYLE_TYPE, styleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without `newInstance`; `source` then stays
        // null and no entry is filtered out by source.
        if (getArguments() != null) {
            source = getArguments().getString(SOURCE_KEY);
            styleType = getArguments().getString(STYLE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflating and the category load happen
        // only once per fragment instance. On later calls the cached view is first removed from
        // its old parent, because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_category, container, false);
            bindViews(rootView);
            makeData();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews(View root) {
        productContainer = root.findViewById(R.id.lv_product_root);
        LinearLayout llCategoryContainer = root.findViewById(R.id.ll_category);
        searchEdit = root.findViewById(R.id.tv_category_search);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s);
            }
        });
        if ("flow_theme".equals(styleType)){
            llCategoryContainer.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.px_265),0,0);
        }
        if ("common_theme".equals(styleType)){
            llCategoryContainer.setPadding(0,0,0,0);
        }
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                StatServiceUtil.trackEventSingleParam("publish_category_search", "function", "input_keyword");
            }
        });
        resultList = root.findViewById(R.id.lv_search_result);
        // The adapter shares the `results` list itself rather than a copy of it.
        adapter = new SearchSuggestAdapter(results, getActivity());
        resultList.setAdapter(adapter);
        clearButton = root.findViewById(R.id.iv_common_search_clear);
        clearButton.setOnClickListener(this);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatServiceUtil.trackEventSingleParam("publish_category_search", "function", "result_select");
                {
                    // Guards against a click landing on a position whose entry was cleared by a
                    // newer search. Either host's doGoSupplyOrPurchase handles the result.
                    if (results.size() > position) {
                        Product product = results.get(position).product;
                        if (product != null && getAttachActivity() != null) {
                            if (getAttachActivity() instanceof CategorySelectorActivity) {
                                ((CategorySelectorActivity) getAttachActivity()).doGoSupplyOrPurchase(product);
                            } else {
                                ((CommonCategorySelectActivity) getAttachActivity()).doGoSupplyOrPurchase(product);
                            }
                        }
                    }
                }
            }
        });
        emptyLine = root.findViewById(R.id.line_list);
    }

    /**
     * Loads the category area. The filter steps after `observeOn` run on the main thread, so
     * selector lookups and view creation happen there. For example, with source "source_market",
     * the classes named "农资" and "物流" are dropped before any selector is asked for their
     * subcategories.
     */
    private void makeData() {
        // The dialog is dismissed on the first view added, or on error, or on completion when no
        // view is emitted.
        DialogHelper.showProgressDialog(getAttachActivity());
        // 只显示部分品类
        loadSubscription = RxDao.create(ICategoryDao.class)
                .map(ICategoryDao::queryAllSuperClasses)
                .filter(clazzes -> clazzes != null && clazzes.size() > 0)
                .flatMap(clazzes -> Observable.from(clazzes))
                .filter(clazz -> {

                    // 根据条件选择性展示二级类目

                    // 来自 source_market_essay、source_market、source_quality_match 入口时，不显示“农资”、“物流”这两个品类
                    if ("source_market_essay".equals(source) || "source_market".equals(source) || "source_quality_match".equals(source)) {
                        return !("农资".equals(clazz.name) || "物流".equals(clazz.name));
                    } else {
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(clazz -> SelectorFactory.getCategorySelector(source, clazz.id).onShowCategories() != null && SelectorFactory.getCategorySelector(source, clazz.id).onShowCategories().size() > 0) // 没有细分数据或细分数据为0的不显示
                .flatMap(clazz -> Observable.just(createTitleView(clazz.name), buildCategoryTags(SelectorFactory.getCategorySelector(source, clazz.id).onShowCategories())))
                .doOnNext(view -> {
                    // This runs for every emitted view, not just the first; repeated dismiss calls
                    // are expected here. A load that ends with no view or fails dismisses it too.
                    DialogHelper.dismissDialog();
                    productContainer.addView(view);
                })
                .subscribe(view -> { }, throwable -> DialogHelper.dismissDialog(), DialogHelper::dismissDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is dropped with the fragment.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * 构造二级品类的多个标签
     */
    private View buildCategoryTags(final List<Category> categories) {
        // Builds one tag per category in a flow layout. Each tag is a quarter of the screen wide
        // with no spacing.
        FlowLayout flowLayout = new FlowLayout(getAttachActivity());
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flowLayout.setLayoutParams(layoutParams);
        Resources resources = getAttachActivity().getResources();
        // For example, a 1080-pixel screen gives 270-pixel tags, so up to four fit in a
        // screen-wide row.
        int tagWidth = DisplayUtil.getScreenWidth() / 4; // 平分整个屏幕宽度
        int tagHeight = resources.getDimensionPixelSize(R.dimen.px_98); // 标签高度
        ColorStateList colorStateList = resources.getColorStateList(R.color.selector_rb_select_tag_text_color_666666);
        for (final Category category : categories) {
            TextView categoryTag = (TextView) View.inflate(getAttachActivity(), R.layout.view_product, null);
            FlowLayout.LayoutParams tagLayoutParams = new FlowLayout.LayoutParams(tagWidth, tagHeight);
            tagLayoutParams.setHorizontalSpacing(0);
            tagLayoutParams.setVerticalSpacing(0);
            categoryTag.setLayoutParams(tagLayoutParams);
            categoryTag.setBackgroundResource(R.drawable.selector_rb_select_tag_bg);
            categoryTag.setTextColor(colorStateList);
            String productName = category.getName();
            // 名称不少于10个字时，在第5个字后换行显示
            if (productName.length() >= 10) {
                productName = productName.substring(0, 5) + "\n" + productName.substring(5);
                categoryTag.setTextSize(DisplayUtil.getFontSize(R.dimen.px_24)); // 稍微小一点
            } else {
                categoryTag.setSingleLine();
            }
            categoryTag.setText(productName);

            flowLayout.addView(categoryTag);

            // Each lambda captures its own `category`, so a click reports the tag's own entry.
            categoryTag.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCategorySelect(category);
                }
            });
        }

        return flowLayout;
    }

    /**
     * 创建可以设置Margin的TextView
     */
    private TextView createTitleView(String title) {
        Resources resources = getAttachActivity().getResources();
        TextView textView = new TextView(getAttachActivity());
        textView.setText(title);
        // LinearLayout params are used because the title is added straight into
        // `productContainer`, a LinearLayout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = resources.getDimensionPixelSize(R.dimen.px_32);
        param.bottomMargin = resources.getDimensionPixelSize(R.dimen.px_20);
        param.leftMargin = resources.getDimensionPixelSize(R.dimen.px_24);
        textView.setLayoutParams(param);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(resources.getColor(R.color.color_999999));
        // The pixel dimension is converted to dip because `setTextSize(float)` treats its argument
        // as sp.
        textView.setTextSize(DisplayUtil.px2dip(resources.getDimension(R.dimen.px_28)));
        return textView;
    }

    /**
     * 返回接口
     */
    public interface OnCategorySelectListener {
        void onCategorySelect(Category category);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time and never reaches
        // the click handlers.
        if (context instanceof OnCategorySelectListener) {
            listener = (OnCategorySelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProductSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected void onSearchTextChanged(Editable s) {

        // Records whether the previous text was empty before `keyword` is overwritten. The first
        // character typed into an empty box searches at once.
        boolean empty = TextUtils.isEmpty(keyword);
        keyword = s.toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            // A search still waiting to run is dropped, so it cannot replace the categories.
            YmtPluginApp.getHanler().removeCallbacks(searchRunnable);
            clearButton.setVisibility(View.GONE);
            productContainer.setVisibility(View.VISIBLE);
            emptyLine.setVisibility(View.GONE);
            if (results != null) {
                results.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // 延迟搜索
            Handler handler = YmtPluginApp.getHanler();
            // For example, typing "a" into an empty box posts the search immediately. Typing "b"
            // next cancels any pending run and schedules "ab" 100 ms later, and each further
            // keystroke within that window restarts the delay, so only the last text is searched.
            if (empty) {
                handler.post(searchRunnable);
            } else {
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 100);
            }
        }
    }

    /**
     * The keyword argument is the text at the moment the runnable ran. The response is shown only
     * when its status is not an error and the box is still non-empty.
     */
    private void searchProducts(String keyword) {
        SearchApi.SearchProductRequest request = new SearchApi.SearchProductRequest(keyword);
        API.fetch(request, new APICallback<SearchApi.SearchProductResponse>() {

            @Override
            public void completedResponse(IAPIRequest request, SearchApi.SearchProductResponse response) {
                //update UI; a response that comes after the box was cleared is dropped
                if (!response.isStatusError() && !TextUtils.isEmpty(CommonCategoryFragment.this.keyword)) {
                    adapter.setShowIcon(false);
                    // `toSearchEntities` never returns null, so this call always switches to the
                    // result list, even with zero results.
                    showSearchResults(toSearchEntities(response.getResult()));
                }
            }

        });
    }

    final void showSearchResults(List<SearchEntity> entities) {
        // A null list restores the category area and hides the divider line.
        if (entities == null) {
            productContainer.setVisibility(View.VISIBLE);
            emptyLine.setVisibility(View.GONE);
        } else {
            productContainer.setVisibility(View.GONE);
            emptyLine.setVisibility(View.VISIBLE);
            resultList.setAdapter(adapter);
            // Highlighting uses the current `keyword` field, which may be newer than the text the
            // response was searched for.
            adapter.setHighlightText(keyword);
            // Clearing and refilling the same list keeps the instance the adapter holds.
            results.clear();
            results.addAll(entities);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps products for the adapter. A null list gives an empty list, null products are skipped,
     * and `searchString` is taken from each product's `getV5SeachString()`.
     */
    final List<SearchEntity> toSearchEntities(List<Product> products) {
        List<SearchEntity> entities = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                SearchEntity entity = new SearchEntity();
                if (product != null) {
                    entity.product = product;
                    entity.searchString = product.getV5SeachString().toString();
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is handled. Setting the text to "" fires the text watcher's empty
        // branch, which cancels any pending search and shows the categories again.
        switch (v.getId()) {
            case R.id.iv_common_search_clear:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is null until `bindViews` has run. Clearing on each resume goes through the
        // text watcher, so returning to the page shows the category area instead of old results.
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }
}
