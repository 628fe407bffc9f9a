/*
 * Drives CommonProductSelectActivity through a HostDriver for each picker source and checks three
 * things: which texts the screen lists, which host page a tap opens, and what Product the activity
 * returns. Each test opens an intent built by getIntent2me and taps shown texts by name. It then
 * compares the first few shown texts, the host pages recorded in tap order, or the Product stored
 * in the result intent under "Product". Lists that appear only after a tap are polled through
 * host.until before any assertion.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Intent;

import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.plugin.common.YmtPluginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommonProductSelectActivityTest extends PluginTest {
    /**
     * One driver serves every step of a test, so page(0), page(1) index pages in the order taps
     * opened them. JUnit builds a new instance per test method, so nothing carries over between
     * tests.
     */
    private final HostDriver host = new HostDriver();

    @Test
    public void supplyHallShowsHotProductsFirstAndOpensTheSupplyHallForProductAndBreed() {
        // Category id 101 opens straight on that category's product list, with its heading as the
        // second text.
        host.open(CommonProductSelectActivity.getIntent2me(false, "source_supply_hall", 101));
        assertTrue(host.until(() -> host.shownTexts().contains("浆果类")));
        // The season-hot group comes before the category's own groups, so a product can be listed
        // twice: the apple appears under both.
        assertEquals("[返回, 水果, 当季热门, 苹果, 草莓, 仁果类, 苹果, 梨, 苹果梨, 浆果类, 葡萄, 草莓]", shown(12));
        host.tap("梨");
        // The pear opens the supply hall at once with breed_id 0 and location_id 0. The
        // category_id is its group 10101, not the top category 101.
        assertEquals("/supply_hall?keyword=梨&category_id=10101&product_id=1002&breed_id=0&location_id=0&from_category=true", host.page(0));
        host.tap("苹果");
        // Unlike the pear, the apple leads to a breed list, and that list is only present some
        // time after the tap.
        assertTrue(host.until(() -> host.shownTexts().contains("红富士")));
        assertEquals("[返回, 苹果, 全部品种, 红富士, 嘎啦]", shown(5));
        host.tap("红富士");
        // A breed tap sends its breed_id and location_id -1, where the product tap sent 0. page(1)
        // is the second page this driver recorded.
        assertEquals("/supply_hall?keyword=红富士&category_id=10101&product_id=1001&breed_id=100101&location_id=-1&from_category=true", host.page(1));
    }

    @Test
    public void defaultSourceGoesCategoryProductBreedAndReturnsTheBreed() {
        host.open(CommonProductSelectActivity.getIntent2me());
        assertEquals("[返回, 水果, 蔬菜, 农药, 化肥, 冷链物流]", shown(6));
        host.tap("蔬菜");
        assertTrue(host.until(() -> host.shownTexts().contains("辣椒")));
        assertEquals("[返回, 蔬菜, 叶菜类, 白菜, 菠菜, 茄果类, 番茄, 辣椒]", shown(8));
        host.tap("番茄");
        // The tap itself is retried: tap returns false until the breed row exists, so until keeps
        // trying it.
        assertTrue(host.until(() -> host.tap("樱桃番茄")));
        assertEquals(Activity.RESULT_OK, (int) host.resultCode);
        // The result is the breed row's Product (200301), not the tomato product it was reached
        // through.
        assertEquals(200301, product(host.result).getId());
    }

    @Test
    public void breedListOpenedByProductIdOffersAllBreedsExceptForTheMarket() {
        // Opened by product id, the picker skips straight to that product's breeds. The default
        // source heads them with an all-breeds row.
        host.open(CommonProductSelectActivity.getIntent2me("source_default", 1004));
        assertEquals("[返回, 全部品种, 巨峰, 夏黑]", shown(4));
        // Closing and settling the first picker makes sure the next shown texts come from the new
        // screen only.
        host.top().finish();
        host.settle();
        host.open(CommonProductSelectActivity.getIntent2me("source_market", 1004));
        // The market source drops the all-breeds row and lists the add-product link after the
        // breeds instead.
        assertEquals("[返回, 巨峰, 夏黑, 没有找到？添加产品]", shown(4));
        host.top().finish();
        host.settle();
        // An unknown product id still opens, with only the back row and the add-product link.
        host.open(CommonProductSelectActivity.getIntent2me("source_default", 9999));
        assertEquals("[返回, 没有找到？添加产品]", shown(2));
    }

    @Test
    public void publishSourcesOpenThePublishPageByFirstLevelAndClose() {
        // Each case holds the source, category id, comma-separated taps and expected page.
        // Fertilizer and pesticide products open their own publish pages directly. A fruit goes
        // through its breed, and for the supply source it lands on the property page, with the
        // title joined by a space and the source passed as sourse.
        String[][] cases = {
                {"source_publish_supply", "157", "尿素", "/publish_supply_fertilizer?product_id=5702&breed_id=0"},
                {"source_publish_supply", "155", "吡虫啉", "/publish_supply_pesticides?product_id=5501&breed_id=0"},
                {"source_publish_supply", "101", "苹果,红富士", "/product_property?product_id=1001&TITLE=苹果 红富士&breed_id=100101&page=1&sourse=source_publish_supply"},
                {"source_publish_purchase", "101", "苹果,嘎啦", "/publish_purchase_normal?product_id=1001&breed_id=100102"}};
        for (String[] c : cases) {
            // Emptied per case so that page(0) is the page this case opened.
            host.hostPages.clear();
            host.open(CommonProductSelectActivity.getIntent2me(false, c[0], Long.parseLong(c[1])));
            for (String name : c[2].split(",")) {
                assertTrue(name, host.until(() -> host.tap(name)));
            }
            assertTrue(host.until(() -> !host.hostPages.isEmpty()));
            assertEquals(c[3], host.page(0));
            // Opening a publish page also closes the picker, leaving no top activity.
            assertNull(host.top());
        }
    }

    @Test
    public void upperCaseSourcesPublishButDoNotOpenTheSupplyHall() {
        // The upper-case supply-hall name opens no page; the picked product comes back as the
        // result instead.
        host.open(CommonProductSelectActivity.getIntent2me(false, "SOURCE_SUPPLY_HALL", 101));
        assertTrue(host.until(() -> host.tap("梨")));
        assertTrue(host.hostPages.isEmpty());
        assertEquals(1002, product(host.result).getId());
        host.open(CommonProductSelectActivity.getIntent2me(false, "SOURCE_PUBLISH_SUPPLY", 101));
        assertTrue(host.until(() -> host.tap("梨")));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        // The upper-case publish name still leads to the property page, and the name is passed
        // through unchanged.
        assertEquals("/product_property?product_id=1002&TITLE=梨&breed_id=0&page=1&sourse=SOURCE_PUBLISH_SUPPLY", host.page(0));
    }

    @Test
    public void searchButtonSearchesPerSourceAndTheSearchResultOrCancelClosesThePicker() {
        // Each source paired with the search_type its search button must request.
        String[][] cases = {{"source_market", "search_type_go_market"}, {"source_supply_hall", "search_type_go_supply"},
                {"source_default", "search_type_for_result"}};
        for (String[] c : cases) {
            host.open(CommonProductSelectActivity.getIntent2me(false, c[0], 101));
            ((YmtPluginActivity) host.top()).getRightBtn().performClick();
            host.settle();
            assertEquals(c[1], host.top().getIntent().getStringExtra("search_type"));
            // The loop stops at the default source with its search screen still open, for the
            // typing below.
            if (c[0].equals("source_default")) {
                break;
            }
            // Finishing the search screen without a result also closes the picker, with
            // RESULT_CANCELED.
            host.top().finish();
            host.settle();
            assertNull(host.top());
            assertEquals(Activity.RESULT_CANCELED, (int) host.resultCode);
        }
        // A suggestion picked in the still-open for-result search screen travels back through the
        // picker as its own result, here the breed 100102.
        host.type("嘎");
        assertTrue(host.until(() -> host.tap("嘎啦")));
        assertEquals(100102, product(host.result).getId());
    }

    @Test
    public void addProductLinksOnProductAndBreedListsOpenTheFeedbackPage() {
        host.open(CommonProductSelectActivity.getIntent2me(false, "source_default", 101));
        // The product list's add-product link opens the first feedback page, and the breed list's
        // link opens the second.
        assertTrue(host.until(() -> host.tap("没有找到？添加产品")));
        host.tap("苹果");
        assertTrue(host.until(() -> host.shownTexts().contains("红富士")));
        host.tap("没有找到？添加产品");
        assertEquals("/webview?url=http://survey.example/4ZzenE", host.page(0));
        assertEquals("/webview?url=http://survey.example/add-product", host.page(1));
    }

    /**
     * Reads the Product that a picker or search screen placed in its result intent.
     */
    private static Product product(Intent result) {
        return (Product) result.getSerializableExtra("Product");
    }

    /**
     * Joins only the first count shown texts into one string, so later rows never affect the
     * check. subList throws if fewer texts are shown.
     */
    private String shown(int count) {
        return host.shownTexts().subList(0, count).toString();
    }
}
