// Stand-in for the host app's server: answers the plug-in's API paths from the catalog (catalog.json) and each request's parameters.
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.mass.database.Catalog;
import com.cyrotec.app.mass.database.entity.Product;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StandInServer {
    private final HttpServer server;
    private final Catalog catalog = Catalog.get();
    private final Gson gson = new Gson();

    /** Starts a server on the port (0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/supply_suggest", this::supplySuggest);
        route("/cp/suggest", this::productSuggest);
        route("/supply_search/p/search/hot_products", params -> ok(hotProducts(0)));
        route("/jy/v12/purchase/check_publish_product", this::checkPublishProduct);
        route("/cp/v1/product_list", this::productList);
        route("/price/v12/market/categorise", params -> ok(marketCategories()));
        route("/price/v12/market/products", this::marketProducts);
        route("/cp/v1/hot_products", params -> ok(hotProducts(longParam(params, "category_id"))));
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Function<Map<String, String>, JsonObject> handler) {
        server.createContext(path, exchange -> {
            byte[] body = handler.apply(params(exchange)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The query string's parameters, and for a POST those of the form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static long longParam(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 0);
        response.addProperty("msg", "");
        response.add("result", result);
        return response;
    }

    private static JsonObject error(String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("status", 1);
        response.addProperty("msg", msg);
        return response;
    }

    /** Names of products and breeds containing the term. */
    private JsonObject supplySuggest(Map<String, String> params) {
        JsonArray names = new JsonArray();
        for (Product product : matching(params.get("term"))) {
            names.add(product.getName());
        }
        return ok(names);
    }

    /** Products and breeds whose name contains the term. */
    private JsonObject productSuggest(Map<String, String> params) {
        return ok(gson.toJsonTree(matching(params.get("term"))));
    }

    private List<Product> matching(String term) {
        List<Product> list = new ArrayList<>();
        if (term != null && !term.isEmpty()) {
            for (Product product : catalog.products) {
                if (product.getName().contains(term)) {
                    list.add(product);
                }
            }
        }
        return list;
    }

    /** Hot products of a first-level category, or of the whole catalog for 0. */
    private JsonElement hotProducts(long firstLevelId) {
        List<Product> list = new ArrayList<>();
        for (Product product : catalog.products) {
            if (product.isHot() && (firstLevelId == 0 || catalog.firstLevelIdOf(product.getId()) == firstLevelId)) {
                list.add(product);
            }
        }
        return gson.toJsonTree(list);
    }

    private JsonObject checkPublishProduct(Map<String, String> params) {
        Product product = catalog.product(longParam(params, "product_id"));
        if (product == null) {
            return error("商品不存在");
        }
        if (catalog.no_purchase.contains(product.getId()) || catalog.no_purchase.contains(product.getUpid())) {
            return error(product.getName() + "暂不支持发布采购");
        }
        return ok(null);
    }

    /** A first-level category's second-level groups: title and level-3 products. */
    private JsonObject productList(Map<String, String> params) {
        JsonArray groups = new JsonArray();
        for (Catalog.SecondLevel second : catalog.secondLevels(longParam(params, "category_id"))) {
            JsonObject group = new JsonObject();
            group.addProperty("title", second.name);
            group.add("products", gson.toJsonTree(catalog.productsOf(second.id)));
            groups.add(group);
        }
        return ok(groups);
    }

    /** First-level categories with market prices, with "category_" keys. */
    private JsonElement marketCategories() {
        JsonArray categories = new JsonArray();
        for (Catalog.FirstLevel first : catalog.first_level) {
            if (first.market) {
                JsonObject category = new JsonObject();
                category.addProperty("category_id", first.id);
                category.addProperty("category_name", first.name);
                categories.add(category);
            }
        }
        return categories;
    }

    /** Per second-level group of a market category: upid, upname and its products with "product_" keys. */
    private JsonObject marketProducts(Map<String, String> params) {
        long firstLevelId = longParam(params, "category_id");
        Catalog.FirstLevel first = catalog.firstLevel(firstLevelId);
        JsonArray groups = new JsonArray();
        if (first != null && first.market) {
            for (Catalog.SecondLevel second : catalog.secondLevels(firstLevelId)) {
                JsonArray products = new JsonArray();
                for (Product product : catalog.productsOf(second.id)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("product_id", product.getId());
                    item.addProperty("product_name", product.getName());
                    item.addProperty("is_hot", product.isHot());
                    item.addProperty("level", 3);
                    item.addProperty("category_id", product.getCategory_id());
                    products.add(item);
                }
                JsonObject group = new JsonObject();
                group.addProperty("upid", second.id);
                group.addProperty("upname", second.name);
                group.add("products", products);
                groups.add(group);
            }
        }
        return ok(groups);
    }
}
