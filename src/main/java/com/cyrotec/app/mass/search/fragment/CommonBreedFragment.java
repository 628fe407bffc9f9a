/*
 * Shows a grid of breed buttons for one product and reports the breed the user taps to the host
 * activity. newInstance packs the product id, source, name and style into the arguments, onCreate
 * reads them back, and onCreateView inflates the layout once, sets up the header views and starts
 * the load. onCreate, onCreateView, makeData and each click handler build an AspectJ join point
 * and pass a closure to EventHandler; the closure's run method calls the matching static body
 * method with the unpacked state. LoadBreedsTask queries the breeds off the main thread and adds
 * one RadioButton per breed to breedContainer. A tap on a button goes through BreedClickListener
 * to the OnBreedSelectListener that onAttach requires of the host.
 */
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
import com.cyrotec.app.mass.search.manager.SelectorFactory;
import com.cyrotec.app.mass.util.DisplayUtil;
import com.cyrotec.app.plugin.common.YmtPluginFragment;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.DialogHelper;
import com.cyrotec.app.plugin.common.view.FlowLayout;
import com.cyrotec.app.util.StatServiceUtil;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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
     * Static parts built once in the static initializer; each call site combines one with this and
     * the call's arguments through Factory.makeJP to form the join point passed along in the
     * closure state.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart onCreateViewJoinPoint;
    private static JoinPoint.StaticPart makeDataJoinPoint;

    /**
     * Stays 0 until onCreateBody reads the arguments; it is the id passed to the breed query, and
     * createBreedButton compares each breed's id with it to pick the button label.
     */
    long productId;

    private TextView addProductView;
    private TextView productNameView;
    /**
     * Passed with the id to SelectorFactory.getBreedSelector in QueryBreeds, so it decides which
     * selector supplies the breeds.
     */
    String source;

    /**
     * Starts empty but becomes null if the arguments lack the style key; initViews calls equals on
     * the constant strings, so a null value simply matches neither style.
     */
    private String styleType = "";

    private String productName;

    /**
     * Kept across onCreateView calls so the layout is inflated, and the breeds are loaded, only on
     * the first call for this instance.
     */
    private View rootView;

    /**
     * Set in onAttach and cleared in onDetach; onBreedClickBody checks it for null, so a tap
     * arriving after detach is dropped.
     */
    OnBreedSelectListener breedSelectListener;

    static {
        // Must run before any instance method builds a join point, because makeJP reads the static
        // parts assigned here.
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
     * The values go into the Bundle given to setArguments, which Android restores when it
     * recreates the fragment, so onCreate can read them again after recreation.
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

    /**
     * Null until initViews runs; showProgressAndLoad posts to it and LoadBreedsTask adds buttons
     * to it, so makeData must come after initViews, as createViewBody orders it.
     */
    FlowLayout breedContainer;

    /**
     * The actual onCreate work, reached only through the closure built in onCreate. super.onCreate
     * runs first. Without arguments, productId stays 0, source and productName stay null and
     * styleType stays empty.
     */
    static final void onCreateBody(CommonBreedFragment fragment, Bundle savedInstanceState, JoinPoint joinPoint) {
        // A static method cannot call super.onCreate directly, so it goes through the private
        // superOnCreate helper; it runs before the arguments are read.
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
        // OnCreateClosure unpacks it.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, savedInstanceState, joinPoint};
        // The fragment's onCreate work happens only when the handler runs the closure, whose run
        // method unpacks the state and calls onCreateBody; the handler's return value is ignored
        // here.
        handler.onPageEvent(new OnCreateClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final View createViewBody(CommonBreedFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        // First call: inflate without attaching to container, find the views, then start the load.
        // Later calls reuse the cached view.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_new_breed, container, false);
            fragment.initViews(fragment.rootView);
            fragment.makeData();
        } else {
            // A view can have only one parent, so the cached root is removed from its previous
            // container before being returned for the new one.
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
        // Returns whatever createViewBody produced, passed back through CreateViewClosure.run and
        // the handler's onPageEvent, cast to View.
        return (View) handler.onPageEvent(new CreateViewClosure(args).linkClosureAndJoinPoint(69648));
    }

    private void initViews(View rootView) {

        breedContainer = rootView.findViewById(R.id.fl_breed_root);
        addProductView = rootView.findViewById(R.id.tv_add_product);
        productNameView = rootView.findViewById(R.id.tv_product);
        // Each click goes through AddProductClickListener to openAddProductPage on this fragment.
        addProductView.setOnClickListener(AddProductClickListener.create(this));
        productNameView.setText("全部" + productName);
        LinearLayout linearLayout = rootView.findViewById(R.id.ll_category);
        // flow_theme adds top padding from the px_265 dimension; common_theme clears all padding;
        // any other value keeps the padding set in the layout.
        if ("flow_theme".equals(styleType)) {
            linearLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.px_265), 0, 0);
        }
        if ("common_theme".equals(styleType)) {
            linearLayout.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Reaches showProgressAndLoad only through MakeDataClosure; the handler decides when that
     * closure runs.
     */
    private void makeData() {
        JoinPoint joinPoint = Factory.makeJP(makeDataJoinPoint, this, this);
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, joinPoint};
        handler.onPageEvent(new MakeDataClosure(args).linkClosureAndJoinPoint(69648));
    }

    static final void showProgressAndLoad(CommonBreedFragment fragment, JoinPoint joinPoint) {
        // The progress dialog opens first, then the load is posted to breedContainer's message
        // queue, so the query starts only after the current pass on the main thread finishes.
        DialogHelper.showProgressDialog(fragment.getAttachActivity());
        fragment.breedContainer.post(new LoadBreedsTask(fragment));
    }


    @NonNull
    RadioButton createBreedButton(Product product) {
        Resources res = getAttachActivity().getResources();
        int padding = res.getDimensionPixelSize(R.dimen.px_10);
        // The px dimension is converted to a dip value because setTextSize with one argument
        // treats its input as scaled pixels.
        int textSize = DisplayUtil.px2dip(res.getDimension(R.dimen.px_28));
        // Three columns with four 24-step gaps: for example a 1080 px screen with px_24 at 24 px
        // gives (1080 - 96) / 3 = 328 px per button.
        int width = (DisplayUtil.getScreenWidth() - res.getDimensionPixelSize(R.dimen.px_24) * 4) / 3;
        int height = res.getDimensionPixelSize(R.dimen.px_98);
        ColorStateList textColor = res.getColorStateList(R.color.selector_rb_select_tag_text_color_666666);

        // Inflated with a null root, so layout params from the XML root are not applied; the
        // FlowLayout params below set the size and spacing instead.
        RadioButton cb = (RadioButton) View.inflate(rootView.getContext(), R.layout.view_select_tag_checkbox, null);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(width, height);
        layoutParams.setHorizontalSpacing(res.getDimensionPixelSize(R.dimen.px_24));
        layoutParams.setVerticalSpacing(res.getDimensionPixelSize(R.dimen.px_24));
        cb.setLayoutParams(layoutParams);

        // The breed whose id equals the fragment's productId gets a fixed label instead of its own
        // name; all others show their name.
        cb.setText(product.getId() == productId ? "全部品种" : product.getName());
        cb.setPadding(padding, padding, padding, padding);
        // The tag keeps the Product on the view; the click listener also holds it, so a tap does
        // not depend on the tag.
        cb.setTag(product);
        cb.setTextSize(textSize);
        cb.setTextColor(textColor);
        cb.setOnClickListener(BreedClickListener.create(this, product));
        return cb;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnBreedSelectListener; any other context makes attach fail with
        // a RuntimeException naming that context.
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
     * Logs the event first, then opens the fixed web page through PluginWorkHelper.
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

    /**
     * T is inferred as RuntimeException at the call site, so a checked Throwable is thrown without
     * being declared; the cast is unchecked and erased, so the original exception object is thrown
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * The state array must be {fragment, bundle, join point}, in the order onCreate builds it and
     * run casts it.
     */
    public static class OnCreateClosure extends AroundClosure {
        public OnCreateClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            CommonBreedFragment.onCreateBody((CommonBreedFragment) state[0], (Bundle) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * The state array must be {fragment, inflater, container, bundle, join point}; run returns the
     * view that createViewBody builds.
     */
    public static class CreateViewClosure extends AroundClosure {
        public CreateViewClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            return CommonBreedFragment.createViewBody((CommonBreedFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
        }
    }

    /**
     * The state array must be {fragment, join point}, as makeData builds it.
     */
    public static class MakeDataClosure extends AroundClosure {
        public MakeDataClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            CommonBreedFragment.showProgressAndLoad((CommonBreedFragment) state[0], (JoinPoint) state[1]);
            return null;
        }
    }

    /**
     * A click passes through two handler layers: onClick hands InterceptClosure to logClick, its
     * run calls interceptClick, which hands BodyClosure to onInteractionEvent, whose run finally
     * opens the add-product page.
     */
    static final class AddProductClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickJoinPoint;

        private final CommonBreedFragment fragment;

        static {
            Factory factory = new Factory("<Unknown>", AddProductClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment$AddProductClickListener", "android.view.View", "arg0", "", "void"), 0);
        }

        private AddProductClickListener(CommonBreedFragment fragment) {
            this.fragment = fragment;
        }

        public static View.OnClickListener create(CommonBreedFragment fragment) {
            return new AddProductClickListener(fragment);
        }

        /**
         * Innermost step, reached through BodyClosure once onInteractionEvent runs it.
         */
        static final void onAddProductClickBody(AddProductClickListener listener, View v, JoinPoint joinPoint) {
            listener.fragment.openAddProductPage();
        }

        /**
         * Second layer: wraps the same listener, view and join point in BodyClosure for the
         * interaction handler.
         */
        static final void interceptClick(AddProductClickListener listener, View view, JoinPoint joinPoint) {
            EventHandler.aspectOf().onInteractionEvent(new BodyClosure(new Object[]{
                    listener, view, joinPoint
            }).linkClosureAndJoinPoint(69648));
        }

        @Override
        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                EventHandler.aspectOf().logClick(new InterceptClosure(new Object[]{
                        this, view, joinPoint
                }).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // rethrow always throws, so this throw is never reached; it only lets onClick keep
                // the listener signature, which declares no checked exceptions.
                throw rethrow(throwable);
            }
        }

        public static class BodyClosure extends AroundClosure {
            public BodyClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                onAddProductClickBody((AddProductClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }

        public static class InterceptClosure extends AroundClosure {
            public InterceptClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                interceptClick((AddProductClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }

    /**
     * Same two-layer click chain as AddProductClickListener; each instance is bound to the one
     * Product its button was built for.
     */
    static final class BreedClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickJoinPoint;

        private final CommonBreedFragment fragment;
        private final Product product;

        static {
            Factory factory = new Factory("<Unknown>", BreedClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cyrotec.app.mass.search.fragment.CommonBreedFragment$BreedClickListener", "android.view.View", "arg0", "", "void"), 0);
        }

        private BreedClickListener(CommonBreedFragment fragment, Product product) {
            this.fragment = fragment;
            this.product = product;
        }

        public static View.OnClickListener create(CommonBreedFragment fragment, Product product) {
            return new BreedClickListener(fragment, product);
        }

        /**
         * Reports this listener's own product, not the view's tag, to the host.
         */
        static final void onBreedClickBody(BreedClickListener listener, View v, JoinPoint joinPoint) {
            if (listener.fragment.breedSelectListener != null)
                listener.fragment.breedSelectListener.onBreedSelect(listener.product);
        }

        static final void interceptClick(BreedClickListener listener, View view, JoinPoint joinPoint) {
            EventHandler.aspectOf().onInteractionEvent(new BodyClosure(new Object[]{
                    listener, view, joinPoint
            }).linkClosureAndJoinPoint(69648));
        }

        @Override
        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                EventHandler.aspectOf().logClick(new InterceptClosure(new Object[]{
                        this, view, joinPoint
                }).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        public static class BodyClosure extends AroundClosure {
            public BodyClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                onBreedClickBody((BreedClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }

        public static class InterceptClosure extends AroundClosure {
            public InterceptClosure(Object[] args) {
                super(args);
            }

            public Object run(Object[] args) {
                interceptClick((BreedClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
                return null;
            }
        }
    }

    /**
     * Loads the breeds for fragment.productId. The fetch, filter and split run on io. observeOn
     * switches to the main thread before the buttons are built and added to breedContainer. A failed
     * load only dismisses the progress dialog.
     */
    static class LoadBreedsTask implements Runnable {
        final CommonBreedFragment fragment;

        LoadBreedsTask(CommonBreedFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // just emits the id once; subscribeOn runs the query, filter and split on io. A null
            // or empty list is filtered out, so no button is built; otherwise each product becomes
            // one button, added in list order, so a list of three gives three buttons.
            Observable.just(fragment.productId)
                    .subscribeOn(Schedulers.io())
                    .map(QueryBreeds.create(this))
                    .filter(HasBreeds.getInstance())
                    .flatMap(EachBreed.getInstance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(CreateBreedButton.create(this))
                    .doOnCompleted(new LoadCompletedAction(this))
                    .subscribe(AddBreedButton.create(this), throwable -> DialogHelper.dismissDialog());
        }

        static class LoadCompletedAction implements Action0 {
            final LoadBreedsTask owner;

            LoadCompletedAction(LoadBreedsTask owner) {
                this.owner = owner;
            }

            @Override
            public void call() {

            }
        }

        /**
         * Runs on the io scheduler, so the selector's onShowBreeds does its work off the main
         * thread.
         */
        static final class QueryBreeds implements Func1<Long, List<Product>> {
            private final LoadBreedsTask owner;

            private QueryBreeds(LoadBreedsTask owner) {
                this.owner = owner;
            }

            public static Func1<Long, List<Product>> create(LoadBreedsTask owner) {
                return new QueryBreeds(owner);
            }

            @Override
            public List<Product> call(Long productId) {
                // The selector is picked from the fragment's source and the id, and the same id is
                // passed to onShowBreeds.
                return SelectorFactory.getBreedSelector(owner.fragment.source, productId).onShowBreeds(productId);
            }
        }

        static final class HasBreeds implements Func1<List<Product>, Boolean> {
            private static final HasBreeds instance = new HasBreeds();

            private HasBreeds() {
            }

            public static Func1<List<Product>, Boolean> getInstance() {
                return instance;
            }

            @Override
            public Boolean call(List<Product> childProducts) {
                // False for both null and an empty list, which ends the stream with no items.
                return childProducts != null && childProducts.size() > 0;
            }
        }

        static final class EachBreed implements Func1<List<Product>, Observable<Product>> {
            private static final EachBreed instance = new EachBreed();

            private EachBreed() {
            }

            public static Func1<List<Product>, Observable<Product>> getInstance() {
                return instance;
            }

            @Override
            public Observable<Product> call(List<Product> products) {
                // Emits the products one by one in list order, so each becomes its own button
                // downstream.
                return Observable.from(products);
            }
        }

        static final class CreateBreedButton implements Func1<Product, RadioButton> {
            private final LoadBreedsTask owner;

            private CreateBreedButton(LoadBreedsTask owner) {
                this.owner = owner;
            }

            public static Func1<Product, RadioButton> create(LoadBreedsTask owner) {
                return new CreateBreedButton(owner);
            }

            /**
             * Runs on the main thread after observeOn, which the view inflation in
             * createBreedButton requires.
             */
            @Override
            public RadioButton call(Product product) {
                return owner.fragment.createBreedButton(product);
            }
        }

        static final class AddBreedButton implements Action1<RadioButton> {
            private final LoadBreedsTask owner;

            private AddBreedButton(LoadBreedsTask owner) {
                this.owner = owner;
            }

            public static Action1<RadioButton> create(LoadBreedsTask owner) {
                return new AddBreedButton(owner);
            }

            @Override
            public void call(RadioButton productButton) {
                // Called for every button added, so with three breeds it runs three times; the
                // first call closes the progress dialog.
                DialogHelper.dismissDialog();
                owner.fragment.breedContainer.addView(productButton);
            }
        }
    }
}
