/*
 * Loads the breeds of one product in the background and shows them as a row of radio buttons,
 * reporting the one tapped to the host activity. newInstance puts a product id and a source string
 * into the arguments, and onCreate reads them back. onCreateView inflates the layout once, binds
 * the views and starts the load, which uses both values to choose a selector and fetch the breeds.
 * Each button carries its Product and passes it, when tapped, to the listener taken from the host
 * in onAttach and cleared in onDetach. A separate text view opens a web page for adding a product.
 */
package com.cyrotec.app.mass.search.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 四级品种选择
 */
@PageID("sub_breed_select")
@PageName("四级品种列表|四级品种列表")
public class BreedFragment extends YmtPluginFragment {
    /**
     * Shared by newInstance and onCreate, so a change to one key must be made on both sides.
     */
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_SOURCE = "source";

    private View rootView;

    FlowLayout breedLayout;
    private TextView addProductView;
    private LinearLayout contentLayout;

    OnBreedSelectListener listener;
    private long productId;
    String source;
    private Subscription loadSubscription;

    public interface OnBreedSelectListener {
        void onBreedSelect(Product product);
    }

    public BreedFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments Bundle rather than fields so they survive when the system
     * recreates the fragment through the empty constructor and onCreate reads them again.
     */
    public static BreedFragment newInstance(long productId, String source) {
        BreedFragment fragment = new BreedFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_PRODUCT_ID, productId);
        args.putString(KEY_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments productId stays 0 and source stays null, and the load in makeData
        // still runs with those values.
        if (getArguments() != null) {
            productId = getArguments().getLong(KEY_PRODUCT_ID);
            source = getArguments().getString(KEY_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations, so inflating, binding and the breed load
        // happen only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_breed, container, false);
            bindViews(rootView);
            makeData();
        } else {
            // Reused view must be detached from its previous parent before being returned again
            if ((rootView.getParent()) != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Must run before makeData, because the load's subscriber adds its buttons to breedLayout.
     */
    private void bindViews(View view) {
        breedLayout = view.findViewById(R.id.fl_breed_root);
        addProductView = view.findViewById(R.id.tv_add_product);
        addProductView.setOnClickListener(v -> openAddProductPage());
    }

    private void makeData() {
        // Breeds are loaded on the io scheduler; buttons are built and added to breedLayout on the
        // main thread. A null or empty list emits nothing, leaving the layout empty, and a failed
        // load leaves it as it is.
        loadSubscription = Observable.just(productId)
                .subscribeOn(Schedulers.io())
                .map(product_id -> SelectorFactory.getBreedSelector(source, product_id).onShowBreeds(product_id))
                .filter(products -> products != null && products.size() > 0)
                .flatMap(products -> Observable.from(products))
                .observeOn(AndroidSchedulers.mainThread())
                .map(product -> createBreedButton(product))
                .doOnCompleted(() -> {

                })
                .subscribe(radio -> breedLayout.addView(radio), throwable -> {
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is dropped with the fragment.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    @NonNull
    private RadioButton createBreedButton(Product product) {
        Resources resources = getAttachActivity().getResources();
        int paddingSpace = resources.getDimensionPixelSize(R.dimen.px_10);
        // The px_30 dimension is converted with DisplayUtil.px2dip before it is given to
        // setTextSize.
        int textSize = DisplayUtil.px2dip(resources.getDimension(R.dimen.px_30));
        RadioButton radioButton = (RadioButton) View.inflate(rootView.getContext(), R.layout.view_select_tag_checkbox, null);
        radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        radioButton.setText(product.getId() == productId ? "全部品种" : product.getName());
        radioButton.setPadding(paddingSpace, paddingSpace, paddingSpace, paddingSpace);
        // The tag keeps the Product on the button, so the view can be mapped back to its breed.
        radioButton.setTag(product);
        radioButton.setTextSize(textSize);
        // The listener is read at tap time, so taps after onDetach reach no one.
        radioButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBreedSelect(product);
            }
        });
        return radioButton;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnBreedSelectListener fails here at attach time rather
        // than on the first tap.
        if (context instanceof OnBreedSelectListener) {
            listener = (OnBreedSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBreedSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity.
        listener = null;
    }

    /**
     * Bound to the add-product text view in bindViews. Logs an analytics event tagged with "breed"
     * before opening the web page.
     */
    final void openAddProductPage() {
        StatServiceUtil.trackEventSingleParam("add_product_spec", "function", "breed");
        PluginWorkHelper.jumpWebPage("http://survey.example/add-product");
    }
}
