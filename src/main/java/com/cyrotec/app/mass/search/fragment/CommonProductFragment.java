/*
 * Shows a grid of products grouped under section titles for one category and reports the product
 * the user taps to the host activity. A caller builds the fragment through newInstance, onCreate
 * reads those arguments back, and onCreateView inflates the layout once, then starts an
 * asynchronous load whose groups arrive as title and flow views appended to productRoot. The host
 * activity must implement OnProductSelectListener; it is captured in onAttach and cleared in
 * onDetach, and tap handlers check it before use. A separate button logs an event and opens a web
 * form for adding a product.
 */
package com.cyrotec.app.mass.search.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.manager.SelectorFactory;
import com.cyrotec.app.mass.util.DisplayUtil;
import com.cyrotec.app.plugin.common.YmtPluginFragment;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.DialogHelper;
import com.cyrotec.app.plugin.common.view.FlowLayout;
import com.cyrotec.app.util.StatServiceUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@PageID("sub_product_select_v2")
@PageName(value = "三级产品列表|三级产品列表")
public class CommonProductFragment extends YmtPluginFragment {

    /**
     * Set in onAttach and reset to null in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    OnProductSelectListener listener;
    LinearLayout productRoot;
    private LinearLayout categoryLayout;
    private TextView addProductButton;
    public static final String styleTypeKey = "style_type";
    private String styleType = "";//空字符串为普通样式，flow_theme 和 common_theme 时调整 ll_category 的内边距
    private static final String sourceKey = "source", categoryIdKey = "category_id";//传递产品的关联的type和id。
    /**
     * Stays 0 when the fragment is created without arguments, since onCreate only reads the bundle
     * when it exists.
     */
    long categoryId;
    /*传递过来的数据*/
    String source;

    public CommonProductFragment() {
    }


    private View rootView;

    /**
     * Values go through the arguments bundle rather than fields, so they are restored when the
     * system recreates the fragment and onCreate reads them again.
     */
    public static CommonProductFragment newInstance(long categoryId, String source, String styleType) {
        CommonProductFragment productFragment = new CommonProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString(sourceKey, source);
        bundle.putLong(categoryIdKey, categoryId);
        bundle.putString(styleTypeKey, styleType);
        productFragment.setArguments(bundle);
        return productFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getLong(categoryIdKey);
            source = getArguments().getString(sourceKey);
            // getString returns null if the key is absent, which replaces the empty default;
            // bindViews compares with the literal first, so null simply matches neither theme.
            styleType = getArguments().getString(styleTypeKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so bindViews and makeData run only on the first call and
        // products are not loaded twice. On later calls the cached view is detached from its old
        // parent, because a view can have only one parent when it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_flow, container, false);
            bindViews(rootView);
            makeData();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    private void bindViews(View v) {
        productRoot = v.findViewById(R.id.lv_product_root);

        addProductButton = v.findViewById(R.id.tv_add_product);
        addProductButton.setOnClickListener(v1 -> {
                openAddProductPage();
        });

        LinearLayout llCategory = v.findViewById(R.id.ll_category);
        // Any other style, including empty or null, leaves the padding defined in the layout
        // unchanged.
        if ("flow_theme".equals(styleType)){
            llCategory.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.px_265),0,0);
        }
        if ("common_theme".equals(styleType)){
            llCategory.setPadding(0,0,0,0);
        }
    }

    private void makeData() {
        // Shown before the posted load starts; every path of the subscription below dismisses it.
        DialogHelper.showProgressDialog(getAttachActivity());
        // Loading is posted so it starts after the root is queued for layout. The selector lookup
        // runs on the io thread and view building on the main thread. A null or empty map emits
        // nothing. Each map entry emits two views, its title and then its product flow, which are
        // appended to productRoot in that order. The progress dialog is dismissed when the first
        // view arrives, and when the load ends or fails.
        productRoot.post(() ->
                Observable.just(categoryId)
                    .subscribeOn(Schedulers.io())
                    .map(categoryId -> SelectorFactory.getProductSelector(categoryId,source).onShowProducts(categoryId))
                    .filter(productGroups -> productGroups != null && productGroups.size() > 0)
                    .flatMap(productGroups -> Observable.from(productGroups.entrySet()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(entry -> Observable.just(createTitleView(entry.getKey()),buildProductFlow(entry.getValue())) )
                    .doOnNext(view -> {
                        DialogHelper.dismissDialog();
                        productRoot.addView(view);
                    }).subscribe(view -> { }, throwable -> DialogHelper.dismissDialog(), DialogHelper::dismissDialog)
        );
    }

    private View buildProductFlow(List<Product> products) {
        FlowLayout flowLayout = new FlowLayout(getAttachActivity());

        FlowLayout.LayoutParams flowParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flowLayout.setLayoutParams(flowParams);

        Resources resources = getAttachActivity().getResources();
        int screenWidth = DisplayUtil.getScreenWidth();
        // Each product cell gets a quarter of the screen width with zero spacing; for example a
        // 1080 px screen gives cells 270 px wide.
        int columnWidth = screenWidth / 4;
        int columnHeight = resources.getDimensionPixelSize(R.dimen.px_98);

        ColorStateList csl = resources.getColorStateList(R.color.selector_rb_select_tag_text_color_666666);

        for (Product product : products) {
            TextView view = (TextView) View.inflate(getAttachActivity(), R.layout.view_product, null);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(columnWidth, columnHeight);
            params.setHorizontalSpacing(0);
            params.setVerticalSpacing(0);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_rb_select_tag_bg);
            view.setTextColor(csl);
            //对热门产品加特殊颜色显示
            if (product.isHot()) {
                view.setTextColor(resources.getColor(R.color.color_ff7901));
            } else {
                view.setTextColor(csl);
            }
            String name = product.getName();
            // For example, a 12-character name becomes its first 5 characters, a line break, then
            // the remaining 7, shown at a smaller text size. Names of 9 characters or fewer stay
            // on one line.
            if (name.length() >= 10) {
                // 大于 >=10 个字就换行
                name = name.substring(0,5) + "\n" + name.substring(5);
                view.setTextSize(DisplayUtil.getFontSize(R.dimen.px_24));
            } else {
                view.setSingleLine();
            }
            view.setText(name);
            flowLayout.addView(view);

            // The listener is read at click time, not captured here, so taps after onDetach are
            // ignored rather than delivered to a detached host.
            view.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onProductSelect(product);
                }
            });
        }
        return flowLayout;
    }


    /**
     * The parameter is the map key shown as a section title.
     */
    private TextView createTitleView(String title) {
        Resources resources = getAttachActivity().getResources();
        // 添加一级名字
        TextView titleView = new TextView(getAttachActivity());
        titleView.setText(title);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins separate each title from the flow above it and from its own products below,
        // and indent it from the left edge.
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.px_32);
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.px_20);
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.px_24);
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(resources.getColor(R.color.color_999999));
        // setTextSize without a unit treats the value as scaled pixels, so the pixel dimension is
        // converted first.
        titleView.setTextSize(DisplayUtil.px2dip(resources.getDimension(R.dimen.px_28)));
        return titleView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails immediately with a
        // RuntimeException instead of later when a product is tapped.
        if (context instanceof OnProductSelectListener) {
            listener = (OnProductSelectListener) context;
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


    public interface OnProductSelectListener {
        void onProductSelect(Product product);
    }


    /**
     * The statistics event is recorded before the web page opens, so every button tap is counted.
     */
    final void openAddProductPage() {
        StatServiceUtil.trackEventSingleParam("add_product_spec", "function", "product");
        PluginWorkHelper.jumpWebPage("http://forms.example/add-product");
    }
}
