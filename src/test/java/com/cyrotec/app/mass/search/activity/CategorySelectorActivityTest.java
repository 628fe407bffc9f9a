/*
 * Drives CategorySelectorActivity through HostDriver for each source it is opened with. The source
 * decides what a product or breed tap leads to: a returned Product under level_one_hall, a supply
 * hall page under source_supply_hall, or a publish page chosen by first-level category and source.
 * Upper-case sources still check and publish but return the product instead of opening the hall.
 * Tests that open several screens clear hostPages or finish the top screen between cases, because
 * the driver keeps them.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.mass.search.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategorySelectorActivityTest extends PluginTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty stack and no pages.
     */
    private final HostDriver host = new HostDriver();

    @Test
    public void levelOneHallTitledByCategoryIdOpensTheSupplyHallAndCloses() {
        host.open(open("level_one_hall", "101"));
        // With a category id, the list opens at that category, so the first nine texts run from
        // "返回" through the products of category 101.
        assertEquals("[返回, 全部水果, 仁果类, 苹果, 梨, 苹果梨, 浆果类, 葡萄, 草莓]", host.shownTexts().subList(0, 9).toString());
        host.tap("梨");
        // A product tap under level_one_hall opens the hall with breed_id 0 and then closes the
        // screen without a result, giving RESULT_CANCELED.
        assertEquals("/supply_hall?keyword=梨&category_id=10101&product_id=1002&breed_id=0&location_id=0&from_category=true", host.page(0));
        assertNull(host.top());
        assertEquals(Activity.RESULT_CANCELED, (int) host.resultCode);
    }

    @Test
    public void badCategoryIdIsReportedAndTheCategoriesShow() {
        host.open(open("level_one_hall", "abc"));
        // The non-numeric id is logged under EventHandler instead of crashing, and the screen
        // falls back to the top-level categories.
        assertTrue(ShadowLog.getLogsForTag("EventHandler").stream()
                .anyMatch(log -> log.msg.startsWith("exception") && log.msg.contains("NumberFormatException")));
        assertEquals("[返回, 选择品类, 农产品, 水果, 蔬菜]", host.shownTexts().subList(0, 5).toString());
    }

    @Test
    public void breedIsReturnedUnderLevelOneHallButOpensTheHallUnderSupplyHall() {
        host.open(open("level_one_hall", "101"));
        host.tap("苹果");
        // Breeds appear after the product tap, so the tap on "红富士" is retried until it shows.
        assertTrue(host.until(() -> host.tap("红富士")));
        assertEquals(100101, ((Product) host.result.getSerializableExtra("Product")).getId());
        assertTrue(host.hostPages.isEmpty());
        // The driver is reused, so the hall page is hostPages entry 0 only because the first part
        // opened none.
        host.open(open("source_supply_hall", "101"));
        host.tap("苹果");
        assertTrue(host.until(() -> host.tap("红富士")));
        assertEquals("/supply_hall?keyword=红富士&category_id=10101&product_id=1001&breed_id=100101&location_id=0&from_category=true", host.page(0));
        assertTrue(host.top() instanceof CategorySelectorActivity);
    }

    @Test
    public void qualityMatchHidesFarmSuppliesAndPassesThePagesResultBack() {
        Activity screen = host.open(CategorySelectorActivity.getIntent2me("source_quality_match"));
        assertFalse(host.shownTexts().contains("农资") || host.shownTexts().contains("物流"));
        host.tap("水果");
        assertTrue(host.until(() -> host.tap("梨")));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/publish_select_date?product_id=1002&breed_id=0&source=source_quality_match", host.page(0));
        // Simulates the host page replying straight to the screen. The screen then finishes, and
        // since it is the bottom screen the reply reaches host.result.
        shadowOf(screen).receiveResult(host.hostPages.get(0), Activity.RESULT_OK, new Intent().putExtra("date", "2026-05"));
        host.settle();
        assertEquals(Activity.RESULT_OK, (int) host.resultCode);
        assertEquals("2026-05", host.result.getStringExtra("date"));
    }

    @Test
    public void publishPagePerFirstLevelAndSource() {
        // Each row lists the source, the category id opened, the names tapped in order, and the
        // expected page. For example, category 157 under source_publish_supply with "尿素" gives the
        // fertilizer page.
        String[][] cases = {
                {"source_publish_supply", "157", "尿素", "/publish_supply_fertilizer?product_id=5702&breed_id=0"},
                {"source_publish_supply", "155", "吡虫啉", "/publish_supply_pesticides?product_id=5501&breed_id=0"},
                {"source_publish_supply", "101", "苹果,红富士", "/publish_supply_normal?product_id=1001&TITLE=苹果 红富士&breed_id=100101&page=1&sourse=source_publish_supply"},
                {"source_publish_supply_first", "102", "菠菜", "/supply_time?product_id=2002&TITLE=菠菜&breed_id=0&page=1&sourse=source_publish_supply_first"},
                {"source_publish_purchase", "102", "白菜,娃娃菜", "/purchase_amount?product_id=2001&breed_id=200101&TITLE=白菜 娃娃菜"}};
        for (String[] c : cases) {
            host.hostPages.clear();
            host.open(open(c[0], c[1]));
            for (String name : c[2].split(",")) {
                // Each tap is retried because the next list loads after the previous tap.
                assertTrue(name, host.until(() -> host.tap(name)));
            }
            assertTrue(host.until(() -> !host.hostPages.isEmpty()));
            assertEquals(c[3], host.page(0));
            // Finishing and settling pops the screen, so the next case opens on an empty stack.
            host.top().finish();
            host.settle();
        }
    }

    @Test
    public void categorySearchResultOpensThePublishPage() {
        host.open(CategorySelectorActivity.getIntent2me("source_publish_supply"));
        host.type("苹");
        // One character is enough to show matches containing it, such as "苹果梨".
        assertTrue(host.until(() -> host.shownTexts().contains("苹果梨")));
        EditText box = host.top().findViewById(R.id.tv_category_search);
        // Setting a longer text and then clearing it checks that an empty box brings back the
        // categories and drops the search results.
        box.setText("苹果");
        box.setText("");
        host.settle();
        assertTrue(host.shownTexts().contains("水果"));
        assertFalse(host.shownTexts().contains("苹果梨"));
        host.type("苹");
        assertTrue(host.until(() -> host.tap("苹果梨")));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/publish_supply_normal?product_id=1003&TITLE=苹果梨&breed_id=0&page=1&sourse=source_publish_supply", host.page(0));
    }

    @Test
    public void upperCaseSourcesStillCheckAndPublishButDoNotOpenTheHall() {
        // Under the upper-case purchase source, "尿素" opens no page and the screen stays open,
        // while "硫酸钾复合肥" reaches the purchase page.
        host.open(open("SOURCE_PUBLISH_PURCHASE", "157"));
        assertTrue(host.until(() -> host.tap("尿素")));
        host.settle();
        assertTrue(host.hostPages.isEmpty());
        assertTrue(host.top() instanceof CategorySelectorActivity);
        assertTrue(host.tap("硫酸钾复合肥"));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/purchase_amount?product_id=5701&breed_id=0&TITLE=硫酸钾复合肥", host.page(0));
        host.top().finish();
        host.settle();
        host.hostPages.clear();
        // The upper-case hall source returns the product instead of opening the supply hall.
        host.open(open("LEVEL_ONE_HALL", "101"));
        assertTrue(host.until(() -> host.tap("梨")));
        assertTrue(host.hostPages.isEmpty());
        assertEquals(1002, ((Product) host.result.getSerializableExtra("Product")).getId());
    }

    @Test
    public void categoryWithoutProductsClosesTheProgressDialog() {
        host.open(open("level_one_hall", "999"));
        // Category 999 has no products, and the dialog must still be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent open(String source, String categoryId) {
        // The id travels as a string extra, which is how values like "abc" reach the screen.
        return CategorySelectorActivity.getIntent2me(source).putExtra("category_id", categoryId);
    }
}
