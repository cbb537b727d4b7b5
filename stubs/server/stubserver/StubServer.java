/*
 * Stand-in for the signage server (the real one cannot be had here). It answers the app's 15
 * ApiRequest endpoints with bodies encrypted by the app's own AESUtils, keeps screens and push
 * queues in memory, reads shops, plans, screen settings and updates from stubs/server/data.json
 * (again whenever the file changes) and serves the placeholder files in stubs/server/files/.
 * It answers unpaid: a screen's expire_time is set before its registration time and nothing
 * here moves it on (tests may set Screen.expireTime on the instance).
 * Plain-JSON extras: POST /admin/bind {check_code, shop_id}, /admin/push {device_id, title, body},
 * /admin/delete {device_id}, /admin/clean {device_id}; GET /push/fetch?id=<push_device_id>.
 * In-process: StubServer.start(port); standalone: main (port from stub.server.port, 8480).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldelia.sp.utils.AESUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    /** A registered screen, kept by device id. */
    public static class Screen {
        public long id, userId, shopId;
        /** Seconds; set before registration, so a bound screen is expired. */
        public long expireTime;
        public String deviceId, checkCode, screenName, pushDeviceId = "";
        public int clean;
        public boolean online;
        /** What the device last sent: screen size, free space, location. */
        public final JSONObject info = new JSONObject();
    }

    /** One API request as received (endpoint name and decrypted body). */
    public static class Call {
        public final String name;
        public final JSONObject body;

        Call(String name, JSONObject body) {
            this.name = name;
            this.body = body;
        }
    }

    public final int port;
    public final Map<String, Screen> screens = new ConcurrentHashMap<>();
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Updates offered besides data.json's "updates" (same fields), for tests. */
    public final List<JSONObject> updates = new CopyOnWriteArrayList<>();
    private final File dir;
    private final HttpServer http;
    private final Random random = new Random();
    private final List<String> deleted = new ArrayList<>();
    private final Map<String, List<JSONObject>> pushes = new HashMap<>();
    private final Map<String, Long> syncStarts = new HashMap<>();
    // data file state: content, mtime, plan texts and the second each plan / shop last changed
    private JSONObject data = new JSONObject();
    private long dataStamp = -1;
    private final Map<Integer, String> planText = new HashMap<>();
    private final Map<Integer, Long> planUpdate = new HashMap<>();
    private final Map<Long, String> shopText = new HashMap<>();
    private final Map<Long, Long> shopUpdate = new HashMap<>();
    private int nextScreenId = 1, nextMessageId = 1;

    public static StubServer start(int port) throws IOException {
        return start(port, new File("stubs/server"));
    }

    /** dir holds data.json and files/. */
    public static StubServer start(int port, File dir) throws IOException {
        return new StubServer(port, dir);
    }

    private StubServer(int port, File dir) throws IOException {
        this.port = port;
        this.dir = dir;
        reload();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger("stub.server.port", 8480));
        System.out.println("stub server on http://127.0.0.1:" + s.port);
    }

    /** The bodies received for one endpoint name (e.g. "Offline"), for tests. */
    public List<JSONObject> received(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (Call c : calls) {
            if (c.name.equals(name)) out.add(c.body);
        }
        return out;
    }

    // ---- admin actions (also callable in-process) ----

    /** Binds the screen showing checkCode to a shop and queues push_screen/screen_bind for it. */
    public synchronized Screen bind(String checkCode, long shopId) {
        JSONObject shop = shop(shopId);
        for (Screen s : screens.values()) {
            if (s.checkCode.equals(checkCode) && shop != null) {
                s.shopId = shopId;
                s.userId = shop.getLongValue("user_id") > 0 ? shop.getLongValue("user_id") : 1;
                push(s.deviceId, "push_screen", "screen_bind");
                return s;
            }
        }
        return null;
    }

    /** Queues a push for the screen's push device; false when the screen or its push id is unknown. */
    public synchronized boolean push(String deviceId, String title, String body) {
        Screen s = screens.get(deviceId);
        if (s == null || s.pushDeviceId.isEmpty()) return false;
        JSONObject msg = new JSONObject();
        msg.put("message_id", "m" + nextMessageId++);
        msg.put("title", title);
        JSONObject content = new JSONObject();
        content.put("body", body);
        msg.put("content", content.toJSONString());
        pushes.computeIfAbsent(s.pushDeviceId, k -> new ArrayList<>()).add(msg);
        return true;
    }

    /** Deletes a screen: its plan list answers 503 until the device registers again. */
    public synchronized boolean delete(String deviceId) {
        if (screens.remove(deviceId) == null) return false;
        deleted.add(deviceId);
        return true;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/admin/") || path.equals("/push/fetch")) {
                Object out = admin(path, text, ex.getRequestURI().getQuery());
                int status = out instanceof JSONObject ? ((JSONObject) out).getIntValue("code") : 200;
                send(ex, status, JSON.toJSONString(out), "application/json; charset=utf-8");
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            JSONObject body = JSON.parseObject(AESUtils.decryptBase642String(text));
            if (body == null) body = new JSONObject();
            calls.add(new Call(name, body));
            reload();
            JSONObject reply = api(name, body, ex.getRequestURI().getQuery());
            if (reply == null) {
                send(ex, 404, "no such endpoint", "text/plain");
            } else {
                send(ex, 200, AESUtils.encryptString2Base64(reply.toJSONString()), "text/plain; charset=utf-8");
            }
        } catch (Exception e) {
            System.out.println("[stub] " + path + " failed: " + e);
            send(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    private Object admin(String path, String text, String query) {
        JSONObject in = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        String dev = in.getString("device_id");
        switch (path) {
            case "/push/fetch": {
                String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
                List<JSONObject> list = pushes.remove(id);
                return list == null ? new JSONArray() : list;
            }
            case "/admin/bind": {
                Screen s = bind(in.getString("check_code"), in.getLongValue("shop_id"));
                System.out.println("[stub] bind " + in + (s == null ? ": no such check code or shop" : ": screen " + s.id));
                return s == null ? resp(404, "没有该验证码的屏幕或门店", null) : resp(200, "ok", screenJson(s));
            }
            case "/admin/push": {
                boolean ok = push(dev, in.getString("title"), in.getString("body"));
                System.out.println("[stub] push " + in + (ok ? "" : ": unknown screen or push id"));
                return ok ? resp(200, "ok", null) : resp(404, "屏幕未知或没有推送编号", null);
            }
            case "/admin/delete":
                return delete(dev) ? resp(200, "ok", null) : resp(404, "屏幕未知", null);
            case "/admin/clean": {
                Screen s = screens.get(dev);
                if (s != null) s.clean = 1;
                return s != null ? resp(200, "ok", null) : resp(404, "屏幕未知", null);
            }
            default:
                return resp(404, "no such admin request", null);
        }
    }

    private JSONObject api(String name, JSONObject body, String query) throws Exception {
        String dev = body.getString("device_id");
        if (dev == null && query != null && query.startsWith("d=")) dev = query.substring(2);
        Screen s = dev == null ? null : screens.get(dev);
        long now = System.currentTimeMillis();
        switch (name) {
            case "CheckScreen":
                if (dev == null || dev.isEmpty()) return resp(400, "缺少设备编号", null);
                if (s == null) s = register(dev);
                // fall through: answer the detail
            case "GetScreenDetail":
                if (s == null) return resp(404, "屏幕未注册", null);
                note(s, body);
                s.online = true;
                return resp(200, "ok", detail(s));
            case "GetScreenState":
                return s == null ? resp(404, "屏幕未注册", null) : resp(200, "ok", screenJson(s));
            case "Offline":
                if (s != null) s.online = false;
                return resp(200, "ok", null);
            case "PushInit":
                if (s != null) note(s, body);
                return resp(200, "ok", null);
            case "PlanList":
                if (deleted.contains(dev)) return resp(503, "屏幕已删除", null);
                if (s != null) note(s, body);
                return s == null ? resp(404, "屏幕未注册", null) : resp(200, "ok", plans(s.shopId));
            case "PollCheck": {
                long changed = s == null ? 0 : shopUpdate.getOrDefault(s.shopId, 0L);
                JSONObject poll = poll(s);
                poll.put("poll_flag", changed > body.getLongValue("last_update_time") ? 1 : 0);
                return resp(200, "ok", poll);
            }
            case "GetSyncPlayTime": {
                // the first start proposed for a plan of a shop is the shared one; later callers get
                // the latest cycle start not after now
                String key = body.getLongValue("shop_id") + ":" + body.getLongValue("plan_id");
                long start = syncStarts.computeIfAbsent(key, k -> body.getLongValue("start_time"));
                long cycle = body.getLongValue("plan_play_time");
                if (cycle > 0 && now > start) start += (now - start) / cycle * cycle;
                body.put("start_time", start);
                return resp(200, "ok", body);
            }
            case "SystemTime": {
                JSONObject t = new JSONObject();
                t.put("time", now);
                return resp(200, "ok", t);
            }
            case "GetResourceByUrl": {
                String url = body.getString("url");
                File f = url == null || !url.contains("/files/") ? null : file(url.substring(url.indexOf("/files/") + 7));
                if (f == null) return resp(404, "文件不存在", null);
                JSONObject r = new JSONObject();
                r.put("size", f.length());
                r.put("state", data.getJSONObject("invalid_files") != null
                        && data.getJSONObject("invalid_files").containsKey(f.getName())
                        ? data.getJSONObject("invalid_files").getIntValue(f.getName()) : 1);
                return resp(200, "ok", r);
            }
            case "CheckUpdate":
                return checkUpdate(body);
            case "ConfirmClean":
                if (s != null) s.clean = 0;
                return resp(200, "ok", null);
            case "ConfirmDownload":
            case "ConfirmPushMsg":
                return resp(200, "ok", null);
            default:
                return null;
        }
    }

    private Screen register(String dev) {
        Screen s = new Screen();
        s.id = nextScreenId++;
        s.deviceId = dev;
        do {
            s.checkCode = String.valueOf(100000 + random.nextInt(900000));
        } while (codeTaken(s.checkCode));
        s.screenName = "屏幕" + s.id;
        // unpaid: the service period ends before it starts
        s.expireTime = System.currentTimeMillis() / 1000 - 1;
        screens.put(dev, s);
        deleted.remove(dev);
        System.out.println("[stub] registered screen " + s.id + " device " + dev + " check code " + s.checkCode);
        return s;
    }

    private boolean codeTaken(String code) {
        for (Screen o : screens.values()) {
            if (code.equals(o.checkCode)) return true;
        }
        return false;
    }

    /** Keeps what the device reports about itself. */
    private void note(Screen s, JSONObject body) {
        String where = s.info.get("latitude") + ", " + s.info.get("longitude");
        for (String k : new String[]{"screen_width", "screen_height", "ext_avail_size", "latitude", "longitude"}) {
            if (body.containsKey(k)) s.info.put(k, body.get(k));
        }
        String reported = s.info.get("latitude") + ", " + s.info.get("longitude");
        if (!reported.equals(where)) System.out.println("[stub] screen " + s.id + " location " + reported);
        String push = body.getString("push_device_id");
        if (push != null && !push.isEmpty()) s.pushDeviceId = push;
    }

    private JSONObject detail(Screen s) {
        JSONObject d = new JSONObject();
        d.put("screen", screenJson(s));
        JSONObject shop = shop(s.shopId);
        if (shop != null) {
            JSONObject sh = new JSONObject();
            sh.put("id", shop.getLongValue("id"));
            sh.put("shop_name", shop.getString("shop_name"));
            d.put("shop", sh);
        }
        JSONObject poll = poll(s);
        poll.put("poll_flag", 0);
        d.put("poll", poll);
        return d;
    }

    private JSONObject screenJson(Screen s) {
        JSONObject set = settings();
        JSONObject j = new JSONObject(true);
        j.put("id", s.id);
        j.put("user_id", s.userId);
        j.put("shop_id", s.shopId);
        j.put("device_id", s.deviceId);
        j.put("check_code", s.checkCode);
        j.put("screen_name", s.screenName);
        j.put("screen_width", s.info.getIntValue("screen_width"));
        j.put("screen_height", s.info.getIntValue("screen_height"));
        j.put("rotation", set.getIntValue("rotation"));
        j.put("trans_interval", set.getIntValue("trans_interval"));
        j.put("expire_time", s.expireTime);
        j.put("ext_avail_size", s.info.getLongValue("ext_avail_size"));
        j.put("push_device_id", s.pushDeviceId);
        j.put("clean", s.clean);
        Object timer = set.get("timer");
        j.put("timer", timer == null ? "" : timer instanceof String ? timer : JSON.toJSONString(timer));
        return j;
    }

    private JSONObject poll(Screen s) {
        JSONObject p = new JSONObject();
        p.put("poll_interval", settings().getIntValue("poll_interval"));
        p.put("last_update_time", s == null ? 0 : shopUpdate.getOrDefault(s.shopId, 0L));
        return p;
    }

    /** The shop's plans in the app's PlanItem shape, the last changed first. */
    private JSONArray plans(long shopId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list("plans")) {
            if (p.getLongValue("shop_id") != shopId) continue;
            JSONObject item = new JSONObject(true);
            item.put("id", p.getIntValue("id"));
            item.put("title", p.getString("title"));
            item.put("repeat", p.getString("repeat"));
            item.put("start_time", seconds(p.get("start_time")));
            item.put("end_time", seconds(p.get("end_time")));
            item.put("update_time", planUpdate.get(p.getIntValue("id")));
            item.put("sync_play", p.getIntValue("sync_play"));
            item.put("state", 1);
            JSONArray media = JSON.parseArray(JSON.toJSONString(p.get("media_list")));
            for (int i = 0; media != null && i < media.size(); i++) {
                JSONObject m = media.getJSONObject(i);
                m.put("media_url", url(m.getString("media_url")));
                JSONObject ext = m.getJSONObject("media_ext");
                if (ext != null && ext.containsKey("thumb_img_url")) ext.put("thumb_img_url", url(ext.getString("thumb_img_url")));
            }
            item.put("media_list", media == null ? "[]" : media.toJSONString());
            out.add(item);
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("update_time"), a.getLongValue("update_time")));
        return new JSONArray(new ArrayList<>(out));
    }

    private JSONObject checkUpdate(JSONObject body) throws Exception {
        JSONObject best = null;
        List<JSONObject> offered = list("updates");
        offered.addAll(updates);
        for (JSONObject u : offered) {
            if (u.getString("channel").equals(body.getString("channel"))
                    && u.getString("package_name").equals(body.getString("package_name"))
                    && u.getIntValue("version_code") > body.getIntValue("version_code")
                    && (best == null || u.getIntValue("version_code") > best.getIntValue("version_code"))) {
                best = u;
            }
        }
        File apk = best == null ? null : file(best.getString("apk"));
        if (apk == null) return resp(404, "没有新版本", null);
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"channel", "package_name", "version_code", "version_name", "force", "title", "remark", "detail"}) {
            r.put(k, best.get(k));
        }
        byte[] bytes = Files.readAllBytes(apk.toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
        r.put("apk_md5", md5.toString());
        r.put("apk_size", bytes.length);
        r.put("apk_url", url(apk.getName()));
        return resp(200, "ok", r);
    }

    private static JSONObject resp(int code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        // an error carries no data: the app reads data as an object or, for PlanList, a list
        if (data != null || code == 200) r.put("data", data == null ? new JSONObject() : data);
        return r;
    }

    // ---- data file ----

    /** Reads data.json again when it changed; a plan or shop whose content changed gets now as update time. */
    private void reload() {
        File f = new File(dir, "data.json");
        long stamp = f.lastModified() + f.length();
        if (stamp == dataStamp) return;
        dataStamp = stamp;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[stub] data file unreadable, keeping the last one: " + e);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        Map<Long, StringBuilder> shops = new HashMap<>();
        for (JSONObject s : list("shops")) shops.put(s.getLongValue("id"), new StringBuilder());
        for (JSONObject p : list("plans")) {
            String text = p.toJSONString();
            if (!text.equals(planText.put(p.getIntValue("id"), text))) planUpdate.put(p.getIntValue("id"), now);
            shops.computeIfAbsent(p.getLongValue("shop_id"), k -> new StringBuilder()).append(text);
        }
        for (Map.Entry<Long, StringBuilder> e : shops.entrySet()) {
            if (!e.getValue().toString().equals(shopText.put(e.getKey(), e.getValue().toString()))) shopUpdate.put(e.getKey(), now);
        }
        System.out.println("[stub] data file read: " + f);
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private JSONObject shop(long id) {
        for (JSONObject s : list("shops")) {
            if (s.getLongValue("id") == id) return s;
        }
        return null;
    }

    private JSONObject settings() {
        JSONObject s = data.getJSONObject("screen");
        return s == null ? new JSONObject() : s;
    }

    /** Epoch seconds, from a number or a local "yyyy-MM-dd HH:mm". */
    private static long seconds(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null) return 0;
        return LocalDateTime.parse(v.toString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private String url(String name) {
        if (name == null || name.startsWith("http")) return name;
        return "http://127.0.0.1:" + port + "/files/" + name;
    }

    // ---- files ----

    /** The served file for a name, without an appended thumb suffix (e.g. /thumb16_9_w1280). */
    private File file(String name) {
        if (name == null) return null;
        name = name.replaceFirst("\\?.*$", "").replaceFirst("/thumb[^/]*$", "");
        File f = new File(dir, "files/" + name);
        return name.contains("/") || !f.isFile() ? null : f;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = file(name);
        if (f == null) {
            send(ex, 404, "not found", "text/plain");
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        int from = 0, to = all.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        String n = f.getName();
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream");
        byte[] part = from > to ? new byte[0] : Arrays.copyOfRange(all, from, to + 1);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, part.length == 0 ? -1 : part.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(part);
        }
    }

    private static void send(HttpExchange ex, int status, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
