/*
 * Checks what the selectors from SelectorFactory list for each source: categories, products
 * grouped under group names, and breeds. Map keys are compared in order, so group order matters.
 * Products come from the database, the server, or a server reply cached in SearchPrefrences,
 * depending on the source. One test stops the server to show which sources still answer from the
 * database.
 */
package com.cyrotec.app.mass.search.manager;

import com.cyrotec.app.mass.database.entity.Category;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.search.HostDriver;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.mass.search.SearchPrefrences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SelectorFactoryTest extends PluginTest {
    /**
     * Category 101's groups in order; both the database and the server give this list.
     */
    private static final List<String> FRUIT_GROUPS = Arrays.asList("仁果类", "浆果类");

    @Test
    public void defaultSourceLeadsFromCategoryToProductsToBreeds() {
        // A null source with class 0 lists the default top-level categories.
        List<String> categories = categoryNames(null, 0);
        assertEquals(Arrays.asList("水果", "蔬菜", "农药", "化肥", "冷链物流"), categories);
        Map<String, List<Product>> groups = products(101, SelectorFactory.sourceDefault);
        assertEquals(FRUIT_GROUPS, new ArrayList<>(groups.keySet()));
        assertEquals(Arrays.asList("苹果", "梨", "苹果梨"), names(groups.get("仁果类")));
        // Default breeds start with the product itself, followed by its breeds.
        assertEquals(Arrays.asList("苹果", "红富士", "嘎啦"), breeds(SelectorFactory.sourceDefault, 1001));
    }

    @Test
    public void categorySelectorFollowsTheSource() {
        // Class 2 with the publish-supply source lists the farm-input category and its two
        // children. Publish-purchase places it among all six.
        assertEquals(Arrays.asList("农资", "农药", "化肥"), categoryNames(SelectorFactory.sourcePublishSupply, 2));
        assertEquals(Arrays.asList("水果", "蔬菜", "农资", "农药", "化肥", "冷链物流"),
                categoryNames(SelectorFactory.sourcePublishPurchase, 0));
        List<Category> market = SelectorFactory.getCategorySelector(SelectorFactory.sourceMarket, 2).onShowCategories();
        // The market selector is checked by id, 101 then 102.
        assertEquals(Arrays.asList(101L, 102L), Arrays.asList(market.get(0).getId(), market.get(1).getId()));
    }

    @Test
    public void marketProductsMissFetchesFromServerAndCachesStrippedJson() {
        // With nothing cached for 101, the market source asks the server and maps its fields onto
        // Product.
        Map<String, List<Product>> groups = products(101, SelectorFactory.sourceMarket);
        assertEquals(FRUIT_GROUPS, new ArrayList<>(groups.keySet()));
        Product apple = groups.get("仁果类").get(0);
        assertEquals(1001, apple.getId());
        assertEquals("苹果", apple.getName());
        assertTrue(apple.isHot());

        String cached = SearchPrefrences.getInstance().getMarketProduct(101);
        // The cache holds name and isHot, with no server field names such as product_ or is_hot
        // left in it.
        assertTrue(cached, cached.contains("\"name\":\"苹果\"") && cached.contains("\"isHot\":true"));
        assertFalse(cached, cached.contains("product_") || cached.contains("is_hot"));
    }

    @Test
    public void marketProductsHitUsesTheCacheAndRefreshesItInTheBackground() {
        // The seeded reply uses a group name only the cache has, so that name proves the groups
        // came from the cache.
        String seeded = "{\"status\":0,\"result\":[{\"upid\":10101,\"upname\":\"缓存仁果\","
                + "\"products\":[{\"id\":1002,\"name\":\"梨\",\"level\":3}]}]}";
        SearchPrefrences.getInstance().setMarketProduct(101, seeded);

        Map<String, List<Product>> groups = products(101, SelectorFactory.sourceMarket);
        assertEquals(Collections.singletonList("缓存仁果"), new ArrayList<>(groups.keySet()));
        assertEquals(Collections.singletonList("梨"), names(groups.get("缓存仁果")));
        // The cache is then replaced from the server in the background, polled until a server-only
        // group name appears.
        assertTrue(new HostDriver().until(() -> SearchPrefrences.getInstance().getMarketProduct(101).contains("浆果类")));
    }

    @Test
    public void supplyHallPutsSeasonHotProductsBeforeTheDatabaseGroups() {
        Map<String, List<Product>> groups = products(101, SelectorFactory.sourceSupplyHall);
        // The supply hall puts its season-hot group ahead of the database groups.
        assertEquals(Arrays.asList("当季热门", "仁果类", "浆果类"), new ArrayList<>(groups.keySet()));
        assertEquals(Arrays.asList("苹果", "草莓"), names(groups.get("当季热门")));
    }

    @Test
    public void publishSourcesGroupProductsFromTheServerProductList() {
        // The publish source groups category 102's products from the server list.
        Map<String, List<Product>> groups = products(102, SelectorFactory.sourcePublishSupply);
        assertEquals(Arrays.asList("叶菜类", "茄果类"), new ArrayList<>(groups.keySet()));
        assertEquals(Arrays.asList("番茄", "辣椒"), names(groups.get("茄果类")));
    }

    @Test
    public void withTheServerDownOnlyTheDatabaseAnswers() throws Exception {
        // With the server down, the market source falls back to the database and caches nothing.
        // The supply hall keeps its database groups but no hot group, and the publish source
        // returns no groups.
        server.stop();
        try {
            assertEquals(FRUIT_GROUPS, new ArrayList<>(products(101, SelectorFactory.sourceMarket).keySet()));
            assertNull(SearchPrefrences.getInstance().getMarketProduct(101));
            assertEquals(FRUIT_GROUPS, new ArrayList<>(products(101, SelectorFactory.sourceSupplyHall).keySet()));
            assertTrue(products(101, SelectorFactory.sourcePublishSupply).isEmpty());
        } finally {
            // Restarted in finally so later tests find a live server.
            server = HostDriver.startServer();
        }
    }

    @Test
    public void marketBreedsListOnlyBreedsOtherSourcesPutTheProductFirst() {
        // Market breeds list only the breeds; a null source, like the default one, puts the
        // product first.
        assertEquals(Arrays.asList("红富士", "嘎啦"), breeds(SelectorFactory.sourceMarket, 1001));
        assertEquals(Arrays.asList("苹果", "红富士", "嘎啦"), breeds(null, 1001));
    }

    private static List<String> categoryNames(String source, int classId) {
        List<String> names = new ArrayList<>();
        for (Category category : SelectorFactory.getCategorySelector(source, classId).onShowCategories()) {
            names.add(category.getName());
        }
        return names;
    }

    private static Map<String, List<Product>> products(long categoryId, String source) {
        // The same categoryId picks the selector and is passed again to onShowProducts.
        return SelectorFactory.getProductSelector(categoryId, source).onShowProducts(categoryId);
    }

    private static List<String> breeds(String source, long productId) {
        return names(SelectorFactory.getBreedSelector(source, productId).onShowBreeds(productId));
    }

    private static List<String> names(List<Product> products) {
        List<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.getName());
        }
        return names;
    }
}
