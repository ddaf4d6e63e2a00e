package searchserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's search server, which can't be had here: the JDK's own HTTP server on
 * 127.0.0.1. POST tb/search searches the product catalogue beside this file (catalogue.json) by
 * the form fields the app sends: t (keyword in the title), c=1 (coupon items only), sort
 * (0 catalogue order, 1 price high to low, 2 price low to high, 3 sales high to low, 4 sales low
 * to high) and p (page, from 1), answering the BaseResult JSON the app reads. GET version.xml
 * answers the version file beside this file. Run: SearchServer, on -Dport=N or 9000.
 */
public class SearchServer {

    static final int PAGE_SIZE = 8;

    private final Gson gson = new Gson();
    private final JsonArray catalogue;

    private SearchServer() throws IOException {
        try (InputStream in = SearchServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class);
        }
    }

    public static HttpServer start(int port) throws IOException {
        final SearchServer searchServer = new SearchServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tb/search", exchange -> {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            send(exchange, "application/json; charset=utf-8", searchServer.search(form));
        });
        server.createContext("/version.xml", exchange ->
                send(exchange, "text/xml; charset=utf-8", readAll(SearchServer.class.getResourceAsStream("version.xml"))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 9000);
        start(port);
        System.out.println("search server stand-in on http://127.0.0.1:" + port + "/");
    }

    String search(Map<String, String> form) {
        String keyword = form.getOrDefault("t", "");
        boolean couponOnly = "1".equals(form.get("c"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalogue) {
            JsonObject prod = element.getAsJsonObject();
            if (prod.get("title").getAsString().contains(keyword)
                    && (!couponOnly || number(prod, "couponAmount") > 0)) {
                found.add(prod);
            }
        }
        JsonObject result = new JsonObject();
        if (found.isEmpty()) {
            result.addProperty("status", "1");
            result.addProperty("msg", "no data");
            return gson.toJson(result);
        }
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> number(p, "zkFinalPrice"));
        Comparator<JsonObject> bySales = Comparator.comparingDouble(p -> number(p, "volume"));
        switch (form.getOrDefault("sort", "0")) {
            case "1": found.sort(byPrice.reversed()); break;
            case "2": found.sort(byPrice); break;
            case "3": found.sort(bySales.reversed()); break;
            case "4": found.sort(bySales); break;
            default: break;
        }
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("p", "1")));
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            pageItems.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.add("data", pageItems);
        result.addProperty("status", "0");
        result.addProperty("msg", "ok");
        result.add("data", data);
        return gson.toJson(result);
    }

    private static double number(JsonObject prod, String field) {
        String value = prod.get(field).getAsString();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
