/*
 * Drives CommonCategorySelectActivity for the publish and quality-match sources. Each source sets
 * the title, the number of progress steps and which first-level classes show. Tapping category,
 * then product, then breed, or picking a search result, opens a host page chosen by first-level
 * category and source. Publish screens stay open after that and close on the matching local
 * broadcast, and the product and breed lists each offer a link that opens a web page.
 */
package com.cyrotec.app.mass.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.mass.search.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommonCategorySelectActivityTest extends PluginTest {
    private final HostDriver host = new HostDriver();

    @Test
    public void publishSupplyGoesCategoryProductBreedToThePublishPageAndClosesOnBroadcast() {
        Activity screen = host.open(CommonCategorySelectActivity.getIntent2me("source_publish_supply"));
        assertEquals("要卖什么货?", text(R.id.title_name));
        ProgressBar progress = screen.findViewById(R.id.progress_bar);
        // source_publish_supply has 7 steps with the first one done, source_publish_purchase has
        // 6, and source_quality_match has 4.
        assertEquals(7, progress.getMax());
        assertEquals(1, progress.getProgress());
        // Indexes 3 to 11 skip the header and cover the classes with their categories. "农资" shows
        // twice because it names both a class and a category.
        assertEquals("[农产品, 水果, 蔬菜, 农资, 农资, 农药, 化肥, 物流, 冷链物流]", shown(3, 12));
        assertTrue(host.tap("水果"));
        assertTrue(host.until(() -> host.shownTexts().contains("苹果")));
        assertTrue(host.tap("苹果"));
        assertTrue(host.until(() -> host.shownTexts().contains("红富士")));
        assertEquals("全部苹果", text(R.id.tv_product));
        // The list's top padding of 265 px is asserted, so a layout change that moves the list
        // shows up here.
        assertEquals(265, screen.findViewById(R.id.ll_category).getPaddingTop());
        assertTrue(host.tap("红富士"));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/publish_supply_normal?product_id=1001&TITLE=苹果 红富士&breed_id=100101&page=1&sourse=source_publish_supply", host.page(0));
        // Opening the page leaves the picker on top until the broadcast arrives.
        assertEquals(screen, host.top());
        // After the broadcast the screen finishes, and the driver pops it, leaving no top.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("action_publish_supply"));
        assertTrue(host.until(() -> host.top() == null));
    }

    @Test
    public void titleAndStepsPerSourceAndOnlyPublishSourcesCloseOnBroadcast() {
        Activity screen = host.open(CommonCategorySelectActivity.getIntent2me("source_publish_purchase"));
        assertEquals("要什么货?", text(R.id.title_name));
        assertEquals(6, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getMax());
        screen.finish();
        host.settle();
        screen = host.open(CommonCategorySelectActivity.getIntent2me("source_quality_match"));
        assertEquals("计划什么品种?", text(R.id.title_name));
        assertEquals(4, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getMax());
        assertEquals("[农产品, 水果, 蔬菜]", shown(3, 6));
        assertFalse(host.shownTexts().contains("农资") || host.shownTexts().contains("物流"));
        // The quality-match screen ignores the publish broadcast and stays on top.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("action_publish_purchase"));
        host.settle();
        assertEquals(screen, host.top());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room below flow_theme's 265 px top padding for the result list
    public void categorySearchOpensThePublishPageOfTheFirstLevelAndSource() {
        // Each row lists the source, the typed text, the result tapped and the expected page. For
        // example, "尿素" under source_publish_supply gives the fertilizer page.
        String[][] cases = {
                {"source_publish_supply", "尿", "尿素", "/publish_supply_fertilizer?product_id=5702&breed_id=0"},
                {"source_publish_supply", "吡虫", "吡虫啉", "/publish_supply_pesticides?product_id=5501&breed_id=0"},
                {"source_publish_supply_first", "红富", "红富士", "/supply_time?product_id=1001&TITLE=苹果 红富士&breed_id=100101&page=1&sourse=source_publish_supply_first"},
                {"source_publish_purchase", "菠", "菠菜", "/purchase_amount?product_id=2002&breed_id=0&TITLE=菠菜"},
                {"source_quality_match", "葡", "葡萄", "/publish_select_date?product_id=1004&breed_id=0&source=source_quality_match"}};
        for (String[] c : cases) {
            host.hostPages.clear();
            host.open(CommonCategorySelectActivity.getIntent2me(c[0]));
            // Each case types into an empty stack's new screen, because the previous case was
            // finished and settled.
            host.type(c[1]);
            assertTrue(host.until(() -> host.tap(c[2])));
            assertTrue(c[2], host.until(() -> !host.hostPages.isEmpty()));
            assertEquals(c[3], host.page(0));
            host.top().finish();
            host.settle();
        }
    }

    @Test
    public void purchaseCheckErrorStaysOnTheListAndAPassingProductIsPublished() {
        host.open(CommonCategorySelectActivity.getIntent2me("source_publish_purchase"));
        host.tap("化肥");
        assertTrue(host.until(() -> host.shownTexts().contains("尿素")));
        // Under the purchase source, "尿素" opens no page and the list stays, so a second product
        // can still be tapped.
        assertTrue(host.tap("尿素"));
        host.settle();
        assertTrue(host.hostPages.isEmpty());
        assertTrue(host.shownTexts().contains("尿素"));
        assertTrue(host.tap("硫酸钾复合肥"));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/purchase_amount?product_id=5701&breed_id=0&TITLE=硫酸钾复合肥", host.page(0));
    }

    @Test
    public void onlyThreeModePublishesAProductWithBreedsDirectly() {
        // is_only_three stops at the product, so "苹果" publishes with breed_id 0 although it has
        // breeds.
        host.open(CommonCategorySelectActivity.getIntent2me("source_publish_supply").putExtra("is_only_three", true));
        host.tap("水果");
        assertTrue(host.until(() -> host.tap("苹果")));
        assertTrue(host.until(() -> !host.hostPages.isEmpty()));
        assertEquals("/publish_supply_normal?product_id=1001&TITLE=苹果&breed_id=0&page=1&sourse=source_publish_supply", host.page(0));
    }

    @Test
    public void addProductLinksOnProductAndBreedListsOpenTheFeedbackPage() {
        host.open(CommonCategorySelectActivity.getIntent2me("source_publish_supply"));
        host.tap("水果");
        assertTrue(host.until(() -> host.shownTexts().contains("苹果")));
        // The link shows on both the product and breed lists, and each opens a different page,
        // giving entries 0 and 1 in tap order.
        assertTrue(host.tap("没有找到？添加产品"));
        host.tap("苹果");
        assertTrue(host.until(() -> host.shownTexts().contains("红富士")));
        assertTrue(host.tap("没有找到？添加产品"));
        assertEquals("/webview?url=http://forms.example/add-product", host.page(0));
        assertEquals("/webview?url=http://feedback.example/add-product-form", host.page(1));
    }

    private String text(int id) {
        // Reads from whichever screen is on top now.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }


    private String shown(int from, int to) {
        return host.shownTexts().subList(from, to).toString();
    }
}
