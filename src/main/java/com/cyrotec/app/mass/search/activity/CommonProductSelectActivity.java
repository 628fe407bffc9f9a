/*
 * Lets the user pick a product from a category, product and breed hierarchy shown in one fragment
 * container, then acts on the pick according to the source extra: it returns it as the activity
 * result, opens the supply hall, or opens a publish page by URL. initViews reads the intent extras
 * to choose the first fragment. Fragment callbacks push the next level with a back-stack entry.
 * The search button starts a search activity whose result is returned as the selection. The static
 * getIntent2me methods build the intents whose string extras initViews parses.
 */
package com.cyrotec.app.mass.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.SearchActivity;
import com.cyrotec.app.mass.search.fragment.BreedFragment;
import com.cyrotec.app.mass.search.fragment.CategoryFragment;
import com.cyrotec.app.mass.search.fragment.ProductFragment;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.RxDao;

import rx.android.schedulers.AndroidSchedulers;

@PageID("page_product_select")
@PageName("选择品类|通用选择品类界面")
public class CommonProductSelectActivity extends SearchActivity implements BreedFragment.OnBreedSelectListener, CategoryFragment.OnCategorySelectListener, ProductFragment.OnProductSelectListener {
    private static final String ONLY_THREE_KEY = "is_only_three";
    private static final String SOURCE_KEY = "source";
    private static final String CATEGORY_ID_KEY = "category_id";
    public static final String PRODUCT_ID_KEY = "product_id";
    private String source;
    /**
     * Set in initViews from the category id extra. It is -1 when the extra is absent or not a
     * number, and that value sends the screen to the category list.
     */
    long categoryId;

    public CommonProductSelectActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_product_select);
    }

    @Override
    protected void initViews() {
        // The title bar's right button doubles as the search entry. It is hidden later for the
        // market essay source.
        getRightBtn().setOnClickListener(v -> startSearch());
        getTitleBar().setActionImage(R.drawable.icon_search);

        // A missing or empty source falls back to the default. Every later branch compares against
        // it, so unknown sources end in returnSelectedProduct.
        source = getIntent().getStringExtra(SOURCE_KEY);
        if (TextUtils.isEmpty(source)) {
            source = "source_default";
        }

        // getIntent2me() stores "-1", which parses to -1. A missing extra makes parseLong(null)
        // throw NumberFormatException, and the catch also gives -1.
        try {
            categoryId = Long.parseLong(getIntent().getStringExtra(CATEGORY_ID_KEY));
        } catch (NumberFormatException e) {
            categoryId = -1L;
        }
        try {
            // Only getIntent2me(String, long) sets a product id, so other intents throw here and
            // the catch picks the category or product list. Initial fragments skip the back stack,
            // so Back leaves the activity.
            showFragment(BreedFragment.newInstance(Long.parseLong(getIntent().getStringExtra(PRODUCT_ID_KEY)), source), false);
        } catch (NumberFormatException e) {
            if (categoryId == -1L) {
                showFragment(CategoryFragment.newInstance(source), false);
            } else {
                // The title comes from the category name, loaded asynchronously and applied on the
                // main thread. The product list is shown without waiting for it.
                RxDao.create(ICategoryDao.class)
                        .map(iCategoryDao -> iCategoryDao.queryCategoryNameById(categoryId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> setTitleText(s));

                showFragment(ProductFragment.newInstance(categoryId, source), false);
            }

            // This check is inside the catch, so the button stays visible when the screen opens on
            // a breed list.
            if ("source_market_essay".equals(source)) {
                getRightBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the source to a search type. Request code 1 leads to onActivityResult, which returns
     * the found product or closes this screen.
     */
    final void startSearch() {
        Intent intent;
        if ("source_market".equals(source)) {
            intent = CommonSearchActivity.getIntent2me("search_type_go_market");
        } else if ("source_supply_hall".equals(source)) {
            intent = CommonSearchActivity.getIntent2me("search_type_go_supply");
        } else {
            intent = CommonSearchActivity.getIntent2me("search_type_for_result");
        }
        startActivityForResult(intent, 1);
    }

    public void setTitleText(String title) {
        getTitleBar().getTitleView().setText(title);
    }

    /**
     * For deeper levels, isHierarchy adds a slide animation and a back-stack entry named after the
     * fragment class, so Back returns to the previous list. commitAllowingStateLoss lets the
     * commit go through even after state has been saved.
     */
    private void showFragment(Fragment fragment, boolean isHierarchy) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (isHierarchy) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        transaction.replace(R.id.fl_common_product_select_warp, fragment);

        if (isHierarchy) {
            transaction.addToBackStack(fragment.getClass().getName());
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCategorySelect(Category category) {
        setTitleText(category.getName());
        showFragment(ProductFragment.newInstance(category.getId(), source), true);
    }

    @Override
    public void onProductSelect(Product product) {
        setTitleText(product.getName());

        // A breed list is pushed only when the caller did not limit the pick to three levels, the
        // product is third level, and a synchronous query finds fourth-level children. Otherwise
        // the product itself is the final choice.
        if (!isOnlyThree() && product.isThirdLevelProduct() && ImplFactory.getImpl(IProductDao.class).query4LevelProductsByUpid(product.getId()).size() > 0) {
            showFragment(BreedFragment.newInstance(product.getId(), source), true);
        } else {
            if ("source_supply_hall".equals(source)) {
                // Product id and category id are passed as strings, with no breed ("0").
                PluginWorkHelper.goSupplyHall(product.getName(), "" + product.getCategory_id(), "" + product.getId(), "0", "0", "true");
            } else if ("source_publish_supply".equalsIgnoreCase(source) || "source_publish_purchase".equalsIgnoreCase(source)) {
                publishProduct(product);
            } else {
                returnSelectedProduct(product);
            }

        }
    }

    // 需求供应选择越小统一弄到这里处理
    private void publishProduct(Product product) {
        // Looks up the product's first-level category, builds the publish URL, and starts it on
        // the main thread. finish() runs right after subscribing, without waiting for the URL.
        RxDao.create(ICategoryDao.class)
                .map(iCategoryDao -> iCategoryDao.queryFirstLevelCategoryIdIdByProductId(product.getId()))
                .map(firstLevelCategoryId -> {
                    long selectedProductId;
                    long selectedBreedId;//品种或者品类

                    // A third-level product uses its own id with breed 0 and its own name.
                    // Anything else is treated as a breed under upid. For example, breed 42 with
                    // upid 7 gives product_id=7&breed_id=42 and the title "<parent name> <breed
                    // name>".
                    if (product.isThirdLevelProduct()) {//三级品类选择
                        selectedProductId = product.getId();
                    } else {
                        selectedProductId = product.getUpid();
                    }
                    if (product.isThirdLevelProduct()) {//三级品类选择
                        selectedBreedId = 0;
                    } else {
                        selectedBreedId = product.getId();
                    }
                    String selectedProductTitle;
                    if (product.isThirdLevelProduct()) {//三级品类选择
                        selectedProductTitle = product.getName();
                    } else {
                        selectedProductTitle = ImplFactory.getImpl(IProductDao.class).queryProductNameById(product.getUpid()) + " " + product.getName();
                    }

                    String url = null;
                    if ("source_publish_supply".equalsIgnoreCase(source)) {
                        // Supply publishing picks one of three pages by the first-level category
                        // id. Only the general property page also receives the title, page and
                        // source parameters.
                        if (firstLevelCategoryId == 157) {//化肥
                            url = "ymtpage://com.cyrotec.app.mass/publish_supply_fertilizer?product_id="
                                    + selectedProductId + "&breed_id=" + selectedBreedId;
                        } else if (firstLevelCategoryId == 155) {//农药
                            url = "ymtpage://com.cyrotec.app.mass/publish_supply_pesticides?product_id="
                                    + selectedProductId + "&breed_id=" + selectedBreedId;
                        } else {
                            url = "ymtpage://com.cyrotec.app.mass/product_property?product_id="
                                    + selectedProductId + "&TITLE=" + selectedProductTitle + "&breed_id=" + selectedBreedId + "&page=1&sourse=" + source;
                        }
                    } else if ("source_publish_purchase".equalsIgnoreCase(source)) {//采购的发布
                        url = "ymtpage://com.cyrotec.app.mass/publish_purchase_normal?product_id="
                                + selectedProductId + "&breed_id=" + selectedBreedId;
                    } else if ("source_quality_match".equalsIgnoreCase(source)) {//良种认证跳转
                        url = "ymtpage://com.cyrotec.app.mass/business_scope?product_id="
                                + selectedProductId + "&breed_id=" + selectedBreedId;
                    }

                    return url;
                })
                .filter(url -> url != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> startActivity(url));
        finish();
    }

    @Override
    public void onBreedSelect(Product product) {
        if ("source_supply_hall".equals(source)) {
            // An upid of 0 puts the product's own id in the product slot with no breed. Otherwise
            // the parent id fills the product slot and this id the breed slot.
            if (product.getUpid() == 0) {
                PluginWorkHelper.goSupplyHall(product.getName(), "" + product.getCategory_id(), "" + product.getId(), "0", "-1", "true");
            } else {
                PluginWorkHelper.goSupplyHall(product.getName(), "" + product.getCategory_id(), "" + product.getUpid(), "" + product.getId(), "-1", "true");
            }
        } else if ("source_publish_supply".equalsIgnoreCase(source) || "source_publish_purchase".equalsIgnoreCase(source)) {
            publishProduct(product);
        } else {
            returnSelectedProduct(product);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the search result's extra is returned as this screen's selection. Any other
        // result, such as a cancel, closes the selector too.
        if (resultCode == RESULT_OK) {
            returnSelectedProduct((Product) data.getSerializableExtra(Product.class.getSimpleName()));
        } else {
            finish();
        }
    }

    /**
     * Uses the Product class's simple name as the extra key. onActivityResult reads the search
     * result under the same key.
     */
    private void returnSelectedProduct(Product product) {
        Intent intent = new Intent();
        intent.putExtra(Product.class.getSimpleName(), product);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Defaults to false, so intents without the flag allow descending to breeds.
     */
    private boolean isOnlyThree() {
        return getIntent().getBooleanExtra(ONLY_THREE_KEY, false);
    }

    public static Intent getIntent2me() {
        return getIntent2me(false, "source_default", -1L);
    }

    public static Intent getIntent2me(boolean isOnlyThreeProduct, String source, long categoryId) {
        Intent intent = newIntent(CommonProductSelectActivity.class);
        intent.putExtra(ONLY_THREE_KEY, isOnlyThreeProduct);
        intent.putExtra(SOURCE_KEY, source);
        // The category id is stored as a string, which is why initViews parses it with parseLong.
        intent.putExtra(CATEGORY_ID_KEY, categoryId + "");
        return intent;
    }

    /**
     * Sets neither the category id nor the only-three flag, so categoryId becomes -1 and
     * isOnlyThree is false.
     */
    public static Intent getIntent2me(String source, long product_id) {
        Intent intent = newIntent(CommonProductSelectActivity.class);
        intent.putExtra(SOURCE_KEY, source);
        intent.putExtra(PRODUCT_ID_KEY, product_id + "");
        return intent;
    }
}
