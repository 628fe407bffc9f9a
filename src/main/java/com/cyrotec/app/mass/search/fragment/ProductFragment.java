/*
 * Shows the products of one category as titled groups of tappable tags and reports the tapped
 * product to the hosting activity. The category id and a source string travel through the fragment
 * arguments into onCreate. makeData then uses them to fetch grouped products on an I/O thread, and
 * on the main thread it builds a title view and a tag layout for each group and appends them to
 * productRoot. The view tree is built once and kept in rootView, so coming back to the fragment
 * reuses it instead of loading again. onAttach requires the host to implement
 * OnProductSelectListener, and onDetach clears it so late taps do nothing.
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
import com.cyrotec.app.plugin.common.view.FlowLayout;
import com.cyrotec.app.util.StatServiceUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@PageName("三级产品列表|三级产品列表")
@PageID("sub_product_select")
public class ProductFragment extends YmtPluginFragment {
    /**
     * Both keys are written by newInstance and read back by onCreate, so the two must stay
     * identical.
     */
    private static final String SOURCE_KEY = "source";
    private static final String CATEGORY_ID_KEY = "category_id";
    /**
     * Kept across view recreation so the list is inflated and loaded only once per fragment
     * instance.
     */
    private View rootView;
    LinearLayout productRoot;
    OnProductSelectListener listener;
    String source;
    private long categoryId;
    private LinearLayout tagLayout;
    private TextView addProductView;

    /**
     * Values put in the arguments survive the system recreating the fragment, while fields set
     * directly on a new instance would be lost.
     */
    public static ProductFragment newInstance(long categoryId, String source) {
        Bundle args = new Bundle();
        ProductFragment productFragment = new ProductFragment();
        args.putString(SOURCE_KEY, source);
        args.putLong(CATEGORY_ID_KEY, categoryId);
        productFragment.setArguments(args);
        return productFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryId stays 0 and source stays null, and both are passed to the
        // selector unchanged.
        if (getArguments() != null) {
            categoryId = getArguments().getLong(CATEGORY_ID_KEY);
            source = getArguments().getString(SOURCE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and loads. Later calls return the same view, first detaching it
        // from its previous parent, because a view can have only one parent and adding it again
        // would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product, container, false);
            bindViews(rootView);
            makeData();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    private void bindViews(View rootView) {

        productRoot = rootView.findViewById(R.id.lv_product_root);
        addProductView = rootView.findViewById(R.id.tv_add_product);
        addProductView.setOnClickListener(v -> openAddProductForm());
    }

    private void makeData() {
        // Loading runs on the I/O scheduler and view creation on the main thread. Each group
        // yields two views, its title then its tags, appended in that order, so groups appear in
        // the order the returned map iterates its entries.
        Observable
                .just(categoryId)
                .subscribeOn(Schedulers.io())
                .map(id -> {
                    return SelectorFactory.getProductSelector(id, source).onShowProducts(id);
                })
                .filter(productGroups -> {
                    // A null or empty map emits nothing, so the list stays empty apart from the
                    // add-product entry; so does a failed lookup.
                    return productGroups != null && productGroups.size() > 0;
                })
                .flatMap(productGroups -> {
                    return Observable.from(productGroups.entrySet());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(entry -> {
                    return Observable.just(createTitleView(entry.getKey()), createProductTags(entry.getValue()));
                })
                .doOnNext(view -> {
                    productRoot.addView(view);
                })
                .subscribe(view -> { }, throwable -> { });
    }


    /**
     * Builds one wrapping layout with a fixed-size tag per product, each tag forwarding its own
     * product to the current listener when tapped.
     */
    private View createProductTags(List<Product> productList) {
        FlowLayout layout = new FlowLayout(getAttachActivity());
        ViewGroup.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(flowLayoutParams);
        Resources resources = getAttachActivity().getResources();
        int width = resources.getDimensionPixelSize(R.dimen.px_160);
        int height = resources.getDimensionPixelSize(R.dimen.px_70);
        // Normal products use this state list, so their text color follows the tag's view state,
        // while hot products get a single fixed color instead.
        ColorStateList colorStateList = resources.getColorStateList(R.color.selector_rb_select_tag_text_color_333333);

        for (final Product product : productList) {
            TextView productView = (TextView) View.inflate(getAttachActivity(), R.layout.view_product, null);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, height);
            params.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.px_15));
            params.setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.px_15));
            productView.setLayoutParams(params);
            productView.setBackgroundResource(R.drawable.selector_rb_select_tag_bg);
            if (product.isHot()) {
                productView.setTextColor(resources.getColor(R.color.color_ff7901));
            } else {
                productView.setTextColor(colorStateList);
            }
            String name = product.getName();
            // long names are broken onto two lines with a smaller font
            if (name.length() >= 6) {
                // For example "ABCDEFG" becomes "ABC" over "DEFG" at the smaller size, while a
                // five-character name stays on one line at the layout's own size.
                name = name.substring(0, 3) + "\n" + name.substring(3);
                productView.setTextSize(DisplayUtil.getFontSize(R.dimen.px_24));
            } else {
                productView.setSingleLine();
            }

            productView.setText(name);
            layout.addView(productView);
            productView.setOnClickListener(v -> {
                // The listener is null after onDetach, so a tap arriving then is ignored instead
                // of throwing.
                if (listener != null) {
                    listener.onProductSelect(product);
                }
            });

        }
        return layout;
    }

    /**
     * Creates the group header, whose top and bottom margins separate one group's tags from the
     * next.
     */
    private TextView createTitleView(String title) {
        Resources resources = getAttachActivity().getResources();
        TextView textView = new TextView(getAttachActivity());
        textView.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = resources.getDimensionPixelSize(R.dimen.px_32);
        params.bottomMargin = resources.getDimensionPixelSize(R.dimen.px_20);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(resources.getColor(R.color.color_666666));
        // setTextSize with a bare float takes scaled units, so the pixel dimension is converted
        // first.
        textView.setTextSize(DisplayUtil.px2dip(resources.getDimension(R.dimen.px_32)));
        return textView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails here, at attach time, rather than on
        // the first tap.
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

    /**
     * Records the tap as an analytics event before opening the external form page.
     */
    final void openAddProductForm() {
        StatServiceUtil.trackEventSingleParam("add_product_spec", "function", "product");
        PluginWorkHelper.jumpWebPage("http://survey.example/4ZzenE");
    }

    public interface OnProductSelectListener {
        void onProductSelect(Product product);
    }
}
