/*
 * Lets the user drill down from a category list to a product list and, where one exists, a breed
 * list. All three list fragments share one container, and this activity is the selection listener
 * for each of them. The "source" extra decides what a final pick does. It either opens the supply
 * hall, or opens a publish page through a page URL built from the product and its first-level
 * category, or returns the Product to the caller as the activity result. A numeric "category_id"
 * extra skips the category list, opening that category's products and loading its name into the
 * title. For the publish-purchase source a server check must pass before moving on; its
 * subscription is kept so onDestroy can drop it.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotec.app.fetchers.api.EventHandler;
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 通用选择品类界面
 */
@PageName("选择品类|通用选择品类界面")
@PageID("page_category_select_v3")
public class CategorySelectorActivity extends SearchActivity implements
        CommonBreedFragment.OnBreedSelectListener,
        CommonCategoryFragment.OnCategorySelectListener,
        CommonProductFragment.OnProductSelectListener {

    /**
     * 是否仅前3级品类
     */
    private static final String ONLY_THREE_EXTRA_KEY = "is_only_three";
    private static final String SOURCE_EXTRA_KEY = "source";
    private static final String CATEGORY_ID_EXTRA_KEY = "category_id";
    /**
     * Used only when the quality-match publish page is opened; onActivityResult hands that page's
     * result straight back to this screen's caller.
     */
    private static final int REQUEST_CODE_SELECT = 1023;

    // AspectJ join points used for page and exception tracking
    private static JoinPoint.StaticPart onCreateStaticPart;
    /**
     * Both static parts are built once in the static initializer and reused for every join point
     * made in onCreate and initViews.
     */
    private static JoinPoint.StaticPart exceptionStaticPart;

    /**
     * Stays 0 when the extra is absent or unparsable; only a positive value starts at the product
     * list and loads a title.
     */
    long categoryId;

    /**
     * Compared against fixed source strings; a null or unknown source matches none of them, so
     * picks fall through to returning the Product as the result.
     */
    String businessSource;

    private TextView firstTextView;

    private TextView secondTextView;

    private TextView thirdTextView;

    private ProgressBar progressBar;

    /**
     * The publish check still waiting for the server; dropped when the screen is destroyed.
     */
    private Subscription checkSubscription;

    static {
        // Must run before any onCreate, since onCreate passes onCreateStaticPart to
        // Factory.makeJP.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("CategorySelectorActivity.java", CategorySelectorActivity.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.cyrotec.app.mass.search.activity.CategorySelectorActivity",
                "android.os.Bundle", "bundle", "", "void"), 58);
        exceptionStaticPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.cyrotec.app.mass.search.activity.CategorySelectorActivity",
                "java.lang.Throwable", "e"), 70);
    }

    /**
     * Holds the real onCreate work and is reached only from OnCreateClosure.run. The layout
     * therefore exists only once the event handler has run the closure.
     */
    static final void onCreateBody(CategorySelectorActivity activity, Bundle bundle, JoinPoint point) {
        activity.callSuperOnCreate(bundle);
        activity.setContentView(R.layout.activity_category_selector);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The onCreate body runs only through the closure handed to onPageEvent. The array order
        // {this, bundle, point} must match how OnCreateClosure unpacks it.
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, bundle);
        EventHandler handler = EventHandler.aspectOf();
        Object[] args = {this, bundle, point};
        // The handler receives the closure rather than the body. super.onCreate and setContentView
        // happen only when the handler runs it.
        handler.onPageEvent(new OnCreateClosure(args).linkClosureAndJoinPoint(69648));
    }

    protected void initViews() {
        businessSource = getIntent().getStringExtra(SOURCE_EXTRA_KEY);
        if (getIntent().hasExtra(CATEGORY_ID_EXTRA_KEY)) {
            try {
                // A null or non-numeric string makes Long.valueOf throw. The catch reports the
                // exception and falls back to 0, which shows the category list. For example, "12"
                // gives 12 and opens the product list of category 12.
                categoryId = Long.valueOf(getIntent().getStringExtra(CATEGORY_ID_EXTRA_KEY));
            } catch (Throwable e) {
                JoinPoint point = Factory.makeJP(exceptionStaticPart, this, null, e);
                EventHandler.aspectOf().beforeException(point);
                categoryId = 0;
            }
        }

        getTitleBar().getTitleView().setText("选择品类");
        // The title lookup is asynchronous, so the plain title set above shows until the DAO
        // answers.
        loadCategoryTitle();
        showInitialFragment();
    }

    /**
     * 加载品类的name，修改标题
     */
    private void loadCategoryTitle() {
        if (categoryId > 0) {
            RxDao.create(ICategoryDao.class)
                    .map(new Func1<ICategoryDao, String>() {
                        @Override
                        public String call(ICategoryDao iCategoryDao) {
                            // With a stored name of "X", the title becomes "全部X". The text is set
                            // only after observeOn, because views may be touched only on the main
                            // thread.
                            return iCategoryDao.queryCategoryNameById(categoryId);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            getTitleBar().getTitleView().setText("全部" + s);
                        }
                    })
                    .subscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // Each selection path and back press logs the same page key with a different "function"
        // value plus the source.
        StatServiceUtil.trackEventMultiParams(new String[]{
                "page_category_select", "function", "back",
                "business_source", businessSource
        });
        super.onBackPressed();
    }

    /**
     * 显示第一个界面
     */
    void showInitialFragment() {
        // The first fragment is not added to the back stack, so back from it leaves the activity.
        if (categoryId > 0) {
            replaceFragment(CommonProductFragment.newInstance(categoryId, businessSource, "common_theme"), false);
        } else {
            replaceFragment(CommonCategoryFragment.newInstance(businessSource, "common_theme"), false);
        }
    }

    /**
     * Every fragment replaces the previous one in the single container. Back-stack entries are
     * named by fragment class.
     */
    private void replaceFragment(Fragment fragment, boolean addBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_common_product_select_wrap, fragment);
        if (addBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Allows the commit even after state is saved, which can happen when this is called from
        // the asynchronous check callback. A commit made that late is not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 选择品类
     */
    @Override
    public void onCategorySelect(Category category) {
        StatServiceUtil.trackEventMultiParams(new String[]{
                "page_category_select", "function", "category",
                "business_source", businessSource
        });
        // Added to the back stack, so back returns to the category list.
        replaceFragment(CommonProductFragment.newInstance(category.getId(), businessSource, "common_theme"), true);
    }

    /**
     * 选择产品
     */
    @Override
    public void onProductSelect(final Product product) {
        StatServiceUtil.trackEventMultiParams(new String[]{
                "page_category_select", "function", "product",
                "business_source", businessSource
        });

        /**
         * 是否仅三级品类
         * 1、只有当有品种的时候，才进入选择品种界面
         * 2、当用户点击了供应大厅，跳到供应大厅
         */
        boolean hasBreed = !isOnlyThree() && product.isThirdLevelProduct() && ImplFactory.getImpl(IProductDao.class).query4LevelProductsByUpid(product.getId()).size() > 0;

        // A breed list is shown only when is_only_three is false, the product is third level, and
        // the DAO finds at least one fourth-level child. That DAO query runs synchronously on the
        // calling thread.
        if (hasBreed) {

            // For purchase publishing, the breed list opens only after the server says this
            // product may be published.
            if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
                checkSubscription = RxAPI.fetch(new SearchApi.PublishProductCheckRequest(product.getId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SearchApi.PublishProductCheckResponse>() {
                            @Override
                            public void call(SearchApi.PublishProductCheckResponse publishProductCheckResponse) {
                                // On a status error nothing changes and the product list stays
                                // visible.
                                if (!publishProductCheckResponse.isStatusError()) {
                                    replaceFragment(CommonBreedFragment.newInstance(product.getId(), businessSource, product.getProductName(), "common_theme"), true);
                                }
                            }
                        }, new Action1<Throwable>() {
                            // A failed request is ignored, leaving the user on the product list.
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            } else {
                replaceFragment(CommonBreedFragment.newInstance(product.getId(), businessSource, product.getProductName(), "common_theme"), true);
            }

        } else {
            // With no breed list, the supply-hall sources jump straight to the hall with this
            // product's id and breed "0", then close this screen.
            if (("source_supply_hall".equals(businessSource))
                    || ("level_one_hall".equals(businessSource))) {
                PluginWorkHelper.goSupplyHall(
                        product.getName(),
                        product.getCategory_id() + "",
                        product.getId() + "",
                        "0",
                        "0",
                        "true"
                );
                finish();
            } else {
                // The publish and quality-match sources go on to a publish page through
                // doGoSupplyOrPurchase.
                if ("source_publish_supply".equalsIgnoreCase(businessSource)
                        || "source_publish_purchase".equalsIgnoreCase(businessSource)
                        || "source_quality_match".equalsIgnoreCase(businessSource)
                        || "source_publish_supply_first".equalsIgnoreCase(businessSource)) {
                    //发布供应、发布求购、质量匹配

                    //如果是发布求购，则需要检查该大类可否发布
                    if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
                        // Same server gate as the breed branch, but a pass opens the publish page
                        // directly.
                        checkSubscription = RxAPI.fetch(new SearchApi.PublishProductCheckRequest(product.getId()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SearchApi.PublishProductCheckResponse>() {
                                    @Override
                                    public void call(SearchApi.PublishProductCheckResponse publishProductCheckResponse) {
                                        if (!publishProductCheckResponse.isStatusError()) {
                                            doGoSupplyOrPurchase(product);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    } else {
                        doGoSupplyOrPurchase(product);
                    }
                } else {
                    // Any other source, including null, ends here with the Product as the result.
                    returnProductResult(product);
                }
            }
        }
    }

    /**
     * 是否仅返回三级品类
     */
    private boolean isOnlyThree() {
        // Defaults to false, so breeds are offered unless the caller sets the flag.
        return getIntent().getBooleanExtra(ONLY_THREE_EXTRA_KEY, false);
    }

    /**
     * 选择某个产品，发布供应/求购，跳转发布供应/发布求购界面
     */
    public void doGoSupplyOrPurchase(final Product product) {
        {
            // A chain of steps: look up the product's first-level category id, build a page URL
            // from it, drop a null URL, then start the page on the main thread. A source that
            // buildPageUrl does not handle yields null, and then nothing starts.
            RxDao.create(ICategoryDao.class)
                    .map(new Func1<ICategoryDao, Long>() {
                        @Override
                        public Long call(ICategoryDao iCategoryDao) {
                            return iCategoryDao.queryFirstLevelCategoryIdIdByProductId(product.getId());
                        }
                    })
                    .map(new Func1<Long, String>() {
                        @Override
                        public String call(Long firstLevelCategoryId) {
                            return buildPageUrl(product, firstLevelCategoryId);
                        }
                    })
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return s != null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if ("source_quality_match".equalsIgnoreCase(businessSource)) {
                                // Only quality match waits for a result, which onActivityResult
                                // passes back under REQUEST_CODE_SELECT.
                                startActivityForResult(s, REQUEST_CODE_SELECT);
                            } else {
                                startActivity(s);
                            }
                        }
                    });
        }
    }

    /**
     * A third-level product sends its own id with breed 0 and its own name. A breed sends its
     * parent (upid) as the product, its own id as the breed, and "parent name + space + name" as
     * the title. For example, breed 88 "B" under product 12 "A" gives product_id=12, breed_id=88,
     * TITLE "A B". For the supply sources, ids 157 and 155 route to the fertilizer and pesticide
     * pages before the source itself is checked.
     */
    private String buildPageUrl(Product product, Long firstLevelCategoryId) {
        String url = null;

        //三级品类取Id，否则取Upid
        long product_id = product.isThirdLevelProduct() ? product.getId() : product.getUpid();
        //two-level breed id
        long breed_id = product.isThirdLevelProduct() ? 0 : product.getId();
        //product title
        String product_title = product.isThirdLevelProduct() ? product.getName() : ImplFactory.getImpl(IProductDao.class).queryProductNameById(product.getUpid()) + " " + product.getName();

        if ("source_publish_supply".equalsIgnoreCase(businessSource)
                || "source_publish_supply_first".equalsIgnoreCase(businessSource)) {
            /**
             * 跳转发布供应
             */
            if ((firstLevelCategoryId == 157)) {
                //页面跳化肥的页面
                url = "ymtpage://com.cyrotec.app.mass/publish_supply_fertilizer?product_id=" + product_id + "&breed_id=" + breed_id;
            } else if ((firstLevelCategoryId == 155)) {
                //跳转农药
                url = "ymtpage://com.cyrotec.app.mass/publish_supply_pesticides?product_id=" + product_id + "&breed_id=" + breed_id;
            } else if ("source_publish_supply_first".equalsIgnoreCase(businessSource)) {
                //首次供应
                url = "ymtpage://com.cyrotec.app.mass/supply_time?product_id="
                        + product_id
                        + "&TITLE=" + product_title + "&breed_id=" + breed_id + "&page=1&sourse=" + businessSource;
            } else {
                /**
                 * 其他类型跳普通发布供应
                 */
                url = "ymtpage://com.cyrotec.app.mass/publish_supply_normal?product_id="
                        + product_id
                        + "&TITLE=" + product_title + "&breed_id=" + breed_id + "&page=1&sourse=" + businessSource;
            }
        } else if ("source_publish_purchase".equalsIgnoreCase(businessSource)) {
            // Purchase publishing always goes to the amount page, whatever the first-level
            // category.
            url = "ymtpage://com.cyrotec.app.mass/purchase_amount?product_id=" + product_id + "&breed_id=" + breed_id + "&TITLE=" + product_title;
        } else if ("source_quality_match".equalsIgnoreCase(businessSource)) {
            // Quality match carries the source along to the date page.
            url = "ymtpage://com.cyrotec.app.mass/publish_select_date?product_id=" + product_id + "&breed_id=" + breed_id + "&source=" + businessSource;
        }
        // Stays null for any source not handled above.
        return url;
    }

    /**
     * 选择品种，返回给调用者(调用方式startActivityForResult)
     */
    @Override
    public void onBreedSelect(Product product) {
        StatServiceUtil.trackEventMultiParams(new String[]{
                "page_category_select", "function", "breed",
                "business_source", businessSource
        });
        // Only the exact string source_supply_hall is matched here, and this activity is not
        // finished afterwards. A breed with upid 0 is sent as the product; otherwise upid is the
        // product and its own id the breed.
        if ("source_supply_hall".equals(businessSource)) {
            if (product.getUpid() == 0) {
                PluginWorkHelper.goSupplyHall(
                        product.getName(),
                        product.getCategory_id() + "",
                        product.getId() + "",
                        "0",
                        "0",
                        "true"
                );
            } else {
                PluginWorkHelper.goSupplyHall(
                        product.getName(),
                        product.getCategory_id() + "",
                        product.getUpid() + "",
                        product.getId() + "",
                        "0",
                        "true"
                );
            }
        } else if ("source_publish_supply".equalsIgnoreCase(businessSource)
                || "source_publish_supply_first".equalsIgnoreCase(businessSource)
                || "source_publish_purchase".equalsIgnoreCase(businessSource)
                || "source_quality_match".equalsIgnoreCase(businessSource)) {
            // These sources share the publish-page path with third-level products.
            doGoSupplyOrPurchase(product);
        } else {
            // All other sources return the chosen breed as the result.
            returnProductResult(product);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending check keeps its callback from replacing fragments or starting pages
        // after the screen is gone.
        super.onDestroy();
        if (checkSubscription != null) {
            checkSubscription.unsubscribe();
        }
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes this screen without setting a result of its own.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // For other request codes the returned Intent must carry a Product under its
                // simple class name, the same key returnProductResult writes.
                returnProductResult((Product) data.getSerializableExtra(Product.class.getSimpleName()));
            }
        } else {
            finish();
        }
    }

    /**
     * The key is the simple class name of Product; callers and onActivityResult read it back with
     * the same key.
     */
    private void returnProductResult(Product product) {
        Intent intent = new Intent();
        intent.putExtra(Product.class.getSimpleName(), product);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sets only the source extra, so a screen opened this way starts at the category list with
     * breeds allowed.
     */
    public static Intent getIntent2me(String source) {
        Intent intent = newIntent(CategorySelectorActivity.class);
        intent.putExtra("source", source);
        return intent;
    }

    /**
     * onCreateBody is static and cannot call super itself, so it reaches the superclass onCreate
     * through this instance method.
     */
    private void callSuperOnCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * run ignores its parameter and reads the state array given to the constructor, in the order
     * activity, bundle, join point that onCreate builds.
     */
    public static class OnCreateClosure extends AroundClosure {
        public OnCreateClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            CategorySelectorActivity.onCreateBody((CategorySelectorActivity) state[0], (Bundle) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

}
