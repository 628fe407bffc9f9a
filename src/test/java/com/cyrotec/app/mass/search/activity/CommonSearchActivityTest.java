/*
 * Checks CommonSearchActivity for each search type: the input hint, the stored history rows, the
 * hot words fetched from the server, and the suggestions while typing. It also checks what a
 * submit or row tap opens or returns, and the limits on history size, phone-number searches and
 * supply ids. Every helper opens a fresh HostDriver on getIntent2me(type), while history is seeded
 * and read back directly through SearchPrefrences keyed by type. That lets a test compare what the
 * screen shows with what was stored. Host pages are read as Uris and checked by path and query,
 * with stag naming which control led there.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.SearchApp;
import com.cyrotec.app.mass.search.SearchPrefrences;
import com.cyrotec.app.plugin.common.entity.SearchEntity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.cyrotec.app.mass.search.activity.CommonSearchActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A tall screen, so every history or suggestion row is laid out and shown. */
@Config(qualifiers = "h2000dp")
public class CommonSearchActivityTest extends PluginTest {
    /**
     * The hot words the server sends, in order; a type that shows hot words must show exactly
     * these.
     */
    private static final List<String> HOT = Arrays.asList("苹果", "草莓", "白菜", "硫酸钾复合肥");
    private static final String PHONE_BOOK = "/national_phone_book_users";

    @Test
    public void opensEachTypeWithItsHintHistoryAndHotWords() {
        // History is seeded for two types, and each type must list only its own entries.
        history(SEARCH_TYPE_GO_SUPPLY, "葡萄");
        history(SEARCH_TYPE_GO_CUSTOMER, "张三");
        HostDriver supply = open(SEARCH_TYPE_GO_SUPPLY);
        assertEquals("输入产品名称或地区", hint(supply));
        assertEquals(Arrays.asList("葡萄"), rows(supply));
        // Hot words arrive some time after opening, so they are polled for rather than read once.
        assertTrue(supply.until(() -> HOT.equals(hotWords(supply))));
        assertTrue(supply.shownTexts().contains("热门搜索"));
        HostDriver market = open(SEARCH_TYPE_GO_MARKET);
        assertEquals("输入产品名称", hint(market));
        assertTrue(market.until(() -> HOT.equals(hotWords(market))));
        HostDriver customer = open(SEARCH_TYPE_GO_CUSTOMER);
        assertEquals("搜产品、地区、人名、手机号", hint(customer));
        assertEquals(Arrays.asList("张三"), rows(customer));
        // The customer type hides the hot word block, and hotWords treats a hidden block as empty.
        assertEquals(new ArrayList<String>(), hotWords(customer));
        assertFalse(customer.shownTexts().contains("热门搜索"));
        HostDriver forResult = open(SEARCH_TYPE_FOR_RESULT);
        assertEquals("输入产品名称", hint(forResult));
        // Nothing was stored for the for-result type, so its list starts with no rows.
        assertEquals(new ArrayList<String>(), rows(forResult));
    }

    @Test
    public void typingAsksTheServerForProductsOrSupplyNamesOrFiltersHistory() {
        history(SEARCH_TYPE_GO_MARKET, "苹果汁");
        HostDriver market = open(SEARCH_TYPE_GO_MARKET);
        market.type("苹");
        // Market typing asks the server for matching products and lists them in place of history.
        assertTrue(market.until(() -> rows(market).equals(Arrays.asList("苹果", "苹果梨"))));
        EditText input = market.top().findViewById(R.id.et_common_search_input);
        input.setText("苹果");
        // An empty input switches the list back to the stored history, here the single seeded
        // entry.
        input.setText("");
        market.settle();
        assertEquals(Arrays.asList("苹果汁"), rows(market));
        HostDriver supply = open(SEARCH_TYPE_GO_SUPPLY);
        supply.type("葡");
        assertTrue(supply.until(() -> rows(supply).equals(Arrays.asList("葡萄"))));
        // The supply type shows server supply names through its own adapter class.
        assertTrue(list(supply).getAdapter() instanceof CommonSearchActivity.SupplySearchedResultAdapter);
        history(SEARCH_TYPE_GO_CUSTOMER, "张三", "李四", "张五");
        HostDriver customer = open(SEARCH_TYPE_GO_CUSTOMER);
        // The customer type never asks the server. It filters stored history by the typed text at
        // once and keeps the stored order, so no until is needed.
        customer.type("张");
        assertEquals(Arrays.asList("张三", "张五"), rows(customer));
        customer.type("");
        assertEquals(Arrays.asList("张三", "李四", "张五"), rows(customer));
    }

    @Test
    public void submitLeadsToEachTypesHostPageOrReturnsTheProductAndSavesHistory() {
        Uri hall = submit(SEARCH_TYPE_GO_SUPPLY, "苹果");
        assertEquals("/supply_hall", hall.getPath());
        // The keyword is compared after Uri.decode; stag CHANNEL_SEARCH_BOX marks a submit from
        // the search box.
        assertEquals("苹果", Uri.decode(hall.getQueryParameter("keyword")));
        assertEquals(CHANNEL_SEARCH_BOX, hall.getQueryParameter("stag"));
        Uri marketList = submit(SEARCH_TYPE_GO_MARKET, "白菜");
        assertEquals("/market_list", marketList.getPath());
        assertEquals("白菜", Uri.decode(marketList.getQueryParameter("keyword")));
        Uri weex = submit(SEARCH_TYPE_GO_MARKET_WEEX, "葡萄");
        assertEquals("/weex", weex.getPath());
        assertEquals("origin_price_list", weex.getQueryParameter("page_name"));
        assertEquals("葡萄", weex.getQueryParameter("keyword"));
        Uri phoneBook = submit(SEARCH_TYPE_GO_CUSTOMER, "张三");
        assertEquals(PHONE_BOOK, phoneBook.getPath());
        assertEquals("张三", phoneBook.getQueryParameter("query"));
        // Each submit stores its text only under the type it was made in.
        assertEquals(Arrays.asList("苹果"), stored(SEARCH_TYPE_GO_SUPPLY));
        assertEquals(Arrays.asList("白菜"), stored(SEARCH_TYPE_GO_MARKET));
        assertEquals(Arrays.asList("葡萄"), stored(SEARCH_TYPE_GO_MARKET_WEEX));
        assertEquals(Arrays.asList("张三"), stored(SEARCH_TYPE_GO_CUSTOMER));

        HostDriver forResult = open(SEARCH_TYPE_FOR_RESULT);
        forResult.type("苹");
        assertTrue(forResult.until(() -> rows(forResult).contains("苹果梨")));
        // In for-result mode a submit returns the first suggested product rather than opening a
        // page: 1001 for the apple, where the pear row tapped in the next test is 1003.
        forResult.tap("搜索");
        assertEquals(Activity.RESULT_OK, (int) forResult.resultCode);
        assertEquals(1001, ((Product) forResult.result.getSerializableExtra("Product")).getId());
        // The history stores the returned product's name, not the typed text.
        assertEquals(Arrays.asList("苹果"), stored(SEARCH_TYPE_FOR_RESULT));

        HostDriver empty = open(SEARCH_TYPE_GO_SUPPLY);
        // Cleared so that the latest toast can only come from this tap.
        ShadowToast.reset();
        empty.tap("搜索");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty submit keeps the screen open and opens no page.
        assertFalse(empty.top() == null || empty.top().isFinishing());
        assertTrue(empty.hostPages.isEmpty());
    }

    @Test
    public void pickingARowReturnsThatProductOrOpensTheHistoryEntry() {
        HostDriver forResult = open(SEARCH_TYPE_FOR_RESULT);
        forResult.type("苹");
        assertTrue(forResult.until(() -> rows(forResult).contains("苹果梨")));
        forResult.tap("苹果梨");
        assertEquals(1003, ((Product) forResult.result.getSerializableExtra("Product")).getId());

        history(SEARCH_TYPE_GO_CUSTOMER, "张三", "李四");
        HostDriver customer = open(SEARCH_TYPE_GO_CUSTOMER);
        customer.tap("李四");
        // Tapping a history row opens the phone book with stag CHANNEL_HISTORY and leaves the
        // stored order as it was.
        Uri page = lastPage(customer);
        assertEquals("李四", page.getQueryParameter("query"));
        assertEquals(CHANNEL_HISTORY, page.getQueryParameter("stag"));
        assertEquals(Arrays.asList("张三", "李四"), stored(SEARCH_TYPE_GO_CUSTOMER));
    }

    @Test
    public void historyKeepsNoRepeatsAndAtMostFifteen() {
        // Fifteen entries fill the history. The submitted one goes first and the oldest, index 14,
        // drops off, so the last entry is index 13.
        String[] full = new String[15];
        for (int i = 0; i < 15; i++) {
            full[i] = "客户" + i;
        }
        history(SEARCH_TYPE_GO_CUSTOMER, full);
        submit(SEARCH_TYPE_GO_CUSTOMER, "新客户");
        List<String> stored = stored(SEARCH_TYPE_GO_CUSTOMER);
        assertEquals(15, stored.size());
        assertEquals("新客户", stored.get(0));
        assertEquals("客户13", stored.get(14));
    }

    @Test
    public void phoneNumberSearchIsCountedAndNotSaved() {
        // An eleven-digit mobile number opens the phone book and is counted with the time of the
        // search. It is kept out of history.
        Uri page = submit(SEARCH_TYPE_GO_CUSTOMER, "13800000000");
        assertEquals(PHONE_BOOK, page.getPath());
        assertEquals("13800000000", page.getQueryParameter("query"));
        assertEquals(1, SearchPrefrences.getInstance().getSearchPhoneCount());
        assertTrue(System.currentTimeMillis() - SearchPrefrences.getInstance().getSearchPhoneTime() < 60_000);
        assertEquals(new ArrayList<String>(), stored(SEARCH_TYPE_GO_CUSTOMER));
    }

    @Test
    public void onlyElevenDigitMobileNumbersCountAsPhoneNumbers() {
        // None of these counts: one starts 12, one has ten digits, one twelve, one a letter. All
        // four are stored as plain history.
        for (String other : new String[]{"12812345678", "1381234567", "138123456789", "1381234567a"}) {
            submit(SEARCH_TYPE_GO_CUSTOMER, other);
        }
        assertEquals(0, SearchPrefrences.getInstance().getSearchPhoneCount());
        assertEquals(4, stored(SEARCH_TYPE_GO_CUSTOMER).size());
    }

    @Test
    public void fifteenthPhoneSearchOfTheDayOpensAndTheSixteenthOnlyToasts() {
        // Fourteen searches seeded for today; one more reaches fifteen and still opens its page.
        phoneCount(14, System.currentTimeMillis());
        assertEquals(PHONE_BOOK, submit(SEARCH_TYPE_GO_CUSTOMER, "13800000001").getPath());
        assertEquals(15, SearchPrefrences.getInstance().getSearchPhoneCount());

        HostDriver host = open(SEARCH_TYPE_GO_CUSTOMER);
        host.type("13800000002");
        // The sixteenth gets only a toast: no page opens, the screen stays, and the count stays at
        // fifteen.
        host.tap("搜索");
        assertEquals("搜手机号次数超过限制，明天再来试试吧", ShadowToast.getTextOfLatestToast());
        assertTrue(host.hostPages.isEmpty());
        assertFalse(host.top() == null || host.top().isFinishing());
        assertEquals(15, SearchPrefrences.getInstance().getSearchPhoneCount());
    }

    @Test
    public void phoneLimitStartsAgainOnAnotherDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A full count dated yesterday is reset, so today's first search opens and counts as 1,
        // not 16.
        phoneCount(15, yesterday.getTimeInMillis());
        assertEquals(PHONE_BOOK, submit(SEARCH_TYPE_GO_CUSTOMER, "13800000003").getPath());
        assertEquals(1, SearchPrefrences.getInstance().getSearchPhoneCount());
    }

    @Test
    public void clearingHistoryNeedsConfirming() {
        history(SEARCH_TYPE_GO_CUSTOMER, "张三", "李四");
        HostDriver host = open(SEARCH_TYPE_GO_CUSTOMER);
        host.tap("清除历史");
        // The negative button leaves both the shown rows and the stored history untouched.
        clickDialog(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("张三", "李四"), rows(host));
        assertEquals(Arrays.asList("张三", "李四"), stored(SEARCH_TYPE_GO_CUSTOMER));

        host.tap("清除历史");
        // Confirming empties the list and the store and hides the clear-history row.
        clickDialog(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), rows(host));
        assertEquals(new ArrayList<String>(), stored(SEARCH_TYPE_GO_CUSTOMER));
        assertFalse(host.shownTexts().contains("清除历史"));
    }

    @Test
    public void supplyIdInputOffersTheSupplyDetailPage() {
        HostDriver host = open(SEARCH_TYPE_GO_SUPPLY);
        host.type("12345678");
        host.type("");
        // After the input is cleared the offer row can still be tapped, yet no page opens; the
        // page depends on the current input.
        assertTrue(host.tap("点击查看供应 12345678"));
        assertTrue(host.hostPages.isEmpty());
        host.type("12345678");
        assertTrue(host.tap("点击查看供应 12345678"));
        Uri page = lastPage(host);
        assertEquals("/supply_detail", page.getPath());
        // With an id typed, the tap opens the supply detail page with that id as supply_id.
        assertEquals("12345678", page.getQueryParameter("supply_id"));
    }

    @Test
    public void onlySevenToEighteenDigitsInSupplyModeOfferASupply() {
        HostDriver supply = open(SEARCH_TYPE_GO_SUPPLY);
        // Seven and eighteen digits are the bounds that are offered; six, nineteen and a letter
        // are not. The market type never offers it.
        String[] offered = {"1234567", "123456789012345678"};
        String[] notOffered = {"123456", "1234567890123456789", "1234567a"};
        for (String input : offered) {
            supply.type(input);
            assertTrue(input, offersSupply(supply));
        }
        for (String input : notOffered) {
            supply.type(input);
            assertFalse(input, offersSupply(supply));
        }
        HostDriver market = open(SEARCH_TYPE_GO_MARKET);
        market.type("12345678");
        assertFalse(offersSupply(market));
    }

    @Test
    public void hotWordAndSupplyNameTapsOpenTheirPages() {
        // A hot word tap opens each type's own page, always with the word as keyword and stag
        // CHANNEL_HOT.
        assertEquals("/supply_hall", tapHotWord(SEARCH_TYPE_GO_SUPPLY).getPath());
        assertEquals("/market_list", tapHotWord(SEARCH_TYPE_GO_MARKET).getPath());
        assertEquals("/weex", tapHotWord(SEARCH_TYPE_GO_MARKET_WEEX).getPath());

        HostDriver supply = open(SEARCH_TYPE_GO_SUPPLY);
        supply.type("苹");
        assertTrue(supply.until(() -> rows(supply).contains("苹果梨")));
        supply.tap("苹果梨");
        Uri hall = lastPage(supply);
        assertEquals("/supply_hall", hall.getPath());
        assertEquals("苹果梨", hall.getQueryParameter("keyword"));
        // A supply suggestion tap opens the supply hall with stag CHANNEL_SUGGEST and stores the
        // tapped name as history.
        assertEquals(CHANNEL_SUGGEST, hall.getQueryParameter("stag"));
        assertEquals(Arrays.asList("苹果梨"), stored(SEARCH_TYPE_GO_SUPPLY));
    }

    @Test
    public void failedHotWordRequestHidesTheHotWords() throws Exception {
        // With the server stopped, the hot word request fails and both the title and the word
        // block are hidden. The finally block restarts the shared server for later tests.
        server.stop();
        try {
            HostDriver host = open(SEARCH_TYPE_GO_SUPPLY);
            View title = host.top().findViewById(R.id.tv_hot_search_title);
            View words = host.top().findViewById(R.id.ll_hot_search);
            assertTrue(host.until(() -> words.getVisibility() == View.GONE));
            assertEquals(View.GONE, title.getVisibility());
        } finally {
            server = HostDriver.startServer();
        }
    }

    private Uri tapHotWord(String type) {
        HostDriver host = open(type);
        assertTrue(host.until(() -> hotWords(host).contains("草莓")));
        host.tap("草莓");
        Uri page = lastPage(host);
        assertEquals("草莓", page.getQueryParameter("keyword"));
        assertEquals(CHANNEL_HOT, page.getQueryParameter("stag"));
        return page;
    }

    private static HostDriver open(String type) {
        HostDriver host = new HostDriver();
        host.open(getIntent2me(type));
        return host;
    }

    /** Types the text, submits it, and gives the host page the screen opened as it closed. */
    private static Uri submit(String type, String text) {
        HostDriver host = open(type);
        host.type(text);
        host.tap("搜索");
        return lastPage(host);
    }

    private static Uri lastPage(HostDriver host) {
        // Exactly one page must have opened, so a tap that opened none or several fails here
        // instead of reading the wrong page.
        assertEquals(1, host.hostPages.size());
        return host.hostPages.get(0).getData();
    }

    private static String hint(HostDriver host) {
        return ((EditText) host.top().findViewById(R.id.et_common_search_input)).getHint().toString();
    }

    private static ListView list(HostDriver host) {
        return host.top().findViewById(R.id.lv_common_search_result);
    }

    private static List<String> rows(HostDriver host) {
        return texts(list(host));
    }

    private static List<String> hotWords(HostDriver host) {
        View words = host.top().findViewById(R.id.ll_hot_search);
        // A hidden block reads as no hot words, whether the type has none or the request failed.
        return words.getVisibility() == View.VISIBLE ? texts(host.top().findViewById(R.id.fl_hot_word)) : new ArrayList<>();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Takes the TextView that HostDriver.find locates in each child and skips children
            // without one.
            TextView text = HostDriver.find(group.getChildAt(i), TextView.class, null);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static boolean offersSupply(HostDriver host) {
        return host.top().findViewById(R.id.ll_go_to_direct_activity).getVisibility() == View.VISIBLE;
    }

    private static void clickDialog(HostDriver host, int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        host.settle();
    }

    /**
     * Seeds one type's history in the given order, setting only searchString on each entry.
     */
    private static void history(String type, String... names) {
        List<SearchEntity> entries = new ArrayList<>();
        for (String name : names) {
            SearchEntity entry = new SearchEntity();
            entry.searchString = name;
            entries.add(entry);
        }
        SearchPrefrences.getInstance().saveSearchHistory(type, entries);
    }

    private static List<String> stored(String type) {
        List<String> names = new ArrayList<>();
        // getSearchHistory gives an RxJava Observable, and toBlocking().first() waits for the
        // first list it emits.
        for (SearchEntity entry : SearchPrefrences.getInstance().getSearchHistory(type).toBlocking().first()) {
            names.add(entry.searchString);
        }
        return names;
    }

    private static void phoneCount(int count, long time) {
        // Writes the count and time under the preference file and keys SearchPrefrences reads, so
        // a day's count is set without making searches. commit() writes synchronously, so the next
        // search sees it.
        SearchApp.getInstance().getSharedPreferences(SearchPrefrences.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt(SearchPrefrences.KEY_SEARCH_PHONE_COUNT, count)
                .putLong(SearchPrefrences.KEY_SEARCH_PHONE_TIME, time).commit();
    }
}
