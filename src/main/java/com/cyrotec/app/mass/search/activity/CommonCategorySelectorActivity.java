/*
 * Lets the user pick a product by first choosing a top-level class, then a category, then a
 * product, and returns or forwards the result according to the "source" extra. onCreate fixes the
 * source, and initViews loads the classes through RxDao, adds one radio-style button per usable
 * class and opens a CategoryFragment for the first one. Category picks from the fragment start a
 * product selector, and search or product results come back through onActivityResult. That method
 * either returns the intent data to the caller or, for the two publish sources, opens a publishing
 * page built from the product's ids.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Clazz;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.SearchActivity;
import com.cyrotec.app.mass.search.fragment.CategoryFragment;
import com.cyrotec.app.mass.search.manager.SelectorFactory;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.util.RxDao;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@PageName("品类选择|通用品类选择界面")
@PageID("page_category_select")
public class CommonCategorySelectorActivity extends SearchActivity implements CategoryFragment.OnCategorySelectListener {
    /**
     * Intent extra key read by isOnlyThree and forwarded to the product selector.
     */
    private static final String EXTRA_IS_ONLY_THREE = "is_only_three";
    private static final int REQUEST_SEARCH = 100;
    private static final int REQUEST_PRODUCT_SELECT = 101;
    /**
     * The class button that is currently highlighted; stays null until selectButton handles the
     * first emitted button.
     */
    RadioButton selectedButton;
    /**
     * Id of the class whose categories are shown; 0 means no class has been seen yet, so
     * createClassButton adopts the first class's id.
     */
    int categoryId;
    /**
     * Caller's source tag, never empty after onCreate; it decides search type, class filtering,
     * and how results are handled.
     */
    String source;
    CategoryFragment categoryFragment;
    /**
     * Ids passed to the publishing pages; handleProduct sets both from the chosen product.
     */
    long productId;
    long breedId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing or empty extra falls back to "source_default", which onActivityResult treats
        // as a pass-back source.
        source = getIntent().getStringExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = "source_default";
        }
        setContentView(R.layout.activity_common_category_selector);
    }

    protected void initViews() {
        getTitleBar().setActionImage(R.drawable.icon_search);
        // The search button asks for a result either way; only the supply hall source uses the "go
        // supply" search type.
        getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("source_supply_hall".equals(source)) {
                    startActivityForResult(CommonSearchActivity.getIntent2me("search_type_go_supply"), REQUEST_SEARCH);
                } else {
                    startActivityForResult(CommonSearchActivity.getIntent2me("search_type_for_result"), REQUEST_SEARCH);
                }
            }
        });
        getTitleBar().getTitleView().setText("选择品类");
        final RadioGroup group = findViewById(R.id.rg_super_classes);
        // Builds the class list: query all super classes, skip a null or empty list, then handle
        // each class on its own. Classes named "农资" or "物流" are dropped for the market, market
        // essay and quality match sources. Classes whose selector shows no categories are also
        // dropped. A button is made for each remaining class before switching to the main thread
        // to change views.
        RxDao.create(ICategoryDao.class)
                .map(new Func1<ICategoryDao, List<Clazz>>() {
                    @Override
                    public List<Clazz> call(ICategoryDao iCategoryDao) {
                        return iCategoryDao.queryAllSuperClasses();
                    }
                })
                .filter(new Func1<List<Clazz>, Boolean>() {
                    @Override
                    public Boolean call(List<Clazz> clazzList) {
                        return clazzList != null && clazzList.size() > 0;
                    }
                })
                .flatMap(new Func1<List<Clazz>, Observable<Clazz>>() {
                    @Override
                    public Observable<Clazz> call(List<Clazz> clazzList) {
                        return Observable.from(clazzList);
                    }
                })
                .filter(new Func1<Clazz, Boolean>() {
                    @Override
                    public Boolean call(Clazz clazz) {
                        if ("source_market_essay".equals(source) || "source_market".equals(source) || "source_quality_match".equals(source)) {
                            return !"农资".equals(clazz.name) && !"物流".equals(clazz.name);
                        }
                        return true;
                    }
                })
                .filter(new Func1<Clazz, Boolean>() {
                    @Override
                    public Boolean call(final Clazz clazz) {

                        // A class is kept only if its selector for this source returns a non-null,
                        // non-empty category list.
                        return SelectorFactory.getCategorySelector(source, clazz.id).onShowCategories() != null &&
                                SelectorFactory.getCategorySelector(source, clazz.id).onShowCategories().size() > 0;
                    }
                })
                .map(new Func1<Clazz, RadioButton>() {
                    @Override
                    public RadioButton call(Clazz clazz) {
                        return createClassButton(clazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<RadioButton>() {
                    @Override
                    public void call(RadioButton radioButton) {
                        group.addView(radioButton);
                    }
                })
                .doOnNext(new Action1<RadioButton>() {
                    @Override
                    public void call(RadioButton radioButton) {
                        addDivider(group);
                    }
                })
                .subscribe(new Action1<RadioButton>() {
                    @Override
                    public void call(RadioButton radioButton) {
                        // Called for every button, but selectButton only acts while selectedButton
                        // is null, so only the first class is auto-selected.
                        selectButton(radioButton);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the group is then left with whatever buttons
                        // were added before the failure.
                        throwable.printStackTrace();
                    }
                });

        if ("source_market_essay".equals(source)) {
            getRightBtn().setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the first button and creates the single CategoryFragment with the source, 2 and
     * the first class's id. Later class changes reuse this fragment through loadCategories instead
     * of replacing it.
     */
    private void selectButton(RadioButton radioButton) {
        if (selectedButton == null) {
            selectedButton = radioButton;
            selectedButton.setBackgroundResource(R.drawable.bg_green_left);
            // Padding is set again after the background because a background drawable can replace
            // the view's padding.
            selectedButton.setPadding(dimenToPx(R.dimen.px_28), dimenToPx(R.dimen.px_36), 0, dimenToPx(R.dimen.px_36));
            categoryFragment = CategoryFragment.newInstance(source, 2, categoryId);
            showFragment(categoryFragment, false);
        }
    }

    /**
     * Adds a full-width line, px_1 tall, with the color_cfcfcf background as a separator in the
     * group.
     */
    private void addDivider(RadioGroup group) {
        View divider = new View(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimenToPx(R.dimen.px_1));
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(getResources().getColor(R.color.color_cfcfcf));
        group.addView(divider);
    }

    private int dimenToPx(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    @NonNull
    private RadioButton createClassButton(final Clazz clazz) {
        if (categoryId == 0) {
            categoryId = clazz.id;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final RadioButton button = new RadioButton(getActivity());
        button.setLayoutParams(layoutParams);
        button.setButtonDrawable(new StateListDrawable());
        button.setText(clazz.name);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px_28));
        button.setTextColor(getResources().getColor(R.color.text_333));
        button.setPadding(dimenToPx(R.dimen.px_28), dimenToPx(R.dimen.px_36), 0, dimenToPx(R.dimen.px_36));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On click: remember the class, clear the old highlight, highlight this button,
                // and restore padding on both. The stored button is updated before the fragment
                // reloads this class's categories.
                categoryId = clazz.id;
                if (selectedButton != null) {
                    selectedButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                button.setBackgroundResource(R.drawable.bg_green_left);
                button.setPadding(getResources().getDimensionPixelSize(R.dimen.px_28), getResources().getDimensionPixelSize(R.dimen.px_36), 0, getResources().getDimensionPixelSize(R.dimen.px_36));
                // Restores padding on the old button after its background change, before the
                // reference moves to the new button.
                selectedButton.setPadding(getResources().getDimensionPixelSize(R.dimen.px_28), getResources().getDimensionPixelSize(R.dimen.px_36), 0, getResources().getDimensionPixelSize(R.dimen.px_36));
                selectedButton = button;
                if (categoryFragment != null) {
                    categoryFragment.loadCategories(categoryId);
                }
            }
        });
        return button;
    }

    /**
     * Replaces the fragment in the container. Slide animations and a back-stack entry named after
     * the fragment class are added only when addToBackStack is true. commitAllowingStateLoss lets
     * the commit go ahead after the state has been saved instead of throwing.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            ft.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
        ft.replace(R.id.container_category_fragment, fragment);
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commitAllowingStateLoss();
    }

    public static Intent getIntent2me() {
        return newIntent(CommonCategorySelectorActivity.class);
    }

    @Override
    public void onCategorySelect(Category category) {
        startActivityForResult(CommonProductSelectActivity.getIntent2me(isOnlyThree(), source, category.getId()), REQUEST_PRODUCT_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Search and product selection both return a
        // Product stored under the key "Product", the simple class name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SEARCH:
                case REQUEST_PRODUCT_SELECT:
                    Product product = (Product) data.getSerializableExtra(Product.class.getSimpleName());
                    if (product != null) {
                        // For these sources the caller gets the same result intent back unchanged.
                        // Only the remaining sources go to handleProduct.
                        if ("source_supply_hall".equals(source) || "source_market".equals(source) || "source_quality_match".equals(source) || "source_default".equals(source)
                                || "source_market_essay".equals(source) || "source_mall_select".equals(source)) {
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            return;
                        }
                        handleProduct(product);
                    }
                    break;
            }
        }
    }

    /**
     * Turns the product into a product id and breed id, then opens a publishing page for the
     * publish sources. For other sources nothing happens. Example: a product with id 42 and upid 7
     * that is not third level gives product_id=7 and breed_id=42. A third-level product with id 42
     * gives product_id=42 and breed_id=0.
     */
    private void handleProduct(final Product product) {
        productId = product.isThirdLevelProduct() ? product.getId() : product.getUpid();
        breedId = product.isThirdLevelProduct() ? 0 : product.getId();
        // Source names are compared ignoring case here, unlike elsewhere in the class.
        if ("source_publish_purchase".equalsIgnoreCase(source)) {
            startActivity("ymtpage://com.cyrotec.app.mass/publish_purchase_normal?product_id=" + productId + "&breed_id=" + breedId);
            finish();
        } else if ("source_publish_supply".equalsIgnoreCase(source)) {
            // Supply publishing picks its page from the product's first-level category, which is
            // looked up through RxDao before switching to the main thread.
            RxDao.create(ICategoryDao.class)
                    .map(new Func1<ICategoryDao, Long>() {
                        @Override
                        public Long call(ICategoryDao categoryDao) {
                            return categoryDao.queryFirstLevelCategoryIdIdByProductId(product.getId());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long firstLevelCategoryId) {
                            // The value is unboxed from Long for these comparisons.
                            if (firstLevelCategoryId == 157) {//化肥
                                startActivity("ymtpage://com.cyrotec.app.mass/publish_supply_fertilizer?product_id=" + productId + "&breed_id=" + breedId);
                                finish();
                            } else if (firstLevelCategoryId == 155) {//农药
                                startActivity("ymtpage://com.cyrotec.app.mass/publish_supply_pesticides?product_id=" + productId + "&breed_id=" + breedId);
                                finish();
                            } else {
                                // Any other category goes to the property page, whose TITLE needs
                                // the parent product's name, looked up by upid.
                                RxDao.create(IProductDao.class)
                                        .map(new Func1<IProductDao, String>() {
                                            @Override
                                            public String call(IProductDao productDao) {
                                                return productDao.queryProductNameById(product.getUpid());
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(new Func1<String, String>() {
                                            @Override
                                            public String call(String superProductName) {
                                                // A third-level product uses its own name. Otherwise
                                                // the parent product's name (product.getUpid()) and
                                                // the breed's name are joined with a space, e.g. "A"
                                                // and "B" give "A B".
                                                return product.isThirdLevelProduct() ? product.getName() : superProductName + " " + product.getName();
                                            }
                                        })
                                        .doOnNext(new Action1<String>() {
                                            @Override
                                            public void call(String productName) {
                                                // The title, ids, page=1 and the source are joined
                                                // into the page link as they are, under the
                                                // parameter name "sourse".
                                                PluginWorkHelper.jump("ymtpage://com.cyrotec.app.mass/product_property?product_id=" + productId + "&TITLE=" + productName + "&breed_id=" + breedId + "&page=1&sourse=" + source);
                                            }
                                        }).subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String productName) {
                                        // Finishes only after the jump in doOnNext has run for the
                                        // emitted name.
                                        finish();
                                    }
                                });
                            }
                        }
                    });


        }
    }

    /**
     * Reads the boolean extra and defaults to false when it is absent.
     */
    private boolean isOnlyThree() {
        return getIntent().getBooleanExtra(EXTRA_IS_ONLY_THREE, false);
    }

}
