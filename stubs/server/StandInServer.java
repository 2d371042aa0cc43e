/*
 * Stand-in backend server (a stand-in for the app's real backend, which can't be had). One program
 * on the JDK's own com.sun.net.httpserver, data in memory, answering the app's envelope in plain
 * JSON: {"typeCode", "msg", "data", "dataList", "sTime", "expireTime"} (typeCode 1 = ok; -1 = a
 * page with nothing more; 1003 = sign in first; 1004 = toast and stop). A first path segment
 * appapi, api, npi or appnpi is stripped, so every base URL of the app can point here. Parameters
 * are read from the query string and from the body (form or JSON object), UTF-8.
 * Start: StandInServer.start(port) in a test, or `java server.StandInServer [port]` (default 8089).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    /** Letters per page of /gongkaimail and /myMail (the screens take fewer than 10 as the end). */
    static final int MAIL_PAGE = 10;

    private final HttpServer http;
    private final Map<String, List<Map<String, Object>>> store = new LinkedHashMap<>();
    private final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Object> release = Collections.synchronizedMap(new LinkedHashMap<>());
    final AccountRoutes accounts = new AccountRoutes(this);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final java.util.Set<String> failing = Collections.synchronizedSet(new java.util.HashSet<>());
    private long nextId = 1;
    private final SquareRoutes square = new SquareRoutes(this);
    private final VideoRoutes video = new VideoRoutes(this);

    private StandInServer(HttpServer http) {
        this.http = http;
        // The remote Config (model.Config): no splash ad, Aria download limits, no self update.
        config.put("adType", "");
        config.put("txShouPingAD", 0);
        config.put("maxTaskNum", 3);
        config.put("maxSpeed", 0);
        config.put("selfUpdate", 0);
        config.put("hasPelveTra", false);
        // The newest published build: the app's own (BuildConfig versionCode 12, versionName 3.5).
        release.put("version", 12);
        release.put("versionName", "3.5");
        release.put("appUrl", "");
        release.put("title", "");
        release.put("content", "");
        release.put("force", false);
    }

    /** Starts the server on the port (0 = any free port) and returns it running. */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            StandInServer server = new StandInServer(http);
            http.createContext("/", server::handle);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());   // a slow download holds up no other call
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on port " + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        video.stop();
    }

    /** A copy of what the server holds of one kind: "account", "mail", "tongji", "readSetting". */
    public synchronized List<Map<String, Object>> records(String kind) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> r : list(kind)) {
            copy.add(new LinkedHashMap<>(r));
        }
        return copy;
    }

    /** The paths asked for so far, in order (after the appapi/api/npi segment is stripped). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The next request to the path (e.g. "/mp3detail") fails with HTTP 500, undone, as when the network drops. */
    public void failNext(String path) {
        failing.add(path);
    }

    /** The remote Config served by /getNewConfig and /refreshConfig; a test may change it. */
    public Map<String, Object> config() {
        return config;
    }

    /** Sends a user a system notice (msgType 1) whose tap opens the web page, as the backend's staff do. */
    public synchronized void systemNotice(String uuid, String msg, String title, String webUrl) {
        square.notice(uuid, null, 1, msg, title, webUrl);
    }

    /** The newest build served by /appUpdate (version, versionName, appUrl, title, content, force). */
    public Map<String, Object> release() {
        return release;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        if (MediaRoutes.raw(this, ex)) {
            return;
        }
        try {
            String method = ex.getRequestMethod();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> params = new LinkedHashMap<>();
            readForm(query, params);
            readBody(body, params);

            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            if (!segs.isEmpty() && Arrays.asList("appapi", "api", "npi", "appnpi").contains(segs.get(0))) {
                segs.remove(0);
            }
            String name = segs.isEmpty() ? "" : segs.remove(0);
            System.out.println(method + " /" + name + (segs.isEmpty() ? "" : "/" + String.join("/", segs))
                    + (query == null ? "" : "?" + query));
            requests.add("/" + name);
            if (WebRoutes.serve(this, ex, name, segs, params)) return;
            if (video.serveFile(ex, name, segs)) {
                return;
            }

            if ("img".equals(name) && MailRoutes.sendPicture(ex, segs)) {
                return;
            }
            Map<String, Object> answer;
            Req req = new Req(params, segs);
            req.host = ex.getRequestHeaders().getFirst("Host");
            int status = 200;
            if (failing.remove("/" + name)) {
                status = 500;
                answer = fail(0, "unavailable");
            } else {
                synchronized (this) {
                    answer = route(name, req);
                }
            }
            if (answer == null) {
                status = 404;
                answer = fail(0, "no such path: /" + name);
            }
            byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] out = Json.write(fail(0, "server error: " + e)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static void readForm(String raw, Map<String, List<String>> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
        }
    }

    /** A JSON object body gives one parameter per key; anything else is read as a form. */
    private static void readBody(String body, Map<String, List<String>> params) {
        String t = body.trim();
        if (t.startsWith("{")) {
            Object json;
            try {
                json = Json.read(t);
            } catch (RuntimeException e) {
                System.out.println("  body is not JSON: " + e.getMessage());
                return;
            }
            if (!(json instanceof Map)) {
                return;
            }
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                Object v = e.getValue();
                String s = v == null ? null : v instanceof String ? (String) v : Json.write(v);
                params.computeIfAbsent(String.valueOf(e.getKey()), key -> new ArrayList<>()).add(s);
            }
        } else {
            readForm(t, params);
        }
    }

    /** The parameters of one request, and the path segments after the route name. */
    static final class Req {
        final Map<String, List<String>> params;
        final List<String> rest;
        /** The address the caller reached this server at (the Host header). */
        String host;

        Req(Map<String, List<String>> params, List<String> rest) {
            this.params = params;
            this.rest = rest;
        }

        /** The first value sent under the name, or null. */
        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        boolean has(String name) {
            return !empty(param(name));
        }

        int num(String name, int dflt) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        /** The signed-in uuid: none when no uuid is sent or one of them is "-1" (signed out). */
        String uuid() {
            List<String> v = params.get("uuid");
            if (v == null || v.isEmpty() || v.contains("-1") || empty(v.get(0))) {
                return null;
            }
            return v.get(0);
        }
    }

    // ---- routes ----

    private Map<String, Object> route(String name, Req r) {
        switch (name) {
            case "getNewConfig":
            case "refreshConfig":
                return ok("", new LinkedHashMap<>(config), null);
            case "appTongji":
                return tongji(r);
            case "mailCount":
                return mailCount();
            case "insertMail":
                return insertMail(r);
            case "gongkaimail":
                return gongkaimail(r);
            case "myMail":
                return myMail(r);
            case "randomImg":
                return MailRoutes.randomImg(r.host);
            case "tellogin":
                return tellogin(r);
            case "userinfo":
                return userinfo(r);
            case "reRegister":
                return reRegister(r);
            case "unUserInfo":
                return unUserInfo(r);
            case "cancellation":
                return cancellation(r);
            case "newMyinfo":
                return newMyinfo(r);
            case "insertReadSetting":
                return insertReadSetting(r);
            case "appUpdate":
                return appUpdate(r);
            default:
                // Every part's paths are asked: where two parts keep the same path, each keeps its own
                // records, and the first answer that succeeded (else the first answer) is returned.
                Map<String, Object> first = null;
                for (Map<String, Object> answer : Arrays.asList(SearchRoutes.route(this, name, r),
                        accounts.route(name, r), MusicRoutes.route(this, name, r), square.route(name, r),
                        MediaRoutes.route(this, name, r), video.route(name, r))) {
                    if (answer != null && Integer.valueOf(1).equals(answer.get("typeCode"))) {
                        return answer;
                    }
                    first = first == null ? answer : first;
                }
                return first;
        }
    }

    /** The video paths' state: a test may hold media files half sent. */
    public VideoRoutes video() {
        return video;
    }

    /** Start (t=1 first open, 2 later start) and exit/saved (t=3) statistics: each report kept whole. */
    private Map<String, Object> tongji(Req r) {
        Map<String, Object> rec = newRecord();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            rec.put(e.getKey(), e.getValue().get(0));
        }
        list("tongji").add(rec);
        return ok("ok", null, null);
    }

    /** The number of letters held, as the msg text (the home screen shows msg). */
    private Map<String, Object> mailCount() {
        int count = list("mail").size();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return ok(String.valueOf(count), data, null);
    }

    private Map<String, Object> insertMail(Req r) {
        if (!r.has("email")) {
            return fail(0, "请填写邮箱地址");
        }
        if (!r.has("content")) {
            return fail(0, "信件内容不能为空");
        }
        Map<String, Object> mail = newRecord();
        for (String k : new String[]{"content", "send_time", "email", "toName", "toTel", "toAddress", "open", "paper"}) {
            mail.put(k, r.param(k) == null ? "" : r.param(k));
        }
        mail.put("uuid", r.uuid() == null ? "-1" : r.uuid());
        list("mail").add(mail);
        return ok("发送成功", mail, null);
    }

    /** Public letters (open=1), newest first, page 1-based. */
    private Map<String, Object> gongkaimail(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : list("mail")) {
            if ("1".equals(m.get("open"))) {
                found.add(0, m);
            }
        }
        return page(found, r.num("page", 1), MAIL_PAGE);
    }

    /** The signed-in account's letters, newest first; nothing for a signed-out caller. */
    private Map<String, Object> myMail(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        String uuid = r.uuid();
        for (Map<String, Object> m : list("mail")) {
            if (uuid != null && uuid.equals(m.get("uuid"))) {
                found.add(0, m);
            }
        }
        return page(found, r.num("page", 1), MAIL_PAGE);
    }

    private Map<String, Object> tellogin(Req r) {
        if (!r.has("tel") || !r.has("password")) {
            return fail(0, "请输入手机号和密码");
        }
        Map<String, Object> acc = find("tel", r.param("tel"));
        if (acc == null) {
            return fail(0, "该手机号未注册");
        }
        if (!r.param("password").equals(acc.get("password"))) {
            return fail(0, "密码错误");
        }
        return ok("登录成功", user(acc), null);
    }

    /**
     * One path for several jobs, told apart by what is sent: tel+password registers; a signed-out
     * caller with unionID (QQ) or openid (WeChat) signs in, the account made on first use; a
     * signed-in caller binds tel/QQ/WeChat or edits nickname, sex, birthday, avatar.
     */
    private Map<String, Object> userinfo(Req r) {
        if (r.has("password")) {
            if (!r.has("tel")) {
                return fail(0, "请输入手机号");
            }
            if (find("tel", r.param("tel")) != null) {
                return fail(0, "该手机号已注册");
            }
            Map<String, Object> acc = newAccount();
            String tel = r.param("tel");
            acc.put("tel", tel);
            acc.put("password", r.param("password"));
            acc.put("yaoqingcode", r.param("yaoqingcode") == null ? "" : r.param("yaoqingcode"));
            acc.put("nickname", "用户" + tel.substring(Math.max(0, tel.length() - 4)));
            return ok("注册成功", user(acc), null);
        }
        Map<String, Object> acc = current(r);
        if (acc == null) {
            String key = r.has("unionID") ? "unionID" : r.has("openid") ? "openid" : null;
            if (key == null) {
                return fail(1003, "请先登录");
            }
            acc = find(key, r.param(key));
            if (acc == null) {
                acc = newAccount();
                acc.put(key, r.param(key));
                copyThird(r, acc);
                for (String k : new String[]{"nickname", "avatar"}) {
                    if (r.param(k) != null) {
                        acc.put(k, r.param(k));
                    }
                }
                acc.put("sex", r.num("sex", 0));
            }
            return ok("登录成功", user(acc), null);
        }
        if (r.has("unionID") || r.has("openid")) {
            String key = r.has("unionID") ? "unionID" : "openid";
            Map<String, Object> other = find(key, r.param(key));
            if (other != null && other != acc) {
                return fail(0, "该账号已绑定其他用户");
            }
            acc.put(key, r.param(key));
            copyThird(r, acc);
            return ok("绑定成功", user(acc), null);
        }
        if (r.has("tel")) {
            Map<String, Object> other = find("tel", r.param("tel"));
            if (other != null && other != acc) {
                return fail(0, "该手机号已被其他账号绑定");
            }
            acc.put("tel", r.param("tel"));
        }
        if (r.param("nickname") != null) {
            if (r.param("nickname").trim().isEmpty()) {
                return fail(0, "昵称不能为空");
            }
            acc.put("nickname", r.param("nickname").trim());
        }
        if (r.param("sex") != null) {
            acc.put("sex", r.num("sex", 0));
        }
        for (String k : new String[]{"birthday", "avatar", "sign"}) {
            if (r.param(k) != null) {
                acc.put(k, r.param(k));
            }
        }
        return ok("修改成功", user(acc), null);
    }

    private static void copyThird(Req r, Map<String, Object> acc) {
        for (String k : new String[]{"we_unionid", "we_province", "we_country", "we_city"}) {
            if (r.param(k) != null) {
                acc.put(k, r.param(k));
            }
        }
    }

    /** Forgotten password: sets a new password on the account of that phone number. */
    private Map<String, Object> reRegister(Req r) {
        if (!r.has("tel") || !r.has("password")) {
            return fail(0, "请输入手机号和新密码");
        }
        Map<String, Object> acc = find("tel", r.param("tel"));
        if (acc == null) {
            return fail(0, "该手机号未注册");
        }
        acc.put("password", r.param("password"));
        return ok("密码已重置", user(acc), null);
    }

    /** Unbinds QQ (type=qq) or WeChat (type=weixin) from the signed-in account. */
    private Map<String, Object> unUserInfo(Req r) {
        Map<String, Object> acc = current(r);
        if (acc == null) {
            return fail(1003, "请先登录");
        }
        if ("qq".equals(r.param("type"))) {
            acc.remove("unionID");
        } else if ("weixin".equals(r.param("type"))) {
            for (String k : new String[]{"openid", "we_unionid", "we_province", "we_country", "we_city"}) {
                acc.remove(k);
            }
        } else {
            return fail(0, "未知的解绑类型");
        }
        return ok("解绑成功", user(acc), null);
    }

    /** Deletes the signed-in account; the phone number sent must be the account's own. */
    private Map<String, Object> cancellation(Req r) {
        Map<String, Object> acc = current(r);
        if (acc == null) {
            return fail(1003, "请先登录");
        }
        if (acc.get("tel") != null && !acc.get("tel").equals(r.param("tel"))) {
            return fail(0, "手机号与账号不一致");
        }
        list("account").remove(acc);
        return ok("注销成功", user(acc), null);
    }

    /** The signed-in account, as a one-entry list, with canUpdate for the caller's version. */
    private Map<String, Object> newMyinfo(Req r) {
        Map<String, Object> acc = current(r);
        if (acc == null) {
            return fail(1004, "请先登录");
        }
        Map<String, Object> u = user(acc);
        u.put("canUpdate", newer(r));
        return ok("", u, Collections.singletonList(u));
    }

    private Map<String, Object> insertReadSetting(Req r) {
        Map<String, Object> rec = newRecord();
        rec.put("uuid", r.uuid() == null ? "-1" : r.uuid());
        rec.put("readType", r.param("readType"));
        list("readSetting").add(rec);
        Map<String, Object> acc = current(r);
        if (acc != null) {
            acc.put("readType", r.param("readType"));
        }
        return ok("保存成功", null, null);
    }

    /** canUpdate when the held release is newer than the caller's `version`; a dialog when asked (auto=0). */
    private Map<String, Object> appUpdate(Req r) {
        boolean can = newer(r);
        Map<String, Object> data = new LinkedHashMap<>(release);
        data.put("canUpdate", can);
        data.put("showDialog", can || "0".equals(r.param("auto")));
        return ok(can ? "有新版本" : "已经是最新版本", data, null);
    }

    private boolean newer(Req r) {
        Object v = release.get("version");
        int latest = v instanceof Number ? ((Number) v).intValue() : 0;
        return latest > r.num("version", Integer.MAX_VALUE);
    }

    // ---- store ----

    List<Map<String, Object>> list(String kind) {
        return store.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    Map<String, Object> newRecord() {
        long id = nextId++;
        long now = System.currentTimeMillis();
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", id);
        rec.put("mId", String.valueOf(id));
        rec.put("createTime", now);
        rec.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        return rec;
    }

    private Map<String, Object> newAccount() {
        Map<String, Object> acc = newRecord();
        acc.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        acc.put("nickname", "");
        acc.put("avatar", "");
        acc.put("sex", 0);
        acc.put("birthday", "");
        acc.put("sign", "");
        list("account").add(acc);
        return acc;
    }

    Map<String, Object> find(String key, String value) {
        for (Map<String, Object> acc : list("account")) {
            if (value != null && value.equals(acc.get(key))) {
                return acc;
            }
        }
        return null;
    }

    Map<String, Object> current(Req r) {
        return r.uuid() == null ? null : find("uuid", r.uuid());
    }

    /** The account as the app sees it (model.UserInfo): everything but the password. */
    static Map<String, Object> user(Map<String, Object> acc) {
        Map<String, Object> u = new LinkedHashMap<>(acc);
        u.remove("password");
        return u;
    }

    // ---- envelope ----

    static Map<String, Object> ok(String msg, Object data, List<?> dataList) {
        return envelope(1, msg, data, dataList);
    }

    static Map<String, Object> fail(int typeCode, String msg) {
        return envelope(typeCode, msg, null, null);
    }

    /** One page (1-based) of the items; typeCode -1 when the page holds nothing. */
    static Map<String, Object> page(List<Map<String, Object>> items, int page, int size) {
        int from = Math.min(items.size(), Math.max(0, (page - 1) * size));
        List<Map<String, Object>> part = new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
        return envelope(part.isEmpty() ? -1 : 1, part.isEmpty() ? "没有更多了" : "", null, part);
    }

    static Map<String, Object> envelope(int typeCode, String msg, Object data, List<?> dataList) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("typeCode", typeCode);
        e.put("msg", msg);
        e.put("data", data);
        e.put("dataList", dataList == null ? new ArrayList<>() : dataList);
        // sTime + expireTime (ms) is how long the app may use its cached copy: 0 means ask again.
        e.put("sTime", System.currentTimeMillis());
        e.put("expireTime", 0);
        return e;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
