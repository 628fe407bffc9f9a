package com.cyrotec.app.mass.search.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrotec.app.fetchers.api.EventHandler;
import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.util.DisplayUtil;
import com.cyrotec.app.plugin.common.YmtPluginFragment;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.DialogHelper;
import com.cyrotec.app.plugin.common.view.FlowLayout;
import com.cyrotec.app.util.StatServiceUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 品种选择
 */

@PageID("sub_breed_select_v2")
@PageName("四级品种列表|四级品种列表")
public class CommonBreedFragment extends YmtPluginFragment {


    /**
     * Keys under which newInstance stores its arguments. onCreateBody reads the product id, source,
     * name and style back by the same keys.
     */
    private static final String sourceKey = "source";
    private static final String productIdKey = "product_id";
    public static final String productNameKey = "product_name";
    public static final String styleTypeKey = "style_type";

    /**
     * Filled once by the static initializer below and passed to Factory.makeJP on every call of
     * the matching method.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart onCreateViewJoinPoint;
    private static JoinPoint.StaticPart makeDataJoinPoint;

    long productId;

    private TextView addProductView;
    private TextView productNameView;
    String source;

    private String styleType = "";

    private String productName;

    private View rootView;

    /**
     * Set in onAttach and cleared in onDetach, so breed clicks after detach reach no listener.
     */
    OnBreedSelectListener breedSelectListener;

    static {
        initJoinPoints();
    }

    // Static join point descriptions used by the page event handler
    private static void initJoinPoints() {
        Factory factory = new Factory("CommonBreedFragment.java", CommonBreedFragment.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment",
                "android.os.Bundle", "savedInstanceState", "", "void"), 68);
        onCreateViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 78);
        makeDataJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "makeData", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment", "",
                "", "", "void"), 106);
    }

    /**
     * Arguments go into a Bundle so they are still there when the system recreates the fragment.
     */
    public static CommonBreedFragment newInstance(long productId, String source, String productName, String styleType) {

        Bundle args = new Bundle();
        args.putLong(productIdKey, productId);
        args.putString(sourceKey, source);
        args.putString(productNameKey, productName);
        args.putString(styleTypeKey, styleType);
        CommonBreedFragment fragment = new CommonBreedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    FlowLayout breedContainer;

    /**
     * The actual onCreate work, reached only through the closure built in onCreate. super.onCreate
     * runs first. Without arguments, productId stays 0, source and productName stay null and
     * styleType stays empty.
     */
    static final void onCreateBody(CommonBreedFragment fragment, Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.superOnCreate(savedInstanceState);

        if (fragment.getArguments() != null) {
            fragment.productId = fragment.getArguments().getLong(productIdKey);
            fragment.source = fragment.getArguments().getString(sourceKey);
            fragment.productName = fragment.getArguments().getString(productNameKey);
            fragment.styleType = fragment.getArguments().getString(styleTypeKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The closure state is {this, bundle, joinPoint}, in the order
        // CommonBreedFragment$AjcClosure1 unpacks it.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, savedInstanceState, joinPoint};
        handler.onPageEvent(new CommonBreedFragment$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * The view is inflated and loaded once. Later calls reuse rootView, so the breed list is
     * fetched only once per fragment instance.
     */
    static final View createViewBody(CommonBreedFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_new_breed, container, false);
            fragment.initViews(fragment.rootView);
            fragment.makeData();
        } else {
            // A reused view may still sit in the old container. It is detached first, because
            // Android rejects adding a view that already has a parent.
            if (fragment.rootView.getParent() != null)
                ((ViewGroup) fragment.rootView.getParent()).removeView(fragment.rootView);
        }
        return fragment.rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this,
                new Object[]{inflater, container, savedInstanceState});
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
        // The handler's return value is the fragment's view, so it must hand back the closure's
        // result.
        return (View) handler.onPageEvent(new CommonBreedFragment$AjcClosure3(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Caches the views and sets the header text. "flow_theme" and "common_theme" set the top
     * padding of ll_category; any other styleType keeps the layout's own padding.
     */
    private void initViews(View rootView) {

        breedContainer = (FlowLayout) rootView.findViewById(R.id.fl_breed_root);
        addProductView = (TextView) rootView.findViewById(R.id.tv_add_product);
        productNameView = (TextView) rootView.findViewById(R.id.tv_product);
        addProductView.setOnClickListener(CommonBreedFragment$$Lambda$1.create(this));
        productNameView.setText("全部" + productName);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_category);
        if ("flow_theme".equals(styleType)) {
            linearLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.px_265), 0, 0);
        }
        if ("common_theme".equals(styleType)) {
            linearLayout.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * The load is routed through the page event handler; showProgressAndLoad does the work.
     */
    private void makeData() {
        JoinPoint joinPoint = Factory.makeJP(makeDataJoinPoint, this, this);
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, joinPoint};
        handler.onPageEvent(new CommonBreedFragment$AjcClosure5(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Shows the progress dialog, then posts the load to breedContainer's message queue so it
     * starts after onCreateView returns.
     */
    static final void showProgressAndLoad(CommonBreedFragment fragment, JoinPoint joinPoint) {
        DialogHelper.showProgressDialog(fragment.getAttachActivity());
        fragment.breedContainer.post(new CommonBreedFragment$1(fragment));
    }


    /**
     * Builds one tag per product, three per row. Each is (screen width − 4 × px_24) / 3 wide; for
     * a 1080 px screen with px_24 = 24 px that is (1080 − 96) / 3 = 328 px.
     */
    @NonNull
    RadioButton createBreedButton(Product product) {
        Resources res = getAttachActivity().getResources();
        int pxx = res.getDimensionPixelSize(R.dimen.px_10);
        int textSize = DisplayUtil.px2dip(res.getDimension(R.dimen.px_28));
        int width = (DisplayUtil.getScreenWidth() - res.getDimensionPixelSize(R.dimen.px_24) * 4) / 3;
        int hight = res.getDimensionPixelSize(R.dimen.px_98);
        ColorStateList textColor = res.getColorStateList(R.color.selector_rb_select_tag_text_color_666666);

        RadioButton cb = (RadioButton) View.inflate(rootView.getContext(), R.layout.view_select_tag_checkbox, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(width, hight);
        layoutParams.setHorizontalSpacing(res.getDimensionPixelSize(R.dimen.px_24));
        layoutParams.setVerticalSpacing(res.getDimensionPixelSize(R.dimen.px_24));
        cb.setLayoutParams(layoutParams);

        // A product whose id equals the fragment's productId is labelled 全部品种 instead of its name.
        cb.setText(product.getId() == productId ? "全部品种" : product.getName());
        cb.setPadding(pxx, pxx, pxx, pxx);
        // The tag keeps the Product on the button; the click listener also captures it.
        cb.setTag(product);
        cb.setTextSize(textSize);
        cb.setTextColor(textColor);
        cb.setOnClickListener(CommonBreedFragment$$Lambda$2.create(this, product));
        return cb;
    }

    /**
     * The host must implement OnBreedSelectListener. Any other context makes attachment fail with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBreedSelectListener) {
            breedSelectListener = (OnBreedSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBreedSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        breedSelectListener = null;
    }

    /**
     * Records the tap event before opening the web form.
     */
    final void openAddProductPage() {
        StatServiceUtil.trackEventSingleParam("add_product_spec", "function", "breed");
        PluginWorkHelper.jumpWebPage("http://feedback.example/add-product-form");
    }

    public interface OnBreedSelectListener {
        void onBreedSelect(Product product);
    }

    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
