/*
 * Runs a step-by-step picker that moves from category to product to an optional breed level by
 * swapping fragments into one container, each forward step joining the back stack. The business
 * source extra, read once in initViews and held in businessSource, decides the title, the step
 * count and what happens after a pick. A pick can open the supply hall, build an in-app page URL
 * for a publish or plan flow, or return the chosen Product to the caller. A local broadcast
 * registered in onCreate and removed in onDestroy closes the screen, but only in the publish
 * flows.
 */
package com.cyrotec.app.mass.search.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.SearchActivity;
import com.cyrotec.app.mass.search.api.SearchApi;
import com.cyrotec.app.mass.search.fragment.CommonBreedFragment;
import com.cyrotec.app.mass.search.fragment.CommonCategoryFragment;
import com.cyrotec.app.mass.search.fragment.CommonProductFragment;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.RxAPI;
import com.cyrotec.app.plugin.common.util.RxDao;
import com.cyrotec.app.util.StatServiceUtil;

import rx.android.schedulers.AndroidSchedulers;

@PageID("page_category_select_v2")
@PageName("选择品类|通用选择品类界面")
public class CommonCategorySelectActivity extends SearchActivity implements CommonBreedFragment.OnBreedSelectListener, CommonCategoryFragment.OnCategorySelectListener, CommonProductFragment.OnProductSelectListener {
    /**
     * Intent extra keys; getIntent2me writes only the source key, so is_only_three stays false
     * unless a caller sets it separately.
     */
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_IS_ONLY_THREE = "is_only_three";
    /**
     * Marks a launch of the quality-match date page, so onActivityResult can pass that page's
     * result straight back to this screen's caller.
     */
    private static final int REQUEST_CODE_SELECT = 1023;
    private TextView backButton;
    private TextView titleName;
    private TextView titleDesc;
    /**
     * Null when the extra is missing; every comparison calls equals on the string constant, so a
     * null source just falls through to the default branches.
     */
    String businessSource;//业务来源，如：供应，求购
    private ProgressBar progressBar;

    /**
     * Finishes only for the two publish-supply sources and the publish-purchase source; under any
     * other source the screen stays open after either broadcast.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("source_publish_purchase".equalsIgnoreCase(businessSource)
                    || "source_publish_supply".equalsIgnoreCase(businessSource)
                    || "source_publish_supply_first".equalsIgnoreCase(businessSource)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_flow_progress);
        // Both publish actions reach the same receiver, and it is the source, not the action, that
        // decides whether to finish.
        IntentFilter filter = new IntentFilter("action_publish_purchase");
        filter.addAction("action_publish_supply");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    /**
     * The progress bar max is the number of steps for the flow: 6 for purchase, 4 for quality
     * match, 7 otherwise. Progress is set to 1 after the max, so it always reads step 1 of that
     * count.
     */
    protected void initViews() {
        businessSource = getIntent().getStringExtra(CommonCategorySelectActivity.EXTRA_SOURCE);
        backButton = findViewById(R.id.tv_title_bar_back);
        titleName = findViewById(R.id.title_name);
        titleDesc = findViewById(R.id.title_desc);
        progressBar = findViewById(R.id.progress_bar);

        if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
            titleName.setText("要什么货?");
            progressBar.setMax(6);
        } else if ("source_quality_match".equals(businessSource)) {
            titleName.setText("计划什么品种?");
            progressBar.setMax(4);
        } else {
            titleName.setText("要卖什么货?");
            progressBar.setMax(7);
        }
        titleDesc.setText("");
        progressBar.setProgress(1);
        // The first fragment is not put on the back stack, so pressing back on the category list
        // leaves the activity.
        loadCategoryFragment();
    }

    @Override
    public void onBackPressed() {
        StatServiceUtil.trackEventMultiParams("page_category_select", "function", "back", "business_source", businessSource);
        super.onBackPressed();
    }

    void loadCategoryFragment() {
        showFragment(CommonCategoryFragment.newInstance(businessSource, "flow_theme"), false);
    }

    /**
     * Every step replaces the same container, and the fragment class name becomes the back-stack
     * entry name. commitAllowingStateLoss lets the commit go through even after the state has been
     * saved.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_common_product_select_wrap, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCategorySelect(Category category) {
        StatServiceUtil.trackEventMultiParams("page_category_select", "function", "category", "business_source", businessSource);
        // Added to the back stack, so back returns from the product list to the category list.
        showFragment(CommonProductFragment.newInstance(category.getId(), businessSource, "flow_theme"), true);
    }

    @Override
    public void onProductSelect(Product product) {
        StatServiceUtil.trackEventMultiParams("page_category_select", "function", "product", "business_source", businessSource);
        // The breed level is shown only when three conditions hold: only-three mode is off, the
        // product is third-level, and at least one fourth-level product lists it as parent.
        // Otherwise the pick is handled here at product level.
        if (!isOnlyThreeMode() && product.isThirdLevelProduct() && ImplFactory.getImpl(IProductDao.class).query4LevelProductsByUpid(product.getId()).size() > 0) {
            if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
                // A purchase must first pass the server check. The breed list opens only when the
                // response is not a status error, and a thrown error leaves the screen as it is.
                RxAPI.fetch(new SearchApi.PublishProductCheckRequest(product.getId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            if (!response.isStatusError()) {
                                showFragment(CommonBreedFragment.newInstance(product.getId(), businessSource, product.getProductName(), "flow_theme"), true);
                            }
                        }, throwable -> {
                        });

            } else {
                showFragment(CommonBreedFragment.newInstance(product.getId(), businessSource, product.getProductName(), "flow_theme"), true);
            }
        } else {
            // The supply hall gets the product id and "0" for the breed slot, since no breed was
            // picked.
            if ("source_supply_hall".equals(businessSource)) {
                PluginWorkHelper.goSupplyHall(product.getName(),
                        product.getCategory_id() + "", product.getId() + "",
                        "0", "0", "true");
            } else if ("source_publish_supply".equalsIgnoreCase(businessSource)
                    || "source_publish_purchase".equalsIgnoreCase(businessSource)
                    || "source_quality_match".equalsIgnoreCase(businessSource)
                    || "source_publish_supply_first".equalsIgnoreCase(businessSource)) {
                if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
                    RxAPI.fetch(new SearchApi.PublishProductCheckRequest(product.getId()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                if (!response.isStatusError()) {
                                    doGoSupplyOrPurchase(product);
                                }
                            }, throwable -> {
                            });
                } else {
                    doGoSupplyOrPurchase(product);
                }
            } else {
                // Any other source, null included, hands the Product back to the caller and
                // closes.
                returnProductResult(product);
            }

        }
    }

    private boolean isOnlyThreeMode() {
        return getIntent().getBooleanExtra(EXTRA_IS_ONLY_THREE, false);
    }

    /**
     * Looks up the product's first-level category id, builds the target URL from it, drops a null
     * URL and opens the page on the main thread. The quality-match flow uses
     * startActivityForResult so that its result comes back through onActivityResult.
     */
    public void doGoSupplyOrPurchase(Product product) {
        RxDao.create(ICategoryDao.class)
                .map(categoryDao -> {
                    return categoryDao.queryFirstLevelCategoryIdIdByProductId(product.getId());
                })
                .map(firstCategoryId -> {
                    return buildJumpUrl(product, firstCategoryId);
                })
                .filter(url -> url != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    if ("source_quality_match".equalsIgnoreCase(businessSource)) {
                        startActivityForResult(url, REQUEST_CODE_SELECT);
                    } else {
                        startActivity(url);
                    }
                });
    }


    /**
     * A third-level product is sent as itself with breed_id 0. A breed is sent under its parent,
     * with its own id as breed_id and the title prefixed by the parent's name. Example: a breed
     * with id 42 and upid 7 gives product_id 7 and breed_id 42, while a third-level product with
     * id 7 gives product_id 7 and breed_id 0.
     */
    private String buildJumpUrl(Product product, Long firstCategoryId) {
        long product_id = product.isThirdLevelProduct() ? product.getId() : product.getUpid();
        long breed_id = product.isThirdLevelProduct() ? 0 : product.getId();
        String title = product.isThirdLevelProduct() ?
                product.getName() : ImplFactory.getImpl(IProductDao.class).queryProductNameById(product.getUpid()) + " " + product.getName();
        if ("source_publish_supply".equalsIgnoreCase(businessSource) || "source_publish_supply_first".equalsIgnoreCase(businessSource)) {
            // These two first-level ids are checked before the supply-first test, so either
            // publish-supply source with these ids reaches the dedicated pages, and those URLs
            // carry no TITLE.
            if (firstCategoryId == 157) {
                return "apppage://app.example/publish_supply_fertilizer?product_id=" + product_id
                        + "&breed_id=" + breed_id;
            } else if (firstCategoryId == 155) {
                return "apppage://app.example/publish_supply_pesticides?product_id=" + product_id
                        + "&breed_id=" + breed_id;
            } else if ("source_publish_supply_first".equalsIgnoreCase(businessSource)) {
                return "apppage://app.example/supply_time?product_id=" + product_id + "&TITLE=" + title + "&breed_id=" + breed_id + "&page=1&sourse=" + businessSource;
            } else {
                return "apppage://app.example/publish_supply_normal?product_id=" + product_id + "&TITLE="
                        + title + "&breed_id=" + breed_id + "&page=1&sourse=" + businessSource;
            }
        } else if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
            return "apppage://app.example/purchase_amount?product_id=" + product_id
                    + "&breed_id=" + breed_id + "&TITLE=" + title;
        } else if ("source_quality_match".equalsIgnoreCase(businessSource)) {
            return "apppage://app.example/publish_select_date?product_id=" + product_id
                    + "&breed_id=" + breed_id + "&source=" + businessSource;
        }
        // Returned for any other source; the filter in doGoSupplyOrPurchase then drops it, so no
        // page opens.
        return null;
    }

    @Override
    public void onBreedSelect(Product product) {
        StatServiceUtil.trackEventMultiParams("page_category_select", "function", "breed", "business_source", businessSource);
        if ("source_supply_hall".equals(businessSource)) {
            // A breed with upid 0 goes in as the product itself with breed "0". Otherwise the
            // parent goes in as the product and this item's id as the breed.
            if (product.getUpid() == 0) {
                PluginWorkHelper.goSupplyHall(product.getName(),
                        product.getCategory_id() + "", product.getId() + "",
                        "0", "0", "true");
            } else {
                PluginWorkHelper.goSupplyHall(product.getName(),
                        product.getCategory_id() + "", product.getUpid() + "", product.getId() + "", "0", "true");
            }
        } else if ("source_publish_supply".equalsIgnoreCase(businessSource) || "source_publish_supply_first".equalsIgnoreCase(businessSource)
                || "source_publish_purchase".equalsIgnoreCase(businessSource) || "source_quality_match".equalsIgnoreCase(businessSource)) {
            // Breeds are never run through the purchase server check here; that check happens
            // before the breed list opens.
            doGoSupplyOrPurchase(product);
        } else {
            returnProductResult(product);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes the screen without calling setResult, so the caller gets
        // Android's default cancelled result.
        if (resultCode == RESULT_OK) {
            // The quality-match result is forwarded to this screen's caller unchanged.
            if (requestCode == REQUEST_CODE_SELECT) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Results for other request codes must carry a Product under its simple class
                // name, the same key returnProductResult writes.
                returnProductResult((Product) data.getSerializableExtra(Product.class.getSimpleName()));
            }
        } else {
            //取消返回时原样返回
            finish();
        }
    }

    /**
     * The extra key is Product's simple class name; callers read the result under that key.
     */
    private void returnProductResult(Product product) {
        Intent intent = new Intent();
        intent.putExtra(Product.class.getSimpleName(), product);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only the source is stored, so isOnlyThreeMode reads false for intents built here.
     */
    public static Intent getIntent2me(String businessSource) {
        Intent intent = SearchActivity.newIntent(CommonCategorySelectActivity.class);
        intent.putExtra(CommonCategorySelectActivity.EXTRA_SOURCE, businessSource);
        return intent;
    }
}
