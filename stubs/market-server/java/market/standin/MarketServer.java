/*
 * Stand-in for the market server (http://market.example:7000/aeeserver/ and the few other hosts
 * the app names), which can't be had. A JDK HttpServer that answers every request from the
 * catalogue file (catalog.json beside this folder) and the request itself. The app reaches it
 * through the JVM's http.proxyHost/http.proxyPort, so requests arrive in absolute form and are
 * told apart by their Host header and path.
 *
 * Billing answers unpaid: buy and charge calls are refused and recorded (a gift-pack order only
 * gets the address of its pay page). Only a test's own call
 * of allowPurchase(appid) lets one purchase of that app through.
 *
 * Run alone: java market.standin.MarketServer [port] [catalog.json]
 */
package market.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class MarketServer {
    public static final String BASE = "http://market.example:7000/aeeserver/";
    private static final int PAGE_SIZE = 2;

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final JSONObject body;
        /** The Range header, or null. */
        public final String range;

        Request(String method, String host, String path, String query, JSONObject body, String range) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.range = range;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    private final JSONObject catalog;
    private final List<JSONObject> apps = new ArrayList<>();
    private final Map<String, byte[]> apks = new LinkedHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String> refusedPurchases = new CopyOnWriteArrayList<>();
    private final Set<String> allowedPurchases = Collections.synchronizedSet(new HashSet<>());
    private final AtomicInteger nextUserId;
    private volatile boolean bound = true;
    private volatile String moneyStatus = "0";
    private volatile boolean registerFails;
    private volatile boolean slowDownloads;
    private HttpServer server;

    public MarketServer(Path catalogFile) throws IOException {
        catalog = JSON.parseObject(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8));
        JSONArray list = catalog.getJSONArray("apps");
        for (int i = 0; i < list.size(); i++) {
            JSONObject app = list.getJSONObject(i);
            apps.add(app);
            apks.put(app.getString("id"), apkBytes(app.getString("package"), app.getIntValue("version_code")));
        }
        JSONObject market = catalog.getJSONObject("market");
        apks.put("market", apkBytes(market.getString("package"), market.getIntValue("version_code")));
        nextUserId = new AtomicInteger(Integer.parseInt(catalog.getJSONObject("account").getString("userid")));
    }

    /** The catalogue that ships with the stand-in. */
    public static Path defaultCatalog() {
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path c = p.resolve("stubs/market-server/catalog.json");
            if (Files.exists(c)) return c;
        }
        throw new IllegalStateException("stubs/market-server/catalog.json not found");
    }

    public MarketServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what tests may ask and set -----------------------------------------------------------

    public List<Request> requests() {
        return requests;
    }

    /** Requests to this path (e.g. "/aeeserver/downloadReport"). */
    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    /** The app ids of refused buy and charge calls. */
    public List<String> refusedPurchases() {
        return refusedPurchases;
    }

    /** Lets the next purchase of this app through. Only a test calls this. */
    public void allowPurchase(String appid) {
        allowedPurchases.add(appid);
    }

    public void setBound(boolean value) {
        bound = value;
    }

    /** The status v3/getmoney answers ("0" is a good account). */
    public void setMoneyStatus(String status) {
        moneyStatus = status;
    }

    /** APKs are sent 8 KB at a time, a fifth of a second apart, so a download can be paused midway. */
    public void setSlowDownloads(boolean value) {
        slowDownloads = value;
    }

    public void setRegisterFails(boolean value) {
        registerFails = value;
    }

    public JSONObject app(String id) {
        for (JSONObject app : apps) if (app.getString("id").equals(id)) return app;
        return null;
    }

    public byte[] apk(String id) {
        return apks.get(id);
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = hostOf(ex);
            String path = uri.getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            JSONObject body = new JSONObject();
            if (raw.length > 0) {
                try {
                    body = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    body = new JSONObject();
                }
            }
            Map<String, String> query = parseQuery(uri.getRawQuery());
            requests.add(new Request(ex.getRequestMethod(), host, path, uri.getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("Range")));
            route(ex, host, path, query, body);
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", ("{\"status\":\"-1\",\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return "";
        int colon = host.indexOf(':');
        return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase(Locale.ROOT);
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> q, JSONObject body) throws IOException {
        if (host.equals("www.market.example") && path.equals("/market/regist/getQrCode")) {
            json(ex, qrCode(q.get("userid")));
            return;
        }
        if (!host.equals("market.example")) {
            html(ex, "<html><body><h1>" + host + path + "</h1></body></html>");
            return;
        }
        String p = path.startsWith("/aeeserver/") ? path.substring("/aeeserver/".length()) : path;
        if (p.startsWith("static/")) {
            send(ex, 200, "image/png", png(p));
            return;
        }
        if (p.startsWith("apk/") && p.endsWith(".apk")) {
            apk(ex, p.substring(4, p.length() - 4));
            return;
        }
        JSONObject out;
        switch (p) {
            case "regist": out = register(); break;
            case "login": out = login(body); break;
            case "checkNewVersion": out = checkNewVersion(body); break;
            case "checkUpgrade": out = checkUpgrade(body); break;
            case "getCategory": out = categoryList(); break;
            case "getProductList":
            case "v3/getcustomapps":
                List<JSONObject> of = filter(body.getString(p.equals("getProductList") ? "cid" : "cateid"));
                if (of.isEmpty()) { // a category with no apps is not found: the screens end their loading
                    send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"1\",\"message\":\"no apps\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                out = page(of, intOf(body.getString("page")), p.equals("v3/getcustomapps")); break;
            case "v3/getappdetail": out = detail(body.getString("appid")); break;
            case "getMoney": out = ok().fluentPut("money", account().getString("money")); break;
            case "buyApp":
            case "apiv2/buyapp": out = buy(p.equals("buyApp") ? body.getString("appid") : body.getString("buyitem")); break;
            case "apiv2/checkbuy": out = ok().fluentPut("message", "").fluentPut("activate", 0); break;
            case "apiv2/reportbuyinfo": out = buy(body.getString("buyitem")); break;
            case "downloadReport": out = ok().fluentPut("appid", body.getString("appid")); break;
            case "v2/getcategorymenu": out = categoryMenu(); break;
            case "v2/getadvlist": out = adverts(); break;
            case "v2/getuser": out = user(); break;
            case "v2/checkbind": out = ok().fluentPut("phone", bound ? account().getString("phone") : "NULL"); break;
            case "v3/searchapp": out = search(body.getString("keyword")); break;
            case "v3/getmoney": out = money(); break;
            case "v3/getindex": out = index(); break;
            case "v3/getversionhistory": out = history(body.getString("appid")); break;
            case "libao": out = catalog.getJSONObject("libao"); break;
            // A gift-pack order: the answer is where to pay it; nothing is marked paid.
            case "pay/active": out = new JSONObject().fluentPut("ret", 0).fluentPut("cpparam", q.get("cpparam")).fluentPut("url",
                    BASE + "pay/qr?cpparam=" + q.get("cpparam") + "&money=" + q.get("money") + "&watchuid=" + q.get("watchuid")); break;
            default:
                send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"-1\",\"message\":\"unknown\"}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        json(ex, out);
    }

    // ---- answers --------------------------------------------------------------------------------

    private JSONObject account() {
        return catalog.getJSONObject("account");
    }

    private static JSONObject ok() {
        return new JSONObject(new LinkedHashMap<>()).fluentPut("status", "0");
    }

    private JSONObject register() {
        if (registerFails) return new JSONObject().fluentPut("status", "1").fluentPut("message", "register failed");
        return ok().fluentPut("userid", String.valueOf(nextUserId.incrementAndGet()));
    }

    private JSONObject login(JSONObject body) {
        JSONObject base = body.getJSONObject("base");
        String id = base == null ? null : base.getString("user_id");
        if (id == null || id.isEmpty() || id.equals("0")) id = account().getString("userid");
        return ok().fluentPut("userid", id);
    }

    private JSONObject money() {
        JSONObject a = account();
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("money", a.getString("money"));
        out.put("watch_userid", a.getIntValue("watch_userid"));
        out.put("status", moneyStatus);
        out.put("message", "0".equals(moneyStatus) ? "ok" : "account disabled");
        out.put("chargeurl", BASE + "pay/qr?");
        return out;
    }

    private JSONObject user() {
        JSONObject a = account();
        JSONObject out = ok();
        for (String key : new String[]{"userid", "money", "company", "model", "phone", "ver"}) out.put(key, a.getString(key));
        return out;
    }

    private JSONObject buy(String appid) {
        if (appid != null && allowedPurchases.remove(appid)) return ok().fluentPut("message", "paid");
        refusedPurchases.add(String.valueOf(appid));
        return new JSONObject().fluentPut("status", "1").fluentPut("message", "payment refused");
    }

    private JSONObject checkNewVersion(JSONObject body) {
        JSONObject market = catalog.getJSONObject("market");
        JSONObject base = body.getJSONObject("base");
        int current = base == null ? 0 : intOf(base.getString("version"));
        if (market.getIntValue("version_code") <= current) return ok().fluentPut("update_level", 0);
        return ok().fluentPut("update_level", 1).fluentPut("version_code", market.getIntValue("version_code"))
                .fluentPut("version_name", market.getString("version_name")).fluentPut("desc", market.getString("desc"))
                .fluentPut("apk_url", BASE + "apk/market.apk");
    }

    private JSONObject checkUpgrade(JSONObject body) {
        JSONArray installed = body.getJSONArray("upgrade_list");
        JSONArray list = new JSONArray();
        if (installed != null) {
            for (int i = 0; i < installed.size(); i++) {
                JSONObject entry = installed.getJSONObject(i);
                for (JSONObject app : apps) {
                    if (app.getString("package").equals(entry.getString("packagename"))
                            && app.getIntValue("version_code") > intOf(entry.getString("version_code"))) {
                        JSONObject item = appJson(app);
                        item.put("version_code", app.getIntValue("version_code"));
                        item.put("size", apks.get(app.getString("id")).length);
                        list.add(item);
                    }
                }
            }
        }
        return ok().fluentPut("list", list);
    }

    private JSONObject categoryList() {
        JSONArray list = new JSONArray();
        for (JSONObject c : categories()) {
            list.add(new JSONObject().fluentPut("id", c.getString("id")).fluentPut("column", c.getString("column"))
                    .fluentPut("name", c.getString("name")));
        }
        return ok().fluentPut("list", list);
    }

    private JSONObject categoryMenu() {
        JSONArray list = new JSONArray();
        for (JSONObject c : categories()) {
            list.add(new JSONObject().fluentPut("id", c.getString("id")).fluentPut("name", c.getString("name"))
                    .fluentPut("icon", BASE + "static/cate/" + c.getString("id") + ".png")
                    .fluentPut("seq", c.getString("seq")));
        }
        return ok().fluentPut("list", list);
    }

    private List<JSONObject> categories() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray cats = catalog.getJSONArray("categories");
        for (int i = 0; i < cats.size(); i++) list.add(cats.getJSONObject(i));
        list.sort(Comparator.comparingInt(c -> c.getIntValue("seq")));
        return list;
    }

    /** The apps of one category ("0" or none: all), by weight. */
    private List<JSONObject> filter(String category) {
        int cat = intOf(category);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject app : apps) if (cat == 0 || app.getIntValue("category") == cat) list.add(app);
        list.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("weight")).thenComparing(a -> a.getString("id")));
        return list;
    }

    /** Page p (from 1; 0 counts as 1) of the list; next_page is 0 on the last page. */
    private JSONObject page(List<JSONObject> all, int p, boolean full) {
        if (p <= 0) p = 1;
        int from = Math.min((p - 1) * PAGE_SIZE, all.size());
        int to = Math.min(p * PAGE_SIZE, all.size());
        JSONArray list = new JSONArray();
        for (JSONObject app : all.subList(from, to)) list.add(full ? appJson(app) : shortJson(app));
        return ok().fluentPut("next_page", to < all.size() ? p + 1 : 0).fluentPut("list", list);
    }

    private JSONObject shortJson(JSONObject app) {
        return new JSONObject().fluentPut("appid", app.getString("id")).fluentPut("packagename", app.getString("package"))
                .fluentPut("icon_url", icon(app)).fluentPut("name", app.getString("name"))
                .fluentPut("is_star", app.getIntValue("is_star")).fluentPut("price", app.getString("price"));
    }

    private String icon(JSONObject app) {
        return BASE + "static/icon/" + app.getString("id") + ".png";
    }

    /** Every field any app list or detail reads; numbers as the parsers expect them. */
    private JSONObject appJson(JSONObject app) {
        String id = app.getString("id");
        byte[] apk = apks.get(id);
        JSONArray thumbs = new JSONArray();
        for (int i = 1; i <= app.getIntValue("screenshots"); i++) thumbs.add(BASE + "static/shot/" + id + "-" + i + ".png");
        JSONObject out = new JSONObject(new LinkedHashMap<>());
        out.put("appid", id);
        out.put("packagename", app.getString("package"));
        out.put("name", app.getString("name"));
        out.put("icon_url", icon(app));
        out.put("author", app.getString("author"));
        out.put("size", String.valueOf(apk.length));
        out.put("desc", app.getString("description"));
        out.put("version_name", app.getString("version_name"));
        out.put("version_code", String.valueOf(app.getIntValue("version_code")));
        out.put("download_url", BASE + "apk/" + id + ".apk");
        out.put("filemd5", md5(apk));
        out.put("thumbs", thumbs.toJSONString());
        out.put("price", app.getString("price"));
        out.put("is_star", app.getIntValue("is_star"));
        if (app.getString("rcmd_tip") != null) {
            out.put("rcmd_tip", app.getString("rcmd_tip"));
            out.put("rcmd_icon", BASE + "static/rcmd/" + id + ".png");
        }
        return out;
    }

    private JSONObject detail(String id) {
        JSONObject app = app(id);
        if (app == null) return new JSONObject().fluentPut("status", "1").fluentPut("message", "not found");
        JSONObject out = ok();
        out.putAll(appJson(app));
        return out;
    }

    private JSONObject adverts() {
        JSONArray list = new JSONArray();
        JSONArray ads = catalog.getJSONArray("adverts");
        for (int i = 0; i < ads.size(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            list.add(new JSONObject().fluentPut("appid", ad.getString("appid"))
                    .fluentPut("adimg", BASE + "static/ad/" + i + ".png").fluentPut("type", ad.getString("type"))
                    .fluentPut("url", ad.getString("url")));
        }
        return ok().fluentPut("list", list);
    }

    /** Apps whose name, package or description holds the keyword, case-insensitively. */
    private JSONObject search(String keyword) {
        JSONArray list = new JSONArray();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (!k.isEmpty()) {
            for (JSONObject app : filter("0")) {
                if (app.getString("name").toLowerCase(Locale.ROOT).contains(k)
                        || app.getString("package").toLowerCase(Locale.ROOT).contains(k)
                        || app.getString("description").toLowerCase(Locale.ROOT).contains(k)) {
                    list.add(appJson(app));
                }
            }
        }
        return ok().fluentPut("list", list);
    }

    private JSONObject index() {
        JSONObject home = catalog.getJSONObject("home");
        JSONArray list = new JSONArray();
        // The recommended entry: card i (from 1) shows top app i % size as its header, so top app
        // i is the first app of card i and top app 0 that of the last card.
        JSONArray top = new JSONArray();
        list.add(new JSONObject().fluentPut("cate_id", 0).fluentPut("cate_name", "推荐").fluentPut("cate_seq", 0)
                .fluentPut("cate_icon", "").fluentPut("apps", top));
        for (JSONObject c : categories()) {
            List<JSONObject> of = filter(c.getString("id"));
            if (of.isEmpty()) continue;
            top.add(appJson(of.get(0)));
            JSONArray appsOf = new JSONArray();
            for (JSONObject app : of.subList(0, Math.min(home.getIntValue("perCategory"), of.size()))) appsOf.add(appJson(app));
            list.add(new JSONObject().fluentPut("cate_id", c.getIntValue("id")).fluentPut("cate_name", c.getString("name"))
                    .fluentPut("cate_seq", c.getIntValue("seq"))
                    .fluentPut("cate_icon", BASE + "static/cate/" + c.getString("id") + ".png").fluentPut("apps", appsOf));
        }
        if (!top.isEmpty()) top.add(0, top.remove(top.size() - 1));
        return ok().fluentPut("message", "").fluentPut("size", String.valueOf(list.size())).fluentPut("next_page", "0")
                .fluentPut("list", list);
    }

    private JSONObject history(String id) {
        JSONObject app = app(id);
        if (app == null) return new JSONObject().fluentPut("status", "1").fluentPut("message", "not found");
        JSONArray history = app.getJSONArray("history");
        if (history == null) {
            history = new JSONArray();
            history.add(new JSONObject().fluentPut("version", app.getString("version_name"))
                    .fluentPut("time", 1704067200L).fluentPut("desc", app.getString("description")));
        }
        return ok().fluentPut("message", "").fluentPut("list", history);
    }

    private JSONObject qrCode(String userid) {
        long expire = System.currentTimeMillis() / 1000 + 600;
        String msg = new JSONObject().fluentPut("expire_seconds", expire)
                .fluentPut("url", BASE + "bind?userid=" + userid).toJSONString();
        return new JSONObject().fluentPut("status", 0).fluentPut("msg", msg);
    }

    // ---- bytes ----------------------------------------------------------------------------------

    /** A stand-in APK: deterministic bytes that name the package and version. */
    private static byte[] apkBytes(String pkg, int version) {
        byte[] line = ("APK " + pkg + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[48 * 1024];
        for (int i = 0; i < out.length; i++) out[i] = line[i % line.length];
        return out;
    }

    private void apk(HttpExchange ex, String id) throws IOException {
        byte[] bytes = apks.get(id);
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        // Only a range with a start is read, such as "bytes=100-" or "bytes=100-199", with the end
        // clipped to the last byte. A suffix range such as "bytes=-100", which HTTP defines as the
        // last 100 bytes, makes parseInt throw NumberFormatException, and so does a list such as
        // "bytes=0-9,20-29". Either way handle answers 500, where an HTTP server would send those
        // bytes, or the whole file with 200.
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(parts[1].trim()));
            if (from > to) {
                h.set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(bytes, from, to + 1);
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Type", "application/vnd.android.package-archive");
            h.set("Content-Length", String.valueOf(part.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        if (!slowDownloads) {
            send(ex, code, "application/vnd.android.package-archive", part);
            return;
        }
        h.set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(code, part.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < part.length; i += 8192) {
                out.write(part, i, Math.min(8192, part.length - i));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download)
        }
    }

    /** A placeholder picture: one solid square whose colour follows its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
        Path catalogFile = args.length > 1 ? Paths.get(args[1]) : defaultCatalog();
        MarketServer server = new MarketServer(catalogFile).start(port);
        System.out.println("market stand-in on 127.0.0.1:" + server.port() + " (set http.proxyHost/http.proxyPort to it)");
    }
}
