/*
 * Drives CommonCategorySelectorActivity, which shows first-level classes above a grid of
 * categories. A category tap opens CommonProductSelectActivity on the driver's stack, and its pick
 * returns to the bottom screen as a Product. The right button opens the search screen in
 * for-result mode, and its pick is published to a host page by first-level category and source,
 * upper-case source included. Market sources hide the farm-supply and logistics classes.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.view.View;

import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.plugin.common.YmtPluginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommonCategorySelectorActivityTest extends PluginTest {
    private final HostDriver host = new HostDriver();

    @Test
    public void defaultSourceShowsClassesAndGridAndReturnsTheProductPickedInTheProductPicker() {
        host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", "source_default"));
        // The first ten texts are the header, the three classes and a grid with every class's
        // categories.
        assertEquals("[返回, 选择品类, 农产品, 农资, 物流, 水果, 蔬菜, 农药, 化肥, 冷链物流]", shown(10));
        host.tap("水果");
        // The product picker opens on the same stack, and picking "梨" finishes both screens, so
        // the Product reaches host.result.
        assertTrue(host.top() instanceof CommonProductSelectActivity);
        assertTrue(host.until(() -> host.tap("梨")));
        assertNull(host.top());
        assertEquals(Activity.RESULT_OK, (int) host.resultCode);
        assertEquals(1002, ((Product) host.result.getSerializableExtra("Product")).getId());
    }

    @Test
    public void marketSourcesHideFarmSuppliesAndLogisticsAndEssayHidesTheSearchButton() {
        host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", "source_market"));
        assertEquals("[返回, 选择品类, 农产品, 水果, 蔬菜]", shown(5));
        assertFalse(host.shownTexts().contains("农资") || host.shownTexts().contains("物流"));
        // source_market shows the right button, and source_market_essay below hides it.
        assertEquals(View.VISIBLE, ((YmtPluginActivity) host.top()).getRightBtn().getVisibility());
        host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", "source_market_essay"));
        assertEquals(View.GONE, ((YmtPluginActivity) host.top()).getRightBtn().getVisibility());
    }

    @Test
    public void classTapReloadsTheGridWithThatClassesCategories() {
        host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", "source_publish_supply"));
        assertEquals("[农产品, 农资, 物流, 水果, 蔬菜]", host.shownTexts().subList(2, 7).toString());
        host.tap("农资");
        // After a class tap, the class row stays at indexes 2 to 4 and the grid holds only that
        // class's categories.
        assertEquals("[农产品, 农资, 物流, 农资, 农药, 化肥]", host.shownTexts().subList(2, 8).toString());
        host.tap("物流");
        assertEquals("[农产品, 农资, 物流, 冷链物流]", host.shownTexts().subList(2, 6).toString());
    }

    @Test
    public void searchResultIsPublishedByFirstLevelAndSource() {
        String[][] cases = {
                {"source_publish_supply", "红富", "红富士", "/product_property?product_id=1001&TITLE=苹果 红富士&breed_id=100101&page=1&sourse=source_publish_supply"},
                {"SOURCE_PUBLISH_SUPPLY", "尿", "尿素", "/publish_supply_fertilizer?product_id=5702&breed_id=0"},
                {"source_publish_supply", "吡虫", "吡虫啉", "/publish_supply_pesticides?product_id=5501&breed_id=0"},
                {"source_publish_purchase", "嘎", "嘎啦", "/publish_purchase_normal?product_id=1001&breed_id=100102"}};
        for (String[] c : cases) {
            host.hostPages.clear();
            host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", c[0]));
            ((YmtPluginActivity) host.top()).getRightBtn().performClick();
            host.settle();
            assertEquals("search_type_for_result", host.top().getIntent().getStringExtra("search_type"));
            host.type(c[1]);
            assertTrue(host.until(() -> host.tap(c[2])));
            // The pick closes both the search screen and the selector, so the stack empties after
            // the page opens.
            assertTrue(host.until(() -> host.top() == null));
            assertEquals(c[3], host.page(0));
            if (c == cases[0]) {
                // getQueryParameter decodes the title, which keeps the space between product and
                // breed names.
                assertEquals("苹果 红富士", host.hostPages.get(0).getData().getQueryParameter("TITLE"));
            }
        }
    }

    @Test
    public void onlyThreeExtraReturnsAProductThatHasBreeds() {
        host.open(CommonCategorySelectorActivity.getIntent2me().putExtra("source", "source_default").putExtra("is_only_three", true));
        host.tap("水果");
        assertTrue(host.until(() -> host.tap("苹果")));
        // With is_only_three, the product tap returns right away although "苹果" has breeds.
        assertEquals(1001, ((Product) host.result.getSerializableExtra("Product")).getId());
    }

    private String shown(int count) {
        return host.shownTexts().subList(0, count).toString();
    }
}
