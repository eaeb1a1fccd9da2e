// Stands in for the app's own backend server, which can't be had. Serves the API from
// stubs/server/data.json plus placeholder images, coupon pages and the APK download.
// It is started in-process (StubServer.start(baseUrl)) by the tests and by the start script.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The loaded data.json; tests may change it in-process, it is read on every request. */
    public static JsonObject data;
    /** Each API request as "name body", in the order they came. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static StubServer instance;

    private final HttpServer server;
    private final String base;   // e.g. "http://localhost:18765/"
    private final String prefix; // path part of base, e.g. "/"

    private StubServer(String baseUrl) throws IOException {
        base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        URI uri = URI.create(base);
        prefix = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized StubServer start(String baseUrl) {
        try {
            return instance != null ? instance : (instance = new StubServer(baseUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An error reply {"code":1,"msg":...}. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && route.startsWith("api/")) {
                JsonObject reply;
                try {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    requests.add(route.substring(4) + " " + body);
                    JsonElement params = JsonParser.parseString(body);
                    if (!params.isJsonObject()) throw new Fail("请求参数错误");
                    JsonElement result = api(route.substring(4), params.getAsJsonObject());
                    if (result == null) { send(ex, 404, null, null); return; }
                    reply = reply(0, "ok", result);
                } catch (Fail e) {
                    reply = reply(1, e.getMessage(), null);
                } catch (RuntimeException e) { // malformed JSON or parameters of the wrong type
                    reply = reply(1, "请求参数错误", null);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && route.matches("img/[A-Za-z0-9_-]+\\.png")) {
                sendFile(ex, Path.of("stubs/server", route), "image/png");
            } else if ("GET".equals(method) && route.matches("download/[^/]+")) {
                sendFile(ex, Path.of("target/android/resources.apk"), "application/vnd.android.package-archive");
            } else if ("GET".equals(method) && route.startsWith("coupon/") && find(route.substring(7)) != null) {
                JsonObject p = find(route.substring(7));
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>优惠券</title></head><body><h1>"
                        + esc(p.get("title").getAsString()) + "</h1><p>优惠券：" + p.get("priceQuan").getAsInt()
                        + "元</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, null, null);
            }
        } finally {
            ex.close();
        }
    }

    private JsonElement api(String name, JsonObject p) {
        switch (name) {
            case "conditions": return data.get("categories").deepCopy();
            case "hotWords": return data.get("hotWords").deepCopy();
            case "shareTitle": return data.get("shareTitle").deepCopy();
            case "products": return products(p);
            case "detail": return page(List.of(product(p)), 1).get(0);
            case "recommend": {
                JsonObject self = product(p);
                List<JsonObject> same = new ArrayList<>();
                for (JsonObject o : all()) {
                    if (o != self && o.get("category").equals(self.get("category"))) same.add(o);
                }
                if (same.isEmpty()) throw new Fail("暂无推荐商品");
                return page(same, 1);
            }
            case "banners": {
                JsonArray out = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("banners")) {
                    JsonObject o = b.getAsJsonObject().deepCopy();
                    o.addProperty("picUrl", abs(o.get("picUrl").getAsString()));
                    out.add(o);
                }
                return out;
            }
            case "version": {
                JsonObject v = data.getAsJsonObject("version");
                if (!has(p, "versionCode") || v.get("code").getAsInt() <= p.get("versionCode").getAsInt()) {
                    throw new Fail("已是最新版本");
                }
                JsonObject o = v.deepCopy();
                o.remove("code");
                o.remove("file");
                o.addProperty("path", base + "download/" + v.get("file").getAsString());
                return o;
            }
            default: return null;
        }
    }

    private JsonArray products(JsonObject p) {
        List<String> words = new ArrayList<>();
        if (has(p, "keyWords")) {
            for (JsonElement w : p.getAsJsonArray("keyWords")) {
                if (!w.isJsonNull() && !w.getAsString().isBlank()) words.add(w.getAsString());
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : all()) {
            if (words.isEmpty() || words.stream().anyMatch(w -> matches(o, w))) hits.add(o);
        }
        long index = has(p, "pageIndex") ? p.get("pageIndex").getAsInt() : 1;
        long size = has(p, "pageSize") ? p.get("pageSize").getAsInt() : 10;
        if (size < 1) throw new Fail("请求参数错误");
        long from = (index - 1) * size;
        if (index < 1) throw new Fail("没有更多数据");
        if (from >= hits.size()) return new JsonArray(); // no hits, or past the last page
        int pageCount = (int) ((hits.size() + size - 1) / size);
        return page(hits.subList((int) from, (int) Math.min(hits.size(), from + size)), pageCount);
    }

    /** 全部 (all) matches every product. */
    private static boolean matches(JsonObject o, String w) {
        return w.equals("全部") || o.get("title").getAsString().contains(w) || w.contains(o.get("category").getAsString())
                || o.getAsJsonArray("tags").contains(new JsonPrimitive(w));
    }

    /** The products as sent to the client: absolute URLs, pageCount set, matching fields dropped. */
    private JsonArray page(List<JsonObject> products, int pageCount) {
        JsonArray out = new JsonArray();
        for (JsonObject src : products) {
            JsonObject o = src.deepCopy();
            o.remove("category");
            o.remove("tags");
            o.addProperty("mainPic", abs(o.get("mainPic").getAsString()));
            o.addProperty("couponUrl", abs(o.get("couponUrl").getAsString()));
            o.addProperty("pageCount", pageCount);
            out.add(o);
        }
        return out;
    }

    private JsonObject product(JsonObject p) {
        JsonObject o = has(p, "itemID") ? find(p.get("itemID").getAsString()) : null;
        if (o == null) throw new Fail("商品不存在");
        return o;
    }

    private static JsonObject find(String itemId) {
        for (JsonObject o : all()) if (o.get("itemId").getAsString().equals(itemId)) return o;
        return null;
    }

    private static List<JsonObject> all() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("products")) list.add(e.getAsJsonObject());
        return list;
    }

    private String abs(String url) {
        return url.startsWith("img/") || url.startsWith("coupon/") ? base + url : url;
    }

    private static boolean has(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull();
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) { send(ex, 404, null, null); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        long size = Files.size(file);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size); // 0 would mean chunked
        try (OutputStream out = ex.getResponseBody()) { Files.copy(file, out); }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
