/*
 * Checks SearchHistoryManager's product, news and supply histories. They are newest first, and
 * adding an entry that is already there changes nothing. Each list clears on its own. The supply
 * list reads back only the newest ten while keeping every entry in the preference store.
 */
package com.cyrotec.app.mass.search.manager;

import android.content.Context;

import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.search.PluginTest;
import com.cyrotec.app.mass.search.SearchApp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchHistoryManagerTest extends PluginTest {

    @Test
    public void keepsThreeHistoriesNewestFirstWithoutRepeatsAndClearsEachAlone() {
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        IProductDao products = ImplFactory.getImpl(IProductDao.class);
        history.addProductHistory(products.queryProductById(1001));
        history.addProductHistory(products.queryProductById(1004));
        // Re-adding 1001 is ignored rather than moved forward, so 1004 stays first.
        history.addProductHistory(products.queryProductById(1001));
        for (String key : new String[]{"苹果", "葡萄", "苹果"}) {
            history.addNewsHistory("行情" + key);
            history.addSupplyHistory(key);
        }

        List<String> productNames = new ArrayList<>();
        for (Product product : history.getProductHistory()) {
            productNames.add(product.getName());
        }
        // Trace: 1001 then 1004 gives the grape (1004) ahead of the apple, and the repeated apple
        // adds nothing.
        assertEquals(Arrays.asList("葡萄", "苹果"), productNames);
        assertEquals(1004, history.getProductHistory().get(0).getId());
        assertEquals(Arrays.asList("行情葡萄", "行情苹果"), history.getNewsHistory());
        assertEquals(Arrays.asList("葡萄", "苹果"), history.getSupplyHistory());

        // Clearing one history leaves the other two in place.
        history.clearNewsHistory();
        assertFalse(history.hasNewsHistory());
        assertTrue(history.hasProductHistory() && history.hasSupplyHistory());
        history.clearSupplyHistory();
        assertFalse(history.hasSupplyHistory());
        assertTrue(history.hasProductHistory());
        history.clearProductHistory();
        assertFalse(history.hasProductHistory());
    }

    @Test
    public void supplyHistoryReadsTheNewestTenButStoresAll() {
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        // Twelve keys are added; the read gives key12 down to key3, so key2 and key1 are left out.
        for (int i = 1; i <= 12; i++) {
            history.addSupplyHistory("key" + i);
        }

        List<String> shown = history.getSupplyHistory();
        assertEquals(10, shown.size());
        assertEquals("key12", shown.get(0));
        assertEquals("key3", shown.get(9));
        // The whole supply history is one string in the "search_his" file, with entries separated
        // by "\t\n\f". Splitting it gives all twelve.
        String stored = SearchApp.getInstance().getSharedPreferences("search_his", Context.MODE_PRIVATE)
                .getString("search_supply_history", "");
        assertEquals(12, stored.split("\t\n\f").length);
        // The oldest key followed by the separator shows it is still stored although it is no
        // longer read.
        assertTrue(stored.contains("key1\t\n\f"));
    }
}
