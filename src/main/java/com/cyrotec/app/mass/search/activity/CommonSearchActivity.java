/*
 * An Android search screen: typing in the input either filters the locally stored history or, for
 * the market, market-weex, for-result and supply types, sends debounced server searches. Results
 * share one ListView, whose adapter switches between the suggestion adapter and the supply-name
 * adapter. A submit, a list tap or a hot-word tap ends in navigation chosen by the search_type
 * extra. Dispatched entries are usually saved to history before the activity finishes. Shared
 * state is inputText, historyEntries, suggestEntries and searchSubmitted. makeData uses
 * searchInput and the adapters, so initViews must run before it.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.PageID;
import com.cyrotec.app.mass.PageName;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.SearchActivity;
import com.cyrotec.app.mass.search.SearchApp;
import com.cyrotec.app.mass.search.SearchPrefrences;
import com.cyrotec.app.mass.search.adapter.SearchSuggestAdapter;
import com.cyrotec.app.mass.search.api.SearchApi;
import com.cyrotec.app.mass.search.utils.SimpleTextWatcher;
import com.cyrotec.app.mass.util.DisplayUtil;
import com.cyrotec.app.plugin.common.YmtPluginApp;
import com.cyrotec.app.plugin.common.entity.SearchEntity;
import com.cyrotec.app.plugin.common.manager.PluginWorkHelper;
import com.cyrotec.app.plugin.common.manager.PopupViewManager;
import com.cyrotec.app.plugin.common.util.StringUtil;
import com.cyrotec.app.rxbus.RxEvents;
import com.cyrotec.app.util.StatServiceUtil;
import com.cyrotec.app.util.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 通用搜索
 */
@PageID("page_common_search")
@PageName("搜索|通用搜索界面")
public class CommonSearchActivity extends SearchActivity {
    /**
     * The SEARCH_TYPE_* values are the accepted search_type extras. Each one sets the hint,
     * whether typing queries the server, whether hot words load and where dispatchSearchEntity
     * sends a chosen entry.
     */
    public static final String SEARCH_TYPE_GO_SUPPLY = "search_type_go_supply";
    public static final String SEARCH_TYPE_GO_PROPERTY = "search_type_go_property";
    public static final String SEARCH_TYPE_GO_MARKET = "search_type_go_market";
    public static final String SEARCH_TYPE_GO_MARKET_WEEX = "search_type_go_market_weex";
    public static final String SEARCH_TYPE_GO_CUSTOMER = "search_type_go_customer";

    public static final String SEARCH_TYPE_FOR_RESULT = "search_type_for_result";
    /**
     * The CHANNEL_* strings are small JSON objects passed as the st_tag/stag channel to
     * destination pages. They record which part of the screen started the search.
     */
    public static final String CHANNEL_SUGGEST = "{\"st_channel\": \"搜索框_suggest\"}";
    public static final String CHANNEL_SEARCH_BOX = "{\"st_channel\": \"搜索框\"}";
    public static final String CHANNEL_HISTORY = "{\"st_channel\": \"搜索框_历史记录\"}";
    public static final String CHANNEL_HOT = "{\"st_channel\": \"搜索框_热门\"}";

    /**
     * Extra key written by getIntent2me and read in makeData.
     */
    private static final String SEARCH_TYPE_KEY = "search_type";

    EditText searchInput;
    ListView resultList;

    String searchType;
    /**
     * Null until the asynchronous history load in makeData delivers. filterHistory does nothing
     * while it is null, and saveHistory creates an empty list in that case.
     */
    List<SearchEntity> historyEntries;
    /**
     * Last trimmed input. searchRunnable reads it when it runs, and the response callbacks check
     * it to drop results once the input is empty.
     */
    String inputText = "";
    /**
     * Backing list of suggestAdapter. showSuggestions refills it in place, so the adapter keeps
     * the same list object. Item clicks and for-result submits index into it.
     */
    private final List<SearchEntity> suggestEntries = new ArrayList<>();
    private TextView goToSupplyView;
    private LinearLayout directLayout;
    private Button searchButton;
    LinearLayout hotSearchLayout;
    private TextView emptyHintView;
    private View clearHistoryView;
    private View clearInputView;
    SearchSuggestAdapter suggestAdapter;
    SupplySearchedResultAdapter searchedResultAdapter;
    private View emptySuggestView;
    private LinearLayout headerLayout;
    /**
     * Set only in onSearchString. It lets dispatchSearchEntity tell a real submit apart from a tap
     * on a history row.
     */
    private boolean searchSubmitted;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_search);
    }

    @Override
    protected void initViews() {
        searchInput = findViewById(R.id.et_common_search_input);
        searchInput.setHintTextColor(0xFFCFCFCF);

        goToSupplyView = findViewById(R.id.go_to_supply_activity);
        goToSupplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplyById();
            }
        });
        directLayout = findViewById(R.id.ll_go_to_direct_activity);
        searchButton = findViewById(R.id.bt_common_search_button);
        resultList = findViewById(R.id.lv_common_search_result);
        clearHistoryView = findViewById(R.id.tv_common_search_clear_history);
        clearInputView = findViewById(R.id.iv_common_search_clear);
        hotSearchLayout = findViewById(R.id.ll_hot_search);
        // The adapter is handed suggestEntries, so changes made later by showSuggestions reach it
        // after notifyDataSetChanged.
        suggestAdapter = new SearchSuggestAdapter(suggestEntries, getActivity());
        searchedResultAdapter = new SupplySearchedResultAdapter(this);

        // Inflated with no parent. The only thing done with it later is hiding it in
        // updateSupplyHint.
        emptySuggestView = LayoutInflater.from(this).inflate(R.layout.view_search_supply_suggest_list_null, null);

        // The list starts on the suggestion adapter. A supply search swaps in
        // searchedResultAdapter, and showSuggestions swaps it back.
        resultList.setAdapter(suggestAdapter);

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so onSearchString shows a
                // toast instead of searching.
                onSearchString(searchInput.getText().toString().trim(), CHANNEL_SEARCH_BOX);
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onResultItemClick(parent, position);
            }
        });
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });
        clearInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });
    }

    /**
     * Opens a supply detail page only when the whole trimmed input parses to a positive long. For
     * example, "12345678" opens detail 12345678. Empty or non-numeric text leaves -1, and zero or
     * negative numbers are ignored too.
     */
    final void openSupplyById() {
        String productId = searchInput.getText().toString().trim();
        long productIdLong = -1;

        try {
            productIdLong = Long.parseLong(productId);
        } catch (NumberFormatException e) {
            // no input: productIdLong stays -1
        }

        if (productIdLong > 0) {
            PluginWorkHelper.showSupplyDetail(productIdLong, false, -1, false);
        }
    }

    /**
     * The adapter currently attached decides what a position means. For a suggestion row, the
     * entry is dispatched tagged as suggest, though dispatch may relabel it as history. For a
     * supply-name row, the supply hall opens directly and nothing is saved.
     */
    private void onResultItemClick(AdapterView<?> parent, int position) {
        if (parent.getAdapter() instanceof SearchSuggestAdapter) {
            dispatchSearchEntity(suggestEntries.get(position), CHANNEL_SUGGEST);
        } else if (parent.getAdapter() instanceof SupplySearchedResultAdapter) {
            String productName = searchedResultAdapter.getSearchedItem(position);
            PluginWorkHelper.goSupplyHall(productName, CommonSearchActivity.CHANNEL_HISTORY);
            finish();
        }
    }

    /**
     * The shortcut appears only for numeric strings of 7 to 18 characters. For example, "1234567"
     * shows it and "123456" hides it. Capping the length at 18 digits keeps Long.parseLong inside
     * the long range, which needs 19 digits to overflow.
     */
    private void updateSupplyHint(String id) {
        if (id.length() > 6 && StringUtil.isNumeric(id) && id.length() < 19) {
            long idLong = Long.parseLong(id);
            emptySuggestView.setVisibility(View.GONE);
            goToSupplyView.setText(Html.fromHtml(SearchApp.getInstance().getString(
                    R.string.search_supply, idLong)));
            directLayout.setVisibility(View.VISIBLE);
        } else {
            directLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setText fires the text watcher, which resets the list to history and shows the hot-word area
     * again.
     */
    final void clearInput() {
        searchInput.setText("");
    }

    /**
     * Logs the action and asks for confirmation. On confirm, the in-memory list is emptied first,
     * so filterHistory redraws an empty list and hides the clear button. The empty list is then
     * persisted for this search type.
     */
    final void confirmClearHistory() {
        StatServiceUtil.trackEventV5("common_search", "", "", searchType, "clean_search_history");

        PopupViewManager.getInstance().showConfirmDialog(getActivity(), "确认清楚搜索历史", "是否删除所有的历史搜索记录？", false, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "确认清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                historyEntries.clear();
                filterHistory();
                SearchPrefrences.getInstance().saveSearchHistory(searchType, new ArrayList<SearchEntity>());
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void makeData() {
        // History arrives asynchronously. Until it does, historyEntries stays null and filtering
        // is a no-op. The hint text is chosen by search type, with a default for any other value.
        Intent intent = getIntent();
        searchType = intent.getStringExtra(SEARCH_TYPE_KEY);
        // The result is observed on the main thread because the callback touches views through
        // refreshSuggestions.
        SearchPrefrences.getInstance().getSearchHistory(searchType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SearchEntity>>() {
            @Override
            public void call(List<SearchEntity> entries) {
                historyEntries = entries;
                refreshSuggestions();
            }
        });

        loadHotSearch();

        if (SEARCH_TYPE_GO_CUSTOMER.equals(searchType)) {
            searchInput.setHint("搜产品、地区、人名、手机号");
        } else if (SEARCH_TYPE_FOR_RESULT.equals(searchType)) {
            searchInput.setHint("输入产品名称");
        } else if (SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
            searchInput.setHint("输入产品名称或地区");
        } else {
            searchInput.setHint("输入产品名称");
        }
    }

    /**
     * first is captured before inputText is overwritten, so it means the previous input was empty.
     * The first character of a new query is searched at once. Later keystrokes cancel the pending
     * run and repost it 100 ms later, so fast typing ends in a single request for the latest text.
     * Types without server search filter history locally instead.
     */
    protected void onSearchTextChanged(final Editable text) {
        final boolean first = TextUtils.isEmpty(inputText);
        inputText = text.toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            // A search still waiting to run is dropped, so it cannot replace the history.
            YmtPluginApp.getHanler().removeCallbacks(searchRunnable);
            clearInputView.setVisibility(View.GONE);
            refreshSuggestions();
            hotSearchLayout.setVisibility(View.VISIBLE);
        } else {
            hotSearchLayout.setVisibility(View.GONE);
            clearInputView.setVisibility(View.VISIBLE);
            if (SEARCH_TYPE_GO_MARKET_WEEX.equals(searchType) || SEARCH_TYPE_GO_MARKET.equals(searchType)
                    || SEARCH_TYPE_FOR_RESULT.equals(searchType) || SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
                if (SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
                    updateSupplyHint(text.toString());
                }
                Handler handler = YmtPluginApp.getHanler();
                if (first) {
                    handler.post(searchRunnable);
                } else {
                    // debounce the request while the user keeps typing
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 100);
                }
            } else {
                filterHistory();
            }
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel a pending post. It reads inputText when
     * it runs, not when it is posted, so a delayed run always uses the newest text.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            fetchSearchResults(inputText);
        }
    };

    /**
     * Keeps history entries whose searchString contains inputText. An empty inputText matches
     * every entry, because contains("") is true. Entries with a null searchString are dropped.
     * Turning the icon on marks the list as history, which dispatchSearchEntity relies on.
     */
    final void filterHistory() {
        clearHistoryView.setVisibility(View.VISIBLE);

        if (null != historyEntries) {
            List<SearchEntity> entries = new ArrayList<>();
            for (SearchEntity entry : historyEntries) {
                if (entry.searchString != null && entry.searchString.contains(inputText)) {
                    entries.add(entry);
                }
            }
            suggestAdapter.setShowIcon(true);
            clearHistoryView.setVisibility(entries.size() > 0 ? View.VISIBLE : View.GONE);
            showSuggestions(entries);
        }
    }

    /**
     * Kept as a separate entry point, but it only re-filters history against the current input.
     */
    final void refreshSuggestions() {
        filterHistory();
    }

    /**
     * For the supply type, the server returns plain names shown in searchedResultAdapter, and the
     * clear-history button is hidden. Other types get products turned into entries shown without
     * the history icon. Status-error responses, and responses that come after the input was
     * cleared, leave the list unchanged.
     */
    private void fetchSearchResults(String searchName) {
        if (SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
            clearHistoryView.setVisibility(View.GONE);
            API.fetch(new SearchApi.SearchSupplyWihtStrRequest(searchName), new APICallback<SearchApi.SearchSupplyWihtStrResponse>() {

                @Override
                public void completedResponse(IAPIRequest request, SearchApi.SearchSupplyWihtStrResponse response) {
                    // The check uses the current inputText, not searchName. A reply for older text
                    // is therefore still shown as long as the field is not empty.
                    if (!response.isStatusError() && !TextUtils.isEmpty(inputText)) {
                        resultList.setAdapter(searchedResultAdapter);
                        searchedResultAdapter.setItems(response.getResult());
                    }
                }

                @Override
                public void failedResponse(int errorNo, String errString, Header[] headers) {
                    super.failedResponse(errorNo, errString, headers);
                }
            });
        } else
            API.fetch(new SearchApi.SearchProductRequest(searchName), new APICallback<SearchApi.SearchProductResponse>() {

                @Override
                public void completedResponse(IAPIRequest request, SearchApi.SearchProductResponse response) {
                    if (!response.isStatusError() && !TextUtils.isEmpty(inputText)) {
                        suggestAdapter.setShowIcon(false);
                        showSuggestions(toSearchEntities(response.getResult()));
                    }

                }

            });
    }

    /**
     * Hot words load only for the market, market-weex and supply types. The progress dialog is
     * dismissed in both callbacks. A null, error, null-list or empty-list reply hides both the
     * hot-word section and its title.
     */
    private void loadHotSearch() {
        if (SEARCH_TYPE_GO_MARKET_WEEX.equals(searchType) || SEARCH_TYPE_GO_MARKET.equals(searchType) || SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
            showProgressDialog();
            API.fetch(new SearchApi.HotSearchRequest(), new APICallback<SearchApi.HotSearchResponse>() {

                @Override
                public void completedResponse(IAPIRequest request, SearchApi.HotSearchResponse response) {
                    dismissProgressDialog();
                    if (response == null || response.isStatusError() || response.getResult() == null || response.getResult().size() == 0) {
                        hotSearchLayout.setVisibility(View.GONE);
                        findViewById(R.id.tv_hot_search_title).setVisibility(View.GONE);
                    } else {
                        hotSearchLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_hot_search_title).setVisibility(View.VISIBLE);
                        showHotWords(response.getResult());
                    }


                }


                @Override
                public void failedResponse(int errorNo, String errString, Header[] headers) {
                    super.failedResponse(errorNo, errString, headers);
                    dismissProgressDialog();
                    hotSearchLayout.setVisibility(View.GONE);
                    findViewById(R.id.tv_hot_search_title).setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Fills the hot-word grid with TextViews built in code on first use. Recycled views only get
     * new text. getCount treats a null list as empty.
     */
    private void showHotWords(final List<Product> products) {
        GridView gridView = findViewById(R.id.fl_hot_word);
        final Resources resources = getResources();
        final int paddingHorizontal = resources.getDimensionPixelSize(R.dimen.px_20);
        final int paddingVertical = resources.getDimensionPixelSize(R.dimen.px_16);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return products == null ? 0 : products.size();
            }

            @Override
            public Product getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Product product = getItem(position);
                TextView textView;
                if (convertView == null) {
                    final ColorStateList textColor = resources.getColorStateList(R.color.selector_rb_select_tag_text_color_333333);
                    View itemView = new TextView(CommonSearchActivity.this);
                    textView = (TextView) itemView;
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    textView.setTextSize(DisplayUtil.getFontSize(R.dimen.px_28));
                    textView.setTextColor(textColor);
                    textView.setBackgroundResource(R.drawable.selector_rb_select_tag_bg);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(lp);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For the three types that load hot words, this first branch is taken
                            // only for the market type. Weex gets the price-list page with the
                            // URL-encoded name, and supply falls through to the supply hall. Every
                            // branch tags the hot channel and finishes.
                            if (SEARCH_TYPE_GO_MARKET.endsWith(searchType)) {
                                PluginWorkHelper.goMarketList(product.getName(), CommonSearchActivity.CHANNEL_HOT);
                            } else if (SEARCH_TYPE_GO_MARKET_WEEX.equals(searchType)) {
                                PluginWorkHelper.jump("ymtpage://com.cyrotec.app.mass/weex?page_name=origin_price_list&keyword=" + URLEncoder.encode(product.getName()) + "&stag=" + CommonSearchActivity.CHANNEL_HOT);
                            } else {
                                PluginWorkHelper.goSupplyHall(product.getName(), CHANNEL_HOT);
                            }
                            finish();
                        }
                    });
                    textView.setMinWidth(getResources().getDimensionPixelOffset(R.dimen.px_130));
                } else {
                    textView = (TextView) convertView;

                }
                textView.setText(product.getName());
                return textView;
            }
        });
    }

    /**
     * A null list gives an empty result, and null products are skipped. Each entity keeps its
     * Product so a for-result search can return it.
     */
    private List<SearchEntity> toSearchEntities(List<Product> products) {
        List<SearchEntity> entityList = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                SearchEntity entity = new SearchEntity();
                if (product != null) {
                    entity.product = product;
                    entity.searchString = product.getV5SeachString().toString();
                    entityList.add(entity);
                }
            }
        }
        return entityList;
    }

    /**
     * A null list is ignored. The suggestion adapter is re-attached because a supply search may
     * have swapped it out. The highlight is set to the current input before the contents are
     * replaced.
     */
    private void showSuggestions(List<SearchEntity> entities) {
        if (entities != null) {
            resultList.setAdapter(suggestAdapter);
            suggestAdapter.setHighlightText(inputText);
            suggestEntries.clear();
            suggestEntries.addAll(entities);
            suggestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty text only shows a toast. A for-result search must return a Product, so it takes the
     * first suggestion. With no suggestions it returns silently, with searchSubmitted already set.
     * Other types wrap the typed text in a new entity.
     */
    protected void onSearchString(String searchString, String st_tag) {

        if (TextUtils.isEmpty(searchString)) {
            ToastUtil.show("请输入搜索内容");

        } else {
            // Set before dispatch so this submit is not mistaken for a history-row tap.
            searchSubmitted = true;
            StatServiceUtil.trackEventV5("common_search", "", "", searchType, "confirm_to_search");
            StatServiceUtil.trackEventV5("common_search", "", "", "search_str", searchString);

            SearchEntity entity;
            if (SEARCH_TYPE_FOR_RESULT.equals(searchType)) {
                if (suggestEntries.size() == 0) {
                    return;
                }
                entity = suggestEntries.get(0);
            } else {
                entity = new SearchEntity();
                entity.searchString = searchString;
            }

            dispatchSearchEntity(entity, st_tag);
        }
    }


    /**
     * The history icon plus no prior submit means a history row was tapped, so the channel is
     * relabelled CHANNEL_HISTORY. A phone-number search past the daily limit only toasts and the
     * screen stays open; every other non-null entity finishes the activity. shouldRecord is
     * false only for phone-number customer searches, which keeps phone numbers out of history.
     */
    private void dispatchSearchEntity(SearchEntity entity, String st_tag) {
        if (suggestAdapter.isShowIcon() && !searchSubmitted) {
            StatServiceUtil.trackEventV5("common_search", "", "", searchType, "select_history");
            st_tag = CHANNEL_HISTORY;
        }
        boolean shouldRecord = true;
        if (entity != null) {
            if (checkPhoneSearchLimit(entity)) {
                return;
            }
            // An unmatched type leaves shouldRecord true, so the entity is saved and the screen
            // closes without navigating.
            switch (searchType) {
                case SEARCH_TYPE_GO_CUSTOMER:
                    shouldRecord = openCustomerPhoneBook(entity, st_tag);
                    break;
                case SEARCH_TYPE_GO_SUPPLY:
                    shouldRecord = jumpSupplyHall(entity, st_tag);
                    break;
                case SEARCH_TYPE_GO_MARKET_WEEX:
                case SEARCH_TYPE_GO_MARKET:
                    shouldRecord = jumpMarket(entity, st_tag);
                    break;
                case SEARCH_TYPE_FOR_RESULT:
                    shouldRecord = returnResult(entity);
                    break;
            }

            if (shouldRecord) {
                saveHistory(entity);
            }
            finish();
        }
    }

    /**
     * Applies only to phone-number searches of the customer type. Below 15 recorded searches, they
     * pass. At 15 or more, the day-of-year of now is compared with the stored search time: the
     * same day blocks the search, and a different day resets the counter and lets it through.
     */
    private boolean checkPhoneSearchLimit(SearchEntity entity) {
        if (SEARCH_TYPE_GO_CUSTOMER.equals(searchType) && isPhoneNumber(entity)) {
            int searchPhoneCount = SearchPrefrences.getInstance().getSearchPhoneCount();
            if (searchPhoneCount >= 15) {
                Calendar calendar = Calendar.getInstance();
                int now = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTimeInMillis(SearchPrefrences.getInstance().getSearchPhoneTime());
                int searchTime = calendar.get(Calendar.DAY_OF_YEAR);
                if (now == searchTime) {
                    ToastUtil.show("搜手机号次数超过限制，明天再来试试吧");
                    return true;
                } else {
                    SearchPrefrences.getInstance().resetSearchPhone();
                }

            }
        }
        return false;
    }

    /**
     * Opens the customer list with the URL-encoded query and channel. It counts the search when it
     * is a phone number and returns false in that case, so the number is not written to history.
     */
    private boolean openCustomerPhoneBook(SearchEntity entity, String st_tag) {
        // 跳到客户列表页面
        String params = "query=" + encodeSearchString(entity) + "&stag=" + st_tag;

        startActivity("ymtpage://com.cyrotec.app.mass/national_phone_book_users?" + params);
        boolean isPhone = isPhoneNumber(entity);
        if (isPhone) {
            SearchPrefrences.getInstance().recordSearchPhone();
        }
        return !isPhone;
    }

    /**
     * Matches exactly 11 digits that start with 1 and have 3, 5, 7 or 8 second. For example,
     * "13912345678" matches and "12912345678" does not.
     */
    private boolean isPhoneNumber(SearchEntity entity) {
        return entity.searchString.matches("^[1][3578][0-9]{9}$");//验证手机号

    }

    /**
     * Passes the URL-encoded name and always allows the entry to be recorded.
     */
    private boolean jumpSupplyHall(SearchEntity entity, String st_tag) {
        String name = encodeSearchString(entity);
        PluginWorkHelper.goSupplyHall(name, st_tag);
        return true;
    }

    /**
     * The one-argument URLEncoder.encode uses the platform default charset and encodes spaces as
     * "+".
     */
    private String encodeSearchString(SearchEntity entity) {
        return URLEncoder.encode(entity.searchString);
    }

    private boolean jumpMarket(SearchEntity entity, String st_tag) {
        if (SEARCH_TYPE_GO_MARKET_WEEX.equals(searchType))
            PluginWorkHelper.jump("ymtpage://com.cyrotec.app.mass/weex?page_name=origin_price_list&keyword=" + encodeSearchString(entity) + "&stag=" + st_tag);
        else
            PluginWorkHelper.goMarketList(encodeSearchString(entity), st_tag);
        return true;
    }

    /**
     * Returns the entity's Product under the key Product's simple class name. The caller,
     * dispatchSearchEntity, finishes the activity afterwards.
     */
    private boolean returnResult(SearchEntity entity) {
        Intent intent = new Intent();
        intent.putExtra(Product.class.getSimpleName(), entity.product);
        setResult(Activity.RESULT_OK, intent);
        return true;
    }

    /**
     * History is capped at 15, newest first. An entry already present, judged by
     * SearchEntity.equals, only gets its stored match's timestamp refreshed, and the list is
     * re-saved in its existing order. Otherwise, a full list loses its last element, and the new
     * entry is prepended to a copy before saving. For example, 15 entries drop to 14, and 15 are
     * saved.
     */
    final void saveHistory(SearchEntity entity) {
        if (historyEntries == null) {
            historyEntries = new ArrayList<>();
        }
        if (historyEntries.contains(entity)) {
            entity.timestemp = System.currentTimeMillis();
            for (SearchEntity en : historyEntries) {
                if (en.equals(entity)) {
                    en.timestemp = System.currentTimeMillis();
                    break;
                }
            }
            SearchPrefrences.getInstance().saveSearchHistory(searchType, historyEntries);

            return;
        }

        if (historyEntries.size() >= 15) {
            historyEntries.remove(historyEntries.size() - 1);
        }
        try {
            List<SearchEntity> searchEntities = new ArrayList<SearchEntity>(historyEntries);
            entity.timestemp = System.currentTimeMillis();
            searchEntities.add(0, entity);
            SearchPrefrences.getInstance().saveSearchHistory(searchType, searchEntities);
            if (SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
                // 通知有新的搜索记录
                RxEvents.getInstance().post("refresh_browse_history", new Object());
            }
        } catch (Throwable e) {
            // Any failure while saving is only printed, so the caller still navigates and
            // finishes.
            e.printStackTrace();

        }


    }

    /**
     * @param type gosupply/customer/for_result
     */
    public static Intent getIntent2me(String type) {
        // Builds the launch intent through newIntent and stores the type that makeData reads back.
        Intent intent = newIntent(CommonSearchActivity.class);
        intent.putExtra(SEARCH_TYPE_KEY, type);
        return intent;
    }

    private void openAddProductSpecPage() {
        StatServiceUtil.trackEventSingleParam("add_product_spec", "function", "search");
        PluginWorkHelper.jumpWebPage("http://feedback.example/form");
    }

    /**
     * An inner, non-static class, so its rows can read searchType, call saveHistory and finish
     * this activity. Its items are the plain names returned by the supply search.
     */
    public class SupplySearchedResultAdapter extends BaseAdapter {
        private Context context;
        private List<String> searchedItems = new ArrayList<>();
        /**
         * Used only as a field in the click statistics event.
         */
        String keyword = "";

        @Override
        public Object getItem(int position) {
            return getSearchedItem(position);
        }

        public SupplySearchedResultAdapter(Context context) {
            this.context = context;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Stores the given list itself rather than a copy, then redraws.
         */
        public void setItems(ArrayList<String> items) {
            this.searchedItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return searchedItems.size();
        }

        public String getSearchedItem(int position) {
            return searchedItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {

            // Recycled rows are reused, and only new rows are inflated.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.list_item_category_child, null);
            }

            final String text = getSearchedItem(position);

            TextView textView = contentView.findViewById(R.id.tv_child_title);
            textView.setText(text);

            // Logs the click with its position and keyword. For the supply type, the name is saved
            // to history and the supply hall opens tagged as suggest. For the for-result type, the
            // plain name is returned under "search_string" rather than a Product.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatServiceUtil.trackEventV5("search_supply_click", "click", "search_suggest", "", "");
                    StatServiceUtil.trackEventV5("main_search", "possition", position + "", keyword, text);
                    if (SEARCH_TYPE_GO_SUPPLY.equals(searchType)) {
                        SearchEntity entity = new SearchEntity();
                        entity.searchString = text;
                        saveHistory(entity);
                        PluginWorkHelper.goSupplyHall(text, CommonSearchActivity.CHANNEL_SUGGEST);
                        finish();
                    } else if (SEARCH_TYPE_FOR_RESULT.equals(searchType)) {
                        Intent intent = new Intent();
                        intent.putExtra("search_string", text);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
            });

            return contentView;
        }

    }
}
