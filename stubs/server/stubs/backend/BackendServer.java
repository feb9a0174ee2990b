/*
 * Stand-in for the app's backend servers, not the real thing. One small HTTP server on 127.0.0.1
 * answers, by path, every ApiAskService call and the calls the app sends to its other hosts
 * (project config, storage token, city lists, customer-service online check). It keeps users,
 * orders, default addresses and feedback in memory and serves its catalogue from the data file
 * stubs/server/catalogue.json. It checks request signatures with NativeUtils, as the app computes
 * them, and the user's token on the user (auth) calls.
 * Payment is billing: the pay-URL call hands out a cashier page on this server that takes no money,
 * so an order stays unpaid unless a test calls markPaid.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririx.lib.utils.NativeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Reply codes the app reads (stateCode of the envelope). */
    static final int OK = 0, TOKEN_EXPIRED = 4444, BAD_PARAMS = 10001, BAD_SIGN = 10002,
            NO_PROJECT = 10003, NO_USER = 10004, NO_STORE = 10005, ORDER_FAILED = 80003,
            NO_ORDER = 80004, ORDER_LOCKED = 80005, ORDER_PAID = 80024, NOT_FOUND = 404;

    private static final Path CATALOGUE = Path.of("stubs", "server", "catalogue.json");
    private static final long TOKEN_SECONDS = 2 * 3600;
    private static final long STS_SECONDS = 2 * 3600;
    private static final long SIGN_WINDOW_SECONDS = 600;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter NO_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String objectStoreEndpoint;
    private final JsonObject catalogue;
    private final String projectName;
    private final JsonArray cityLists;
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> addresses = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> starts = new ArrayList<>();
    private long nextOrderId = 1001;
    private int orderSeq;

    private BackendServer(String objectStoreEndpoint) throws IOException {
        this.objectStoreEndpoint = objectStoreEndpoint;
        try (Reader reader = Files.newBufferedReader(CATALOGUE, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        projectName = catalogue.getAsJsonObject("project").getAsJsonObject("wx").get("project").getAsString();
        cityLists = flattenCities(catalogue.getAsJsonArray("cities"));
        for (JsonElement e : catalogue.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("unionid").getAsString(), u.get("nickname").getAsString());
            user.status = u.get("status").getAsInt();
            user.userType = u.get("userType").getAsInt();
            users.put(user.unionid, user);
        }
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on a free port of 127.0.0.1; its storage tokens name objectStoreEndpoint. */
    public static BackendServer start(String objectStoreEndpoint) {
        try {
            return new BackendServer(objectStoreEndpoint);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** The server's address, ending with '/', e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For tests only: the payment of this order has arrived; a print order goes to the first courier. */
    public synchronized void markPaid(String orderNo) {
        Order order = orders.values().stream().filter(o -> o.no.equals(orderNo)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no order " + orderNo));
        order.status = 1;
        if (order.type == 9 && order.expressNo.isEmpty()) {
            order.expressType = catalogue.getAsJsonArray("couriers").get(0).getAsJsonObject().get("id").getAsLong();
            order.expressNo = String.valueOf(880000000000L + order.id);
        }
        order.touch();
    }

    /** For tests only: the customer-service staff go off duty (status 0) or back on (1). */
    public synchronized void setStaffStatus(int status) {
        for (JsonElement staff : catalogue.getAsJsonArray("customerStaff")) {
            staff.getAsJsonObject().addProperty("status", status);
        }
    }

    // ---------------------------------------------------------------- routes

    private void defineRoutes() {
        String p = "([^/]+)";
        // config host (api.config.example), storage-token host (service.example),
        // customer-service host (api.vendor-api.example), city hosts (api.citydata.example, api.service.example)
        route("GET", "config/v1/project/info", this::projectInfo);
        route("POST", "config/v1/obs/aliyun/" + p + "/token", this::stsToken);
        route("GET", "config/v1/qiyu/online", r -> ok(customerOnline()));
        route("GET", "tool/city/lists", r -> ok(cityLists));
        // BASE_URL: users
        route("POST", "comm/v1/user/" + p + "/start", this::userStart);
        route("POST", "comm/v1/user/" + p + "/session", this::userSession);
        route("POST", "comm/v1/user/" + p + "/login", this::userLogin);
        route("POST", "comm/v1/user/auth/binding", this::userBinding);
        route("GET", "comm/v1/user/auth/exit/login", this::signOut);
        route("GET", "comm/v1/user/auth/withdraw", this::withdraw);
        route("POST", "comm/v1/user/auth/feedback", this::userFeedback);
        // catalogue
        route("GET", "comm/v1/idphoto/lists", r -> ok(catalogue.get("specs")));
        route("GET", "comm/v1/idphoto/color/lists", r -> ok(catalogue.get("colors")));
        route("GET", "comm/v1/idphoto/print/lists", r -> ok(catalogue.get("prints")));
        route("GET", "comm/v1/express/lists", r -> ok(catalogue.get("couriers")));
        route("GET", "comm/v1/idphoto/careme/strategy", this::strategy);
        // orders and addresses: guest (temp, signed) and user (auth, token)
        route("POST", "comm/v1/temp/user/" + p + "/order/create", r -> ok(orderJson(createOrder(r, "T", guest(r))), "创建成功"));
        route("POST", "comm/v1/user/auth/order/create", r -> ok(orderJson(createOrder(r, "U", "U:" + auth(r).unionid)), "创建成功"));
        route("POST", "comm/v1/temp/user/" + p + "/order/update", r -> ok(orderJson(updateOrder(r, guest(r))), "修改成功"));
        route("POST", "comm/v1/user/auth/order/update", r -> ok(orderJson(updateOrder(r, "U:" + auth(r).unionid)), "修改成功"));
        route("GET", "comm/v1/temp/user/order/details", r -> ok(orderJson(findOrder(r, "T"))));
        route("GET", "comm/v1/user/order/details", r -> ok(orderJson(findOrder(r, "U"))));
        route("POST", "comm/v1/temp/user/" + p + "/addr/update", r -> saveAddress(r, guest(r)));
        route("POST", "comm/v1/user/auth/addr/update", r -> saveAddress(r, "U:" + auth(r).unionid));
        // payment (billing stand-in) and the web pages the config names
        route("GET", "comm/v1/pay/" + p + "/" + p + "/info", this::payUrl);
        route("GET", "pay/h5/cashier", this::cashierPage);
        route("GET", "pay/h5/wxpay.html", r -> page("微信支付", "<p>订单未支付：本机收银台不收款。</p><p>"
                + escape(r.param("payUrl")) + "</p>"));
        route("GET", "(m|mp)/.+", r -> page("证件照", "<p>" + escape(r.path.group(0)) + "</p>"));
    }

    private void route(String method, String path, Action action) {
        routes.add(new Route(method, Pattern.compile(path), action));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            Request request = read(exchange);
            reply = null;
            for (Route route : routes) {
                Matcher m = route.path.matcher(request.pathText);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    request.path = m;
                    synchronized (this) {
                        reply = route.action.run(request);
                    }
                    break;
                }
            }
            if (reply == null) {
                status = 404;
                reply = fail(NOT_FOUND, "接口不存在");
            }
        } catch (Fail f) {
            reply = fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = fail(500, "服务器错误：" + e);
        }
        boolean html = reply instanceof String;
        byte[] body = (html ? (String) reply : gson.toJson((JsonElement) reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Path without the leading '/', query and form fields together, the token header. */
    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.pathText = exchange.getRequestURI().getPath().substring(1);
        decodeInto(r.params, exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeInto(r.params, new String(body, StandardCharsets.UTF_8));
        }
        r.token = exchange.getRequestHeaders().getFirst("token");
        return r;
    }

    private static void decodeInto(Map<String, String> map, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- envelope and checks

    private static JsonObject ok(JsonElement data) {
        return ok(data, "success");
    }

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", OK);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", code);
        o.addProperty("msg", msg);
        return o;
    }

    private void checkProject(String project) throws Fail {
        if (!projectName.equals(project)) throw new Fail(NO_PROJECT, "项目不存在");
    }

    /** state must be NativeUtils' signature of code and timestamp, and the timestamp recent. */
    private static void checkSign(Request r, String code, boolean aliOss) throws Fail {
        String timestamp = r.param("timestamp");
        long now = System.currentTimeMillis() / 1000;
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new Fail(BAD_SIGN, "签名校验失败");
        }
        String expected = aliOss ? NativeUtils.getAliOSSState(code, timestamp) : NativeUtils.getProjectState(code, timestamp);
        if (!"android".equals(r.param("sys")) || Math.abs(now - ts) > SIGN_WINDOW_SECONDS || !expected.equals(r.param("state"))) {
            throw new Fail(BAD_SIGN, "签名校验失败");
        }
    }

    /** A signed guest call: project in the path, codeId (the photo ID) signed; the owner key. */
    private String guest(Request r) throws Fail {
        checkProject(r.path.group(1));
        String codeId = r.require("codeId");
        checkSign(r, codeId, false);
        return "T:" + codeId;
    }

    /** A user call: the token (header, or query for binding) must be the user's current one. */
    private User auth(Request r) throws Fail {
        String token = r.token != null ? r.token : r.param("token");
        User user = token == null ? null : tokens.get(token);
        if (user == null || !token.equals(user.token) || user.tokenExpires < System.currentTimeMillis() / 1000) {
            throw new Fail(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return user;
    }

    // ---------------------------------------------------------------- config, storage, customer service

    private JsonElement projectInfo(Request r) throws Fail {
        checkProject(r.param("project"));
        String json = gson.toJson(catalogue.get("project")).replace("{server}", url());
        return ok(JsonParser.parseString(json));
    }

    private JsonElement stsToken(Request r) throws Fail {
        checkProject(r.path.group(1));
        checkSign(r, "", true);
        if (objectStoreEndpoint == null) throw new Fail(NO_STORE, "对象存储未配置");
        JsonObject buckets = catalogue.getAsJsonObject("buckets");
        JsonObject data = new JsonObject();
        for (String type : r.require("buckets").split(",")) {
            if (!buckets.has(type)) throw new Fail(BAD_PARAMS, "未知的存储空间：" + type);
            String bucket = buckets.get(type).getAsString();
            JsonObject t = new JsonObject();
            t.addProperty("accessKeyId", "STS." + randomHex(8));
            t.addProperty("accessKeySecret", randomHex(16));
            t.addProperty("securityToken", randomHex(32));
            t.addProperty("endpoint", objectStoreEndpoint);
            t.addProperty("bucket", bucket);
            t.addProperty("baseUrl", objectStoreEndpoint.replaceAll("/+$", "") + "/" + bucket + "/");
            t.addProperty("expiration", System.currentTimeMillis() / 1000 + STS_SECONDS);
            t.addProperty("tempExpireIn", 3600);
            data.add(type, t);
        }
        return ok(data);
    }

    private JsonObject customerOnline() {
        JsonObject data = new JsonObject();
        data.addProperty("code", 200);
        data.addProperty("message", "success");
        data.add("list", catalogue.get("customerStaff"));
        return data;
    }

    /** [provinces, cities, areas]; a province's or city's cidx is "first,last" index into the next list. */
    private static JsonArray flattenCities(JsonArray provincesIn) {
        JsonArray provinces = new JsonArray(), cities = new JsonArray(), areas = new JsonArray();
        for (JsonElement pe : provincesIn) {
            JsonObject province = pe.getAsJsonObject();
            int firstCity = cities.size();
            for (JsonElement ce : province.getAsJsonArray("cities")) {
                JsonObject city = ce.getAsJsonObject();
                int firstArea = areas.size();
                for (JsonElement ae : city.getAsJsonArray("areas")) {
                    areas.add(area(areas.size() + 1, ae.getAsString(), null));
                }
                cities.add(area(cities.size() + 1, city.get("name").getAsString(), firstArea + "," + (areas.size() - 1)));
            }
            provinces.add(area(provinces.size() + 1, province.get("name").getAsString(), firstCity + "," + (cities.size() - 1)));
        }
        JsonArray all = new JsonArray();
        all.add(provinces);
        all.add(cities);
        all.add(areas);
        return all;
    }

    private static JsonObject area(int id, String name, String cidx) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("fullname", name);
        if (cidx != null) o.addProperty("cidx", cidx);
        return o;
    }

    private JsonElement strategy(Request r) throws Fail {
        JsonObject lists = catalogue.getAsJsonObject("strategy");
        String type = r.require("type");
        if (!lists.has(type)) throw new Fail(BAD_PARAMS, "未知的类型：" + type);
        return ok(lists.get(type));
    }

    // ---------------------------------------------------------------- users

    /** App start: recorded; with a signed unionid the stored user is refreshed and handed back. */
    private JsonElement userStart(Request r) throws Fail {
        checkProject(r.path.group(1));
        starts.add(new HashMap<>(r.params));
        if (r.param("state") == null) return ok(null);
        String unionid = r.param("unionid") == null ? "" : r.param("unionid");
        checkSign(r, unionid, false);
        User user = users.get(unionid);
        return ok(user == null ? null : session(user));
    }

    private JsonElement userSession(Request r) throws Fail {
        checkProject(r.path.group(1));
        String unionid = r.require("unionid");
        checkSign(r, unionid, false);
        User user = users.get(unionid);
        if (user == null) throw new Fail(NO_USER, "用户不存在，请重新登录");
        return ok(session(user), user.status == 0 ? "账户已被禁止使用" : "登录成功");
    }

    /**
     * WeChat sign-in stand-in: code (UserConfig.wxCode) names the WeChat account; a new account
     * becomes a new user. Signed like the session: state = getProjectState(code, timestamp).
     */
    private JsonElement userLogin(Request r) throws Fail {
        checkProject(r.path.group(1));
        String code = r.require("code");
        checkSign(r, code, false);
        String unionid = "oWx" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 25);
        User user = users.computeIfAbsent(unionid, id -> new User(id, "微信用户" + id.substring(id.length() - 4)));
        return ok(session(user), user.status == 0 ? "账户已被禁止使用" : "登录成功");
    }

    /** A banned user (status 0) gets no token; any other gets a fresh one, the old one going stale. */
    private JsonObject session(User user) {
        if (user.token != null) tokens.remove(user.token);
        user.token = null;
        if (user.status != 0) {
            user.token = randomHex(16);
            user.tokenExpires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
            tokens.put(user.token, user);
        }
        return userJson(user);
    }

    private JsonElement userBinding(Request r) throws Fail {
        User user = auth(r);
        String mobile = r.require("mobile");
        if (!MOBILE.matcher(mobile).matches()) throw new Fail(BAD_PARAMS, "手机号格式错误");
        user.mobile = mobile;
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        return ok(data, "绑定成功");
    }

    private JsonElement signOut(Request r) throws Fail {
        User user = auth(r);
        tokens.remove(user.token);
        user.token = null;
        return ok(null, "已退出登录");
    }

    private JsonElement withdraw(Request r) throws Fail {
        User user = auth(r);
        tokens.remove(user.token);
        users.remove(user.unionid);
        addresses.remove("U:" + user.unionid);
        return ok(null, "账号已注销");
    }

    private JsonElement userFeedback(Request r) throws Fail {
        User user = auth(r);
        Map<String, String> item = new LinkedHashMap<>();
        item.put("unionid", user.unionid);
        item.put("contactUs", r.require("contactUs"));
        item.put("description", r.require("description"));
        feedback.add(item);
        return ok(null, "提交成功，感谢您的反馈");
    }

    private JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("unionid", user.unionid);
        o.addProperty("nickname", user.nickname);
        o.addProperty("status", user.status);
        o.addProperty("userType", user.userType);
        o.addProperty("token", user.token);
        o.addProperty("isQuit", false);
        JsonObject info = new JsonObject();
        info.addProperty("nickname", user.nickname);
        info.addProperty("imgUrl", "");
        o.add("userInfo", info);
        JsonObject binding = new JsonObject();
        binding.addProperty("mobile", user.mobile);
        o.add("userBinding", binding);
        return o;
    }

    // ---------------------------------------------------------------- orders and addresses

    /** type 8: the electronic photo (keyId a spec or 0); type 9: prints of a printable spec, sent to an address. */
    private Order createOrder(Request r, String prefix, String owner) throws Fail {
        Order o = new Order(nextOrderId, prefix + ZonedDateTime.now(ZONE).format(NO_TIME)
                + String.format("%04d", ++orderSeq % 10000), owner);
        o.type = r.intParam("type", -1);
        o.keyId = r.longParam("keyId", -1);
        JsonObject spec = findById(catalogue.getAsJsonArray("specs"), o.keyId);
        o.source = r.param("source");
        o.exType = r.intParam("exType", 0);
        o.exId = r.longParam("exId", 0);
        o.exImgUrl = r.param("exImgUrl");
        o.imgUrl = r.param("imgUrl");
        String why = null;
        if (o.type != 8 && o.type != 9) why = "订单类型错误";
        else if (spec == null && (o.type == 9 || o.keyId != 0)) why = "证件照规格不存在";
        else if (o.exType != 0 && o.exType != 1) why = "套餐类型错误";
        else if (o.exId != 0 && findById(catalogue.getAsJsonArray("colors"), o.exId) == null) why = "背景色不存在";
        if (why == null && o.type == 9) {
            o.buyNum = r.intParam("buyNum", 0);
            o.name = r.param("name");
            o.mobile = r.param("mobile");
            o.addr = r.param("addr");
            if (spec.get("print").getAsInt() == 0) why = "该规格不支持冲印";
            else if (o.buyNum < 1) why = "冲印数量错误";
            else if (isEmpty(o.name) || isEmpty(o.mobile) || isEmpty(o.addr)) why = "收货地址不能为空";
        }
        if (why != null) throw new Fail(ORDER_FAILED, "创建订单失败：" + why);
        nextOrderId++;
        orders.put(o.id, o);
        return o;
    }

    /** Package, count and address change only while unpaid; the cover image URL may change any time. */
    private Order updateOrder(Request r, String owner) throws Fail {
        Order o = orders.get(r.longParam("id", -1));
        if (o == null || !o.owner.equals(owner)) throw new Fail(NO_ORDER, "订单不存在");
        boolean contents = r.param("exType") != null || r.param("buyNum") != null || r.param("name") != null
                || r.param("mobile") != null || r.param("addr") != null;
        if (contents && o.status != 0) throw new Fail(ORDER_LOCKED, "订单已支付，不能修改");
        int exType = r.intParam("exType", o.exType);
        int buyNum = r.intParam("buyNum", o.buyNum);
        if ((exType != 0 && exType != 1) || (o.type == 9 && buyNum < 1)) throw new Fail(BAD_PARAMS, "参数错误");
        o.exType = exType;
        o.buyNum = buyNum;
        if (r.param("name") != null) o.name = r.param("name");
        if (r.param("mobile") != null) o.mobile = r.param("mobile");
        if (r.param("addr") != null) o.addr = r.param("addr");
        if (r.param("exImgUrl") != null) o.exImgUrl = r.param("exImgUrl");
        o.touch();
        return o;
    }

    private Order findOrder(Request r, String prefix) throws Fail {
        Order o = orders.get(r.longParam("id", -1));
        if (o == null || !o.no.startsWith(prefix)) throw new Fail(NO_ORDER, "订单不存在");
        return o;
    }

    private JsonElement saveAddress(Request r, String owner) throws Fail {
        JsonObject a = new JsonObject();
        a.addProperty("name", r.require("name"));
        String mobile = r.require("mobile");
        if (!MOBILE.matcher(mobile).matches()) throw new Fail(BAD_PARAMS, "手机号格式错误");
        a.addProperty("mobile", mobile);
        a.addProperty("addr", r.require("addr"));
        addresses.put(owner, a);
        return ok(a, "保存成功");
    }

    private JsonObject orderJson(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("no", o.no);
        j.addProperty("type", o.type);
        j.addProperty("keyId", String.valueOf(o.keyId));
        j.addProperty("status", o.status);
        j.addProperty("source", o.source);
        j.addProperty("createTime", o.createTime);
        j.addProperty("updateTime", o.updateTime);
        JsonObject info = new JsonObject();
        info.addProperty("exType", o.exType);
        info.addProperty("buyNum", o.buyNum);
        info.addProperty("exId", o.exId);
        info.addProperty("exImgUrl", o.exImgUrl);
        info.addProperty("imgUrl", o.imgUrl);
        j.add("info", info);
        j.addProperty("express_no", o.expressNo);
        j.addProperty("express_type", o.expressType);
        if (o.type == 9) {
            JsonObject express = new JsonObject();
            express.addProperty("name", o.name);
            express.addProperty("mobile", o.mobile);
            express.addProperty("addr", o.addr);
            express.addProperty("no", o.expressNo);
            express.addProperty("eId", o.expressType);
            j.add("express", express);
        }
        return j;
    }

    // ---------------------------------------------------------------- payment (billing stand-in)

    /** H5 (ali, or wx MWEB): a cashier page on this server; wx APP: a prepay order. Paid: 80024. */
    private JsonElement payUrl(Request r) throws Fail {
        String payWay = r.path.group(1), merchant = r.path.group(2);
        JsonObject project = catalogue.getAsJsonObject("project");
        if (!payWay.equals("ali") && !payWay.equals("wx")) throw new Fail(BAD_PARAMS, "不支持的支付方式");
        if (!merchant.equals(project.getAsJsonObject("wx").get("merchant").getAsString())
                && !merchant.equals(project.getAsJsonObject("ali").get("merchant").getAsString())) {
            throw new Fail(BAD_PARAMS, "商户不存在");
        }
        Order o = orders.get(r.longParam("id", -1));
        if (o == null || !o.no.equals(r.param("no"))) throw new Fail(NO_ORDER, "订单不存在");
        if (o.status == 1) throw new Fail(ORDER_PAID, "订单已支付");
        JsonObject data = new JsonObject();
        if (payWay.equals("wx") && "APP".equals(r.param("tradeType"))) {
            data.addProperty("prepayid", "wx" + randomHex(14));
            data.addProperty("partnerid", merchant);
            data.addProperty("packageValue", "Sign=WXPay");
            data.addProperty("noncestr", randomHex(16));
            data.addProperty("timestamp", System.currentTimeMillis() / 1000);
            data.addProperty("sign", randomHex(16));
        } else {
            data.addProperty("h5_url", url() + "pay/h5/cashier?way=" + payWay + "&no=" + o.no);
        }
        return ok(data);
    }

    private Object cashierPage(Request r) {
        Order o = orders.values().stream().filter(x -> x.no.equals(r.param("no"))).findFirst().orElse(null);
        String state = o == null ? "订单不存在" : o.status == 1 ? "订单已支付" : "订单未支付：本机收银台不收款。";
        return page("收银台", "<p>订单号：" + escape(r.param("no")) + "</p><p>" + state + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject findById(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return ZonedDateTime.now(ZONE).format(ISO);
    }

    private interface Action {
        Object run(Request r) throws Fail;
    }

    private record Route(String method, Pattern path, Action action) {
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Request {
        String pathText;
        Matcher path;
        String token;
        final Map<String, String> params = new HashMap<>();

        String param(String key) {
            return params.get(key);
        }

        String require(String key) throws Fail {
            String v = params.get(key);
            if (isEmpty(v)) throw new Fail(BAD_PARAMS, "缺少参数：" + key);
            return v;
        }

        int intParam(String key, int otherwise) throws Fail {
            return (int) longParam(key, otherwise);
        }

        long longParam(String key, long otherwise) throws Fail {
            String v = params.get(key);
            if (isEmpty(v)) return otherwise;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_PARAMS, "参数错误：" + key);
            }
        }
    }

    private static final class User {
        final String unionid;
        final String nickname;
        int status = 1;
        int userType = 1;
        String mobile = "";
        String token;
        long tokenExpires;

        User(String unionid, String nickname) {
            this.unionid = unionid;
            this.nickname = nickname;
        }
    }

    private static final class Order {
        final long id;
        final String no;
        final String owner;
        final String createTime = now();
        String updateTime = createTime;
        int type;
        long keyId;
        String source;
        int status;
        int exType;
        int buyNum = 1;
        long exId;
        String exImgUrl;
        String imgUrl;
        String name;
        String mobile;
        String addr;
        String expressNo = "";
        long expressType;

        Order(long id, String no, String owner) {
            this.id = id;
            this.no = no;
            this.owner = owner;
        }

        void touch() {
            updateTime = now();
        }
    }
}
