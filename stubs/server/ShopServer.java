// Stand-in for the shop's HTTP API (/shop/api/...) and its image server (/upload/...),
// which can't be had here. JDK only, state in memory, seeded from stubs/server/seed.json.
//
// Run from the repo root (it reads src/main/assets/area.json relative to the working directory):
//     java stubs/server/ShopServer.java <port> [seed file]
// Optional: -Dnm.start=HH:mm -Dnm.end=HH:mm (before the file name) override the night-market window.
// Point the app at it with the DomainLauncher setting (shop.domain / shop.domainRes = 127.0.0.1:<port>).
// Answers are {"status":..,"code":..,"msg":..,"body":..}: 200 ok, 1010 not logged in,
// 1050 unbound WeChat openid, 1001 other failures. The user is known from the cookie
// SESSION=<token> (also a "token" header, query or form field).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    // ---------------------------------------------------------------- state (guarded by LOCK)

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    static class User { int id; String mobile, password, name, wxOpenId, email, lastLoginIp = ""; int point; double balance; long lastLoginDate; }
    static class Address { int id, userId; String consignee, phone, areaId, address, labelName; boolean isDefault; Integer labelId; }
    static class Category { int id, order; String name; Category parent; List<Category> children = new ArrayList<>(); }
    static class Product { int id, categoryId, sales; String name, unit; double price, marketPrice; }
    static class Order { int userId; String sn, status; }
    static class Code { String code; long expires; }
    static class Upload { byte[] data; String contentType; }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<Integer, String> labels = new LinkedHashMap<>();
    static final List<Address> addresses = new ArrayList<>();
    static final Map<Integer, Category> categories = new LinkedHashMap<>();
    static final List<Category> rootCategories = new ArrayList<>();
    static final List<Product> products = new ArrayList<>();
    static final List<Order> orders = new ArrayList<>();
    static final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>();
    static final List<Map<String, Object>> pickups = new ArrayList<>();
    static final Map<String, Code> codes = new HashMap<>();
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();
    static final Map<String, String> areaNames = new HashMap<>();
    static final Map<String, String> areaParents = new HashMap<>();
    static LocalTime nmStart, nmEnd;
    static int nextUserId = 1, nextAddressId = 1, nextPickupId = 1, nextUploadId = 1;
    static long startedAt = System.currentTimeMillis();

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        loadArea(Path.of("src/main/assets/area.json"));
        loadSeed(seed);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", ShopServer::handle);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            pool.shutdownNow();
            System.out.println("ShopServer stopped");
        }));

        User demo = users.values().iterator().next();
        System.out.println("ShopServer listening on http://127.0.0.1:" + port + "/  (API under /shop/api/, images under /upload/)");
        System.out.println("  area file: src/main/assets/area.json (" + areaNames.size() + " areas), seed: " + seed);
        System.out.println("  demo user: phone " + demo.mobile + "  password " + demo.password
                + (demo.wxOpenId.isEmpty() ? "" : "  WeChat openid " + demo.wxOpenId));
        System.out.println("  night market: " + nmStart + " - " + nmEnd + " (server local time)");
        System.out.println("  stop with Ctrl-C or kill <pid>");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Req {
        String method, path, route, pathVar, token, ip;
        Map<String, String> params = new LinkedHashMap<>();      // query + form + multipart text parts
        List<Map<String, Object>> files = new ArrayList<>();     // multipart file parts: name, filename, type, data
        String setCookie;
        String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
    }

    static void handle(HttpExchange ex) {
        Req r = new Req();
        int http = 200;
        Map<String, Object> answer = null;
        String who = "-";
        try {
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getPath();
            r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (ctype.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            else if (ctype.startsWith("multipart/form-data")) parseMultipart(body, ctype, r);
            r.token = sessionToken(ex, r);

            byte[] raw = null;
            String rawType = null;
            synchronized (LOCK) {
                Integer uid = r.token == null ? null : sessions.get(r.token);
                who = uid != null ? "user" + uid : r.token == null ? "-" : "unknown";
                if (r.path.startsWith("/shop/api/") && !r.path.endsWith("/upload/images")) {
                    r.route = r.path.substring("/shop/api/".length());
                    answer = api(r);
                } else if (r.path.endsWith("/upload/images")) {
                    answer = r.method.equals("POST") ? upload(r) : fail(405, "upload/images takes POST");
                } else if (r.path.startsWith("/upload/") && r.method.equals("GET") && uploads.containsKey(r.path.substring(1))) {
                    Upload u = uploads.get(r.path.substring(1));
                    raw = u.data;
                    rawType = u.contentType;
                } else {
                    answer = fail(404, "no such path: " + r.path);
                }
                if (r.setCookie != null) who += " -> user" + sessions.get(r.setCookie);
            }
            if (answer != null) {
                int code = ((Number) answer.get("code")).intValue();
                if (code == 404 || code == 405) http = code;
                raw = toJson(answer).getBytes(StandardCharsets.UTF_8);
                rawType = "application/json;charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", rawType);
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.setCookie + "; Path=/");
            ex.sendResponseHeaders(http, raw.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(raw); }
        } catch (Exception | Error e) {
            http = 500;
            answer = fail(500, "server error: " + e);
            try {
                byte[] b = toJson(answer).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) { }
        } finally {
            log(r, http, answer, who);
            ex.close();
        }
    }

    static void log(Req r, int http, Map<String, Object> answer, String who) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))).append("] ")
          .append(r.method).append(' ').append(r.path).append(' ').append(r.params);
        for (Map<String, Object> f : r.files) sb.append(" file:").append(f.get("filename")).append('(').append(((byte[]) f.get("data")).length).append("B)");
        sb.append(" session=").append(who).append(" -> HTTP ").append(http);
        if (answer != null) sb.append(" code ").append(answer.get("code")).append(' ').append(answer.get("msg"));
        System.out.println(sb);
    }

    /** The last SESSION cookie wins (the app's client appends its stored token after any other cookies). */
    static String sessionToken(HttpExchange ex, Req r) {
        String session = null;
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : cookie.split(";"))
                if (c.trim().startsWith("SESSION=") && c.trim().length() > 8) session = c.trim().substring(8);
        if (session != null) return session;
        String h = ex.getRequestHeaders().getFirst("token");
        if (h != null && !h.isBlank()) return h.trim();
        String q = r.params.get("token");
        return q == null || q.isBlank() ? null : q.trim();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    static void parseMultipart(byte[] body, String ctype, Req r) {
        String boundary = null;
        for (String piece : ctype.split(";")) {
            String t = piece.trim();
            if (t.startsWith("boundary=")) boundary = t.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            start += 2;                                                                            // CRLF after delimiter
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerAttr(head, "name"), filename = headerAttr(head, "filename"), type = null;
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            if (filename == null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            else r.files.add(new LinkedHashMap<>(Map.of("name", String.valueOf(name), "filename", filename,
                    "type", type == null ? "" : type, "data", data)));
            pos = next;
        }
    }

    static String headerAttr(String head, String attr) {
        int i = head.indexOf("; " + attr + "=\"");
        if (i < 0) i = head.indexOf(";" + attr + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API routes

    interface Handler { Map<String, Object> run(Req r, User u); }
    record Route(String method, boolean login, Handler h) { }
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    static void route(String method, String path, boolean login, Handler h) { ROUTES.put(path, new Route(method, login, h)); }

    static {
        route("POST", "member/login", false, ShopServer::login);
        route("POST", "sms/getRegisterCode", false, (r, u) -> sendCode("sms", r.p("phone")));
        route("POST", "member/register/submit", false, ShopServer::register);
        route("GET", "member/info", true, (r, u) -> ok(userBody(u, r.token)));
        route("GET", "product/list/{id}", false, ShopServer::productList);
        route("GET", "member/sms/getUpdatePhoneCode", true, ShopServer::updatePhoneCode);
        route("GET", "member/receiver/list", true, ShopServer::addressList);
        route("GET", "member/receiver/default", true, ShopServer::setDefault);
        route("GET", "member/receiver/getDefault", true, ShopServer::getDefault);
        route("POST", "member/receiver/delete", true, ShopServer::deleteAddress);
        route("GET", "member/receiver/getAllLabel", true, (r, u) -> ok(labelList()));
        route("POST", "member/receiver/save", true, (r, u) -> saveAddress(r, u, null));
        route("POST", "member/receiver/update", true, ShopServer::updateAddress);
        route("POST", "member/password/forgetPwd", false, ShopServer::forgetPwd);
        route("GET", "member/counts", true, ShopServer::counts);
        route("GET", "member/wxLogin", false, ShopServer::wxLogin);
        route("POST", "member/submitRubbish", true, ShopServer::submitRubbish);
        route("GET", "setting/getNightMarketTime", false, (r, u) -> nightMarket());
        route("GET", "product_category/root", false, (r, u) -> ok(categoryTree()));
        route("GET", "member/cart/add", true, ShopServer::addToCart);
        route("GET", "cart/get_current", true, (r, u) -> ok(cartCount(u.id)));
    }

    static Map<String, Object> api(Req r) {
        String key = r.route;
        if (key.startsWith("product/list/")) { r.pathVar = key.substring("product/list/".length()); key = "product/list/{id}"; }
        Route route = ROUTES.get(key);
        if (route == null) return fail(404, "no such path: " + r.route);
        if (!route.method().equals(r.method)) return fail(405, r.route + " takes " + route.method());
        Integer uid = r.token == null ? null : sessions.get(r.token);
        User u = uid == null ? null : users.get(uid);
        if (route.login() && u == null) return fail(1010, "未登录");
        return route.h().run(r, u);
    }

    static Map<String, Object> ok(Object body) { return obj("status", true, "code", 200, "msg", "成功", "body", body); }
    static Map<String, Object> fail(int code, String msg) { return obj("status", false, "code", code, "msg", msg, "body", null); }

    // ---- accounts

    static User userByMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    static User userByOpenId(String openId) {
        for (User u : users.values()) if (!openId.isEmpty() && openId.equals(u.wxOpenId)) return u;
        return null;
    }

    static boolean validPhone(String p) { return p.matches("1\\d{10}"); }

    static Map<String, Object> login(Req r, User ignored) {
        User u = userByMobile(r.p("username"));
        if (u == null) return fail(1001, "用户不存在");
        if (u.password == null) return fail(1001, "该账号未设置密码，请用微信登录或找回密码");
        if (!u.password.equals(r.params.get("password"))) return fail(1001, "密码错误");
        return ok(startSession(u, r));
    }

    static Map<String, Object> wxLogin(Req r, User ignored) {
        String openId = r.p("openId");
        if (openId.isEmpty()) return fail(1001, "openId 不能为空");
        User u = userByOpenId(openId);
        if (u == null) return fail(1050, "该微信未绑定手机号");
        return ok(startSession(u, r));
    }

    static Map<String, Object> startSession(User u, Req r) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        sessions.put(token, u.id);
        u.lastLoginIp = r.ip;
        u.lastLoginDate = System.currentTimeMillis();
        r.setCookie = token;
        return userBody(u, token);
    }

    static Map<String, Object> userBody(User u, String token) {
        Map<String, Object> info = obj("id", u.id, "isEnabled", true, "isLocked", false, "lockDate", null,
                "lastLoginIp", u.lastLoginIp, "lastLoginDate", u.lastLoginDate, "username", u.mobile,
                "email", u.email, "mobile", u.mobile, "point", u.point, "balance", u.balance, "frozenAmount", 0,
                "amount", u.balance, "name", u.name, "gender", null, "birth", null, "address", null,
                "zipCode", null, "phone", u.mobile, "header", "");
        return obj("userInfo", info, "token", token, "opendId", u.wxOpenId);
    }

    /** Codes are kept per purpose and phone: "sms" (register, forgot password, bind) or "updatePhone". */
    static Map<String, Object> sendCode(String purpose, String phone) {
        if (!validPhone(phone)) return fail(1001, "手机号格式不正确");
        Code c = new Code();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME_MS;
        codes.put(purpose + ":" + phone, c);
        System.out.println("  [SMS] " + phone + " code " + c.code + " (" + purpose + ", valid 10 min)");
        return ok(null);
    }

    /** Null when the code matches (and is then used up), else the failure message. */
    static String useCode(String purpose, String phone, String code) {
        Code c = codes.get(purpose + ":" + phone);
        if (c == null || c.expires < System.currentTimeMillis()) return "请先获取验证码";
        if (!c.code.equals(code)) return "验证码错误";
        codes.remove(purpose + ":" + phone);
        return null;
    }

    static Map<String, Object> register(Req r, User ignored) {
        String mobile = r.p("mobile"), password = r.params.get("password"), openId = r.p("wxOpenId");
        if (!validPhone(mobile)) return fail(1001, "手机号格式不正确");
        User existing = userByMobile(mobile);
        if (existing != null && openId.isEmpty()) return fail(1001, "该手机号已注册");
        if (existing == null && openId.isEmpty() && (password == null || password.length() < 6)) return fail(1001, "密码至少 6 位");
        User owner = userByOpenId(openId);
        if (owner != null && owner != existing) return fail(1001, "该微信已绑定其他手机号");
        if (existing != null && !existing.wxOpenId.isEmpty() && !existing.wxOpenId.equals(openId)) return fail(1001, "该手机号已绑定其他微信");
        String err = useCode("sms", mobile, r.p("code"));
        if (err != null) return fail(1001, err);
        User u = existing;
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            u.password = password == null || password.isEmpty() ? null : password;
            u.name = "用户" + mobile.substring(7);
            u.email = "";
            u.wxOpenId = "";
            users.put(u.id, u);
            System.out.println("  [USER] registered user" + u.id + " " + mobile);
        }
        if (!openId.isEmpty()) {
            u.wxOpenId = openId;
            System.out.println("  [USER] user" + u.id + " bound to WeChat openid " + openId);
        }
        return ok(startSession(u, r));
    }

    static Map<String, Object> forgetPwd(Req r, User ignored) {
        String phone = r.p("phone"), password = r.params.getOrDefault("password", "");
        User u = userByMobile(phone);
        if (u == null) return fail(1001, "该手机号未注册");
        if (password.length() < 6) return fail(1001, "密码至少 6 位");
        String err = useCode("sms", phone, r.p("smsCode"));
        if (err != null) return fail(1001, err);
        u.password = password;
        System.out.println("  [USER] user" + u.id + " password changed");
        return ok(null);
    }

    static Map<String, Object> updatePhoneCode(Req r, User u) {
        String phone = r.p("phone");
        User other = userByMobile(phone);
        if (other != null) return fail(1001, other == u ? "新手机号与当前手机号相同" : "该手机号已被使用");
        return sendCode("updatePhone", phone);
    }

    // ---- addresses

    static List<Address> addressesOf(User u) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) if (a.userId == u.id) list.add(a);
        list.sort(Comparator.comparing((Address a) -> !a.isDefault).thenComparing(a -> -a.id));
        return list;
    }

    static Address ownAddress(User u, String id) {
        for (Address a : addresses) if (String.valueOf(a.id).equals(id) && a.userId == u.id) return a;
        return null;
    }

    static Map<String, Object> addressJson(Address a) {
        return obj("id", a.id, "consignee", a.consignee, "areaName", areaName(a.areaId), "address", a.address,
                "phone", a.phone, "zipCode", "", "isDefault", a.isDefault, "labelId", a.labelId,
                "labelName", a.labelName, "areaId", a.areaId);
    }

    /** pageNumber counts from 0, as the address list screen sends it. */
    static Map<String, Object> addressList(Req r, User u) {
        int page = Math.max(0, intParam(r, "pageNumber", 0)), size = Math.max(1, intParam(r, "pageSize", 20));
        List<Address> all = addressesOf(u);
        List<Object> out = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) out.add(addressJson(all.get(i)));
        return ok(out);
    }

    static Map<String, Object> getDefault(Req r, User u) {
        for (Address a : addressesOf(u)) if (a.isDefault) return ok(addressJson(a));
        return fail(1001, "暂无默认地址");
    }

    static Map<String, Object> setDefault(Req r, User u) {
        Address a = ownAddress(u, r.p("id"));
        if (a == null) return fail(1001, "地址不存在");
        for (Address other : addressesOf(u)) other.isDefault = other == a;
        return ok(addressJson(a));
    }

    static Map<String, Object> deleteAddress(Req r, User u) {
        Address a = ownAddress(u, r.p("id"));
        if (a == null) return fail(1001, "地址不存在");
        addresses.remove(a);
        return ok(null);
    }

    static Map<String, Object> updateAddress(Req r, User u) {
        Address a = ownAddress(u, r.p("id"));
        if (a == null) return fail(1001, "地址不存在");
        return saveAddress(r, u, a);
    }

    /** Save (a == null) or update: checks the fields, computes the label name and keeps one default. */
    static Map<String, Object> saveAddress(Req r, User u, Address a) {
        String consignee = r.p("consignee"), phone = r.p("phone"), address = r.p("address"), areaId = r.p("areaId");
        if (consignee.isEmpty()) return fail(1001, "请填写收货人");
        if (!validPhone(phone)) return fail(1001, "手机号格式不正确");
        if (address.isEmpty()) return fail(1001, "请填写详细地址");
        if (!areaNames.containsKey(areaId)) return fail(1001, "所在地区不存在: " + areaId);
        Integer labelId = r.p("labelId").isEmpty() ? null : r.p("labelId").matches("\\d{1,9}") ? Integer.valueOf(r.p("labelId")) : -1;
        if (labelId != null && !labels.containsKey(labelId)) return fail(1001, "标签不存在");
        boolean first = addressesOf(u).isEmpty();
        if (a == null) {
            a = new Address();
            a.id = nextAddressId++;
            a.userId = u.id;
            addresses.add(a);
        }
        a.consignee = consignee;
        a.phone = phone;
        a.address = address;
        a.areaId = areaId;
        a.labelId = labelId;
        a.labelName = labelId != null ? labels.get(labelId) : (r.p("labelName").isEmpty() ? null : r.p("labelName"));
        a.isDefault = first || "true".equals(r.p("isDefault"));
        if (a.isDefault) for (Address other : addressesOf(u)) other.isDefault = other == a;
        return ok(addressJson(a));
    }

    static List<Object> labelList() {
        List<Object> out = new ArrayList<>();
        labels.forEach((id, name) -> out.add(obj("id", id, "labelName", name)));
        return out;
    }

    static String areaName(String id) {
        StringBuilder sb = new StringBuilder();
        for (String cur = id; cur != null && areaNames.containsKey(cur); cur = areaParents.get(cur)) sb.insert(0, areaNames.get(cur));
        return sb.toString();
    }

    static Map<String, Object> submitRubbish(Req r, User u) {
        Address a = ownAddress(u, r.p("receiverId"));
        if (a == null) return fail(1001, "请选择您自己的收货地址");
        Map<String, Object> pickup = obj("id", nextPickupId++, "receiverId", a.id, "consignee", a.consignee, "phone", a.phone,
                "address", areaName(a.areaId) + a.address, "createdDate", System.currentTimeMillis());
        pickups.add(pickup);
        System.out.println("  [RUBBISH] pickup #" + pickup.get("id") + " for user" + u.id + " at " + pickup.get("address"));
        return ok(pickup);
    }

    // ---- orders, cart, night market

    static Map<String, Object> counts(Req r, User u) {
        Map<String, Integer> n = new HashMap<>();
        for (Order o : orders) if (o.userId == u.id) n.merge(o.status, 1, Integer::sum);
        return ok(obj("pendingPaymentOrderCount", n.getOrDefault("pendingPayment", 0),
                "pendingShipmentOrderCount", n.getOrDefault("pendingShipment", 0),
                "shippedOrderCount", n.getOrDefault("shipped", 0),
                "waitEvaluateCount", n.getOrDefault("waitEvaluate", 0),
                "afterSalesCount", n.getOrDefault("afterSales", 0)));
    }

    static int cartCount(int userId) {
        int sum = 0;
        for (int q : carts.getOrDefault(userId, Map.of()).values()) sum += q;
        return sum;
    }

    static Map<String, Object> addToCart(Req r, User u) {
        Product p = null;
        for (Product x : products) if (String.valueOf(x.id).equals(r.p("proId"))) p = x;
        if (p == null) return fail(1001, "商品不存在");
        carts.computeIfAbsent(u.id, k -> new HashMap<>()).merge(p.id, 1, Integer::sum);
        return ok(cartCount(u.id));
    }

    /** seconds >= 0: open, seconds left; < 0: closed, minus the seconds until it opens. */
    static Map<String, Object> nightMarket() {
        LocalDateTime now = LocalDateTime.now();
        boolean wraps = !nmEnd.isAfter(nmStart);
        long seconds = Long.MIN_VALUE;
        for (int d = -1; d <= 1; d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            LocalDateTime open = day.atTime(nmStart), close = (wraps ? day.plusDays(1) : day).atTime(nmEnd);
            if (!now.isBefore(open) && now.isBefore(close)) { seconds = Duration.between(now, close).getSeconds(); break; }
            if (open.isAfter(now)) {
                long until = (Duration.between(now, open).toMillis() + 999) / 1000;
                if (seconds == Long.MIN_VALUE) seconds = -until;
            }
        }
        DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
        return ok(obj("seconds", seconds, "startTime", nmStart.format(f), "endTime", nmEnd.format(f)));
    }

    // ---- categories and products

    /** A first-level category carries its children, a second-level one its parent (without children). */
    static Map<String, Object> categoryJson(Category c, boolean relations) {
        Map<String, Object> m = obj("id", c.id, "createdDate", startedAt, "lastModifiedDate", startedAt, "version", 0,
                "order", c.order, "name", c.name, "generalRate", 0, "selfRate", 0,
                "treePath", c.parent == null ? "," : "," + c.parent.id + ",", "grade", c.parent == null ? 0 : 1);
        if (relations && c.parent == null) {
            List<Object> kids = new ArrayList<>();
            for (Category k : c.children) kids.add(categoryJson(k, true));
            m.put("children", kids);
        } else if (relations) {
            m.put("parent", categoryJson(c.parent, false));
        }
        return m;
    }

    static List<Object> categoryTree() {
        List<Object> out = new ArrayList<>();
        for (Category c : rootCategories) out.add(categoryJson(c, true));
        return out;
    }

    /** pageNumber counts from 1; a first-level id pages the products of all its children too. */
    static Map<String, Object> productList(Req r, User ignored) {
        Category c = r.pathVar.matches("\\d+") ? categories.get(Integer.parseInt(r.pathVar)) : null;
        if (c == null) return fail(1001, "分类不存在: " + r.pathVar);
        Set<Integer> ids = new HashSet<>(List.of(c.id));
        for (Category k : c.children) ids.add(k.id);
        int page = Math.max(1, intParam(r, "pageNumber", 1)), size = Math.max(1, intParam(r, "pageSize", 6));
        List<Product> all = new ArrayList<>();
        for (Product p : products) if (ids.contains(p.categoryId)) all.add(p);
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(productJson(all.get(i)));
        return ok(out);
    }

    static String productImage(Product p) { return "upload/image/product-" + p.id + ".png"; }

    /** A plain coloured square, so the seeded product images load from the image server. */
    static Upload placeholderPng(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.137f) % 1f, 0.5f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Upload u = new Upload();
        u.data = out.toByteArray();
        u.contentType = "image/png";
        return u;
    }

    static Map<String, Object> productJson(Product p) {
        String img = productImage(p);
        return obj("id", p.id, "sn", String.format("P%06d", p.id), "name", p.name, "caption", p.name + "，产地直供",
                "type", "general", "price", p.price, "cost", null, "marketPrice", p.marketPrice, "maxCommission", 0,
                "unit", p.unit, "weight", null, "isMarketable", true, "isList", true, "isTop", false,
                "isDelivery", true, "isActive", true, "introduction", "<p>" + p.name + "</p>", "memo", null,
                "keyword", null, "score", 5, "totalScore", 0, "scoreCount", 0, "weekHits", 0, "monthHits", 0,
                "hits", 0, "weekSales", 0, "monthSales", 0, "sales", p.sales, "weekHitsDate", startedAt,
                "monthHitsDate", startedAt, "weekSalesDate", startedAt, "monthSalesDate", startedAt,
                "productImages", List.of(obj("source", img, "large", img, "medium", img, "thumbnail", img, "order", 0)));
    }

    // ---- image server

    static Map<String, Object> upload(Req r) {
        String folder = r.p("path").replaceAll("[^A-Za-z0-9_-]", "");
        if (folder.isEmpty()) folder = "image";
        List<Object> paths = new ArrayList<>();
        for (Map<String, Object> f : r.files) {
            if (!"file".equals(f.get("name"))) continue;
            String name = ((String) f.get("filename")).replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "upload/" + folder + "/" + (nextUploadId++) + "-" + name;
            Upload u = new Upload();
            u.data = (byte[]) f.get("data");
            String guessed = URLConnection.guessContentTypeFromName(name);
            String sent = (String) f.get("type");
            u.contentType = guessed != null ? guessed : (sent.startsWith("image/") ? sent : "application/octet-stream");
            uploads.put(path, u);
            paths.add(path);
        }
        if (paths.isEmpty()) return fail(1001, "没有收到名为 file 的文件");
        return ok(paths);
    }

    static int intParam(Req r, String k, int dflt) {
        try { return r.p(k).isEmpty() ? dflt : Integer.parseInt(r.p(k)); } catch (NumberFormatException e) { return dflt; }
    }

    // ---------------------------------------------------------------- seed and area files

    @SuppressWarnings("unchecked")
    static void loadArea(Path file) throws IOException {
        Deque<Object[]> todo = new ArrayDeque<>();          // {node, parentId}
        for (Object o : (List<Object>) new Json(Files.readString(file)).value()) todo.add(new Object[]{o, null});
        while (!todo.isEmpty()) {
            Object[] e = todo.poll();
            Map<String, Object> n = (Map<String, Object>) e[0];
            String id = idString(n.get("id"));
            areaNames.put(id, (String) n.get("name"));
            if (e[1] != null) areaParents.put(id, (String) e[1]);
            for (Object k : (List<Object>) n.getOrDefault("children", List.of())) todo.add(new Object[]{k, id});
        }
    }

    static String idString(Object o) { return o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o); }

    @SuppressWarnings("unchecked")
    static void loadSeed(Path file) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) new Json(Files.readString(file)).value();
        for (Map<String, Object> m : list(seed, "users")) {
            User u = new User();
            u.id = i(m, "id"); u.mobile = str(m, "mobile"); u.password = str(m, "password"); u.name = str(m, "name");
            u.wxOpenId = str(m, "wxOpenId"); u.email = str(m, "email"); u.point = i(m, "point");
            if (u.password.isEmpty()) u.password = null;
            u.balance = ((Number) m.getOrDefault("balance", 0)).doubleValue();
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Map<String, Object> m : list(seed, "labels")) labels.put(i(m, "id"), str(m, "labelName"));
        for (Map<String, Object> m : list(seed, "addresses")) {
            Address a = new Address();
            a.id = nextAddressId++; a.userId = i(m, "user"); a.consignee = str(m, "consignee"); a.phone = str(m, "phone");
            a.areaId = idString(m.get("areaId")); a.address = str(m, "address"); a.isDefault = Boolean.TRUE.equals(m.get("isDefault"));
            a.labelId = m.get("labelId") == null ? null : i(m, "labelId");
            a.labelName = a.labelId == null ? null : labels.get(a.labelId);
            if (!areaNames.containsKey(a.areaId)) throw new IllegalStateException("seed areaId " + a.areaId + " not in area.json");
            addresses.add(a);
        }
        int order = 0;
        for (Map<String, Object> m : list(seed, "categories")) {
            Category c = category(m, null, order++);
            rootCategories.add(c);
            for (Map<String, Object> k : list(m, "children")) c.children.add(category(k, c, order++));
        }
        for (Map<String, Object> m : list(seed, "products")) {
            Product p = new Product();
            p.id = i(m, "id"); p.categoryId = i(m, "category"); p.name = str(m, "name"); p.unit = str(m, "unit");
            p.price = ((Number) m.get("price")).doubleValue(); p.marketPrice = ((Number) m.get("marketPrice")).doubleValue();
            p.sales = i(m, "sales");
            products.add(p);
            uploads.put(productImage(p), placeholderPng(p.id));
        }
        for (Map<String, Object> m : list(seed, "orders")) {
            Order o = new Order();
            o.userId = i(m, "user"); o.sn = str(m, "sn"); o.status = str(m, "status");
            orders.add(o);
        }
        for (Map<String, Object> m : list(seed, "cart"))
            carts.computeIfAbsent(i(m, "user"), k -> new HashMap<>()).merge(i(m, "product"), i(m, "quantity"), Integer::sum);
        Map<String, Object> nm = (Map<String, Object>) seed.get("nightMarket");
        nmStart = LocalTime.parse(System.getProperty("nm.start", str(nm, "startTime")));
        nmEnd = LocalTime.parse(System.getProperty("nm.end", str(nm, "endTime")));
    }

    static Category category(Map<String, Object> m, Category parent, int order) {
        Category c = new Category();
        c.id = i(m, "id"); c.name = str(m, "name"); c.parent = parent; c.order = order;
        categories.put(c.id, c);
        return c;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String k) { return (List<Map<String, Object>>) m.getOrDefault(k, List.of()); }
    static int i(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? 0 : ((Number) v).intValue(); }
    static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : (String) v; }

    // ---------------------------------------------------------------- tiny JSON reader / writer

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) { StringBuilder sb = new StringBuilder(); write(o, sb); return sb.toString(); }

    static void write(Object o, StringBuilder sb) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> { StringBuilder e = new StringBuilder(); write(String.valueOf(k), e); e.append(':'); write(v, e); j.add(e); });
            sb.append(j);
        } else if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : c) { StringBuilder e = new StringBuilder(); write(x, e); j.add(e); }
            sb.append(j);
        } else {
            sb.append('"');
            for (char c : String.valueOf(o).toCharArray())
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            sb.append('"');
        }
    }

    /** Recursive-descent reader: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long or Double. */
    static class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected '" + c + "'");
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(switch (e) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> e; });
            }
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        boolean peek(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        void expect(char c) { ws(); if (i >= s.length() || s.charAt(i) != c) throw err("expected '" + c + "'"); i++; }
        RuntimeException err(String m) { return new IllegalArgumentException("JSON: " + m + " at " + i); }
    }
}
