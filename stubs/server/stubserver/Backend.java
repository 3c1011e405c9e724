// Stand-in for the app's backend (Api/App, Api/User, Api/Doctor), Xiaomi MIMC's message service and
// WeChat's OAuth token service: logic over in-memory data seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

class Backend {

    private static final Gson GSON = new Gson();
    private static final String OPEN = " App/login App/doctormobilelogin App/doctorregister App/getcode App/getregcode App/getpassword ";
    private static final String[] STATUS = {"待支付", "待发药", "已完成"};
    private static final String ASSISTANT = "hrt_assistant";

    private final JsonObject db;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, JsonObject> sms = new HashMap<>();
    private final Map<String, String> mimcTokens = new HashMap<>();
    private final Map<String, Long> cursors = new HashMap<>();
    private final Map<String, JsonArray> carts = new HashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Set<String> wxCodes = new HashSet<>();
    private final Random rnd = new Random();
    private final long seedSeq;
    private long seq, cartSeq;
    private boolean stopped;

    static class Chat {
        long seq, ts;
        String id, from, to, biz;
        byte[] payload;
        boolean read;
    }

    Backend() {
        db = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"zixun", "bankaccounts", "withdrawals"}) db.add(k, new JsonArray());
        for (JsonElement e : t("chats")) {
            JsonObject c = e.getAsJsonObject();
            Chat m = addChat(s(c, "from"), s(c, "to"), s(c, "bizType"), s(c, "text").getBytes(StandardCharsets.UTF_8), null);
            m.ts -= (long) i(c, "minutes_ago") * 60000;
            m.read = c.get("read").getAsBoolean();
        }
        seedSeq = seq;
        for (JsonElement u : t("users")) sync(u.getAsJsonObject());
    }

    // ---------- helpers ----------

    private JsonArray t(String table) { return db.getAsJsonArray(table); }

    private static String s(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static int i(JsonObject o, String k) { return o != null && o.has(k) ? o.get(k).getAsInt() : 0; }

    private static double d(JsonObject o, String k) { return o != null && o.has(k) ? o.get(k).getAsDouble() : 0; }

    private static boolean eq(JsonObject o, String k, Object v) { return s(o, k).equals(String.valueOf(v)); }

    private List<JsonObject> rows(String table, String k, Object v) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t(table)) if (eq(e.getAsJsonObject(), k, v)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject row(String table, String k, Object v) {
        List<JsonObject> l = rows(table, k, v);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject mine(String table, int uid, String k, Object v) {
        for (JsonObject o : rows(table, "doctor_id", uid)) if (eq(o, k, v)) return o;
        return null;
    }

    private JsonObject add(String table, JsonObject o) {
        int id = 0;
        for (JsonElement e : t(table)) id = Math.max(id, i(e.getAsJsonObject(), "id"));
        o.addProperty("id", id + 1);
        t(table).add(o);
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src != null && src.has(k)) o.add(k, src.get(k));
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static Number num(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? (Number) (long) r : r;
    }

    private static JsonObject res(boolean ok, String msg, Object data) {
        JsonObject r = obj("result", ok, "message", msg);
        if (data != null) r.add("data", GSON.toJsonTree(data));
        return r;
    }

    private static JsonObject ok(String msg, Object data) { return res(true, msg, data); }

    private static JsonObject fail(String msg) { return res(false, msg, null); }

    private static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); }

    private String hex() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()); }

    private static JsonArray page(List<JsonObject> l, StubServer.Req q) {
        int p = Math.max(1, q.n("page"));
        JsonArray a = new JsonArray();
        for (int k = (p - 1) * 10; k < Math.min(l.size(), p * 10); k++) a.add(l.get(k));
        return a;
    }

    private boolean auth(JsonObject u) { return u.get("is_doctor_auth").getAsBoolean(); }

    private JsonObject userOut(JsonObject u, String token) {
        JsonObject o = pick(u, "userid", "nickname", "avatar", "mobile", "zhicheng", "chat_account_id", "sharecode", "is_doctor_auth", "yiliaojigou_id");
        o.add("id", u.get("userid"));
        o.addProperty("yiliaojigou", s(row("yiliaojigou", "id", i(u, "yiliaojigou_id")), "name"));
        o.addProperty("token", token);
        return o;
    }

    private JsonObject session(JsonObject u, String msg) {
        String token = hex();
        sessions.put(token, i(u, "userid"));
        return ok(msg, userOut(u, token));
    }

    private JsonObject sendCode(String kind, String mobile) {
        JsonObject c = obj("mobile", mobile, "code", String.format("%06d", rnd.nextInt(1000000)), "kind", kind,
                "time", System.currentTimeMillis(), "used", false);
        sms.put(kind + ":" + mobile, c);
        sms.put(mobile, c);
        System.out.println("[sms] " + mobile + " <- " + s(c, "code") + " (" + kind + ")");
        return ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7), "");
    }

    /** null when the code is right, else the refusal. A right code is used up. */
    private String useCode(String kind, String mobile, String code) {
        JsonObject c = sms.get(kind + ":" + mobile);
        if (c == null || !s(c, "code").equals(code)) return "验证码错误";
        if (c.get("used").getAsBoolean() || System.currentTimeMillis() - c.get("time").getAsLong() > 600000)
            return "验证码已失效，请重新获取";
        c.addProperty("used", true);
        return null;
    }

    private static String passCheck(String pass, String confirm) {
        if (pass.length() < 6) return "密码长度不能少于6位";
        return pass.equals(confirm) ? null : "两次密码不一致";
    }

    private JsonObject contact(int uid, int userId) { return mine("contacts", uid, "user_id", userId); }

    private JsonObject contactOut(JsonObject c) {
        JsonObject p = row("patients", "user_id", i(c, "user_id"));
        JsonObject o = pick(p, "user_id", "user_nickname", "avatar", "mobile", "sex", "age", "bingshi", "xiguan", "guoming");
        o.addProperty("user_chat_id", s(p, "appAccount"));
        for (String k : new String[]{"beizhuming", "huanzheleixing", "relationtime"}) o.addProperty(k, s(c, k));
        return o;
    }

    private JsonObject chufangOut(JsonObject c, String base) {
        JsonObject p = row("patients", "user_id", i(c, "user_id"));
        JsonObject o = pick(c, "id", "sn", "user_id", "status", "create_time", "order_amount", "leixing");
        o.addProperty("xingming", s(p, "user_nickname"));
        o.addProperty("xingbie", s(p, "sex"));
        o.addProperty("nianling", i(p, "age"));
        o.addProperty("order_status", STATUS[i(c, "status")]);
        o.addProperty("url", base + "/chufang/" + i(c, "id"));
        return o;
    }

    private JsonObject newChufang(int uid, JsonObject c, StubServer.Req q, double amount, String leixing) {
        JsonObject o = add("chufang", obj("doctor_id", uid, "user_id", i(c, "user_id"), "status", 0,
                "create_time", time(System.currentTimeMillis()), "order_amount", num(amount), "leixing", leixing,
                "zhenduanjieguo", q.p("zhenduanjieguo"), "yaofang_id", q.n("yaofang_id"), "jishu", q.n("jishu")));
        o.addProperty("sn", "CF" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", i(o, "id")));
        return o;
    }

    private JsonObject config(JsonObject u, boolean kaifang) {
        JsonObject fs = u.getAsJsonObject("fuwushezhi");
        boolean inst = i(u, "yiliaojigou_id") > 0;
        JsonObject o = obj("zhiliaofuwufei", fs.get("zhiliaofei"), "zhenjin", fs.get("zhenjin"), "kaifangxuzhi", s(db, "kaifangxuzhi"),
                "enable", auth(u) && inst, "error_message", !auth(u) ? s(u, "auth_error_message") : inst ? "" : "请先选择坐诊医疗机构");
        if (kaifang) o.addProperty("yaopintips", s(db, "yaopintips"));
        return o;
    }

    private String cartKey(int uid, StubServer.Req q) { return uid + "/" + q.n("user_id") + "/" + q.n("yaofang_id"); }

    private String cartCheck(int uid, StubServer.Req q) {
        if (contact(uid, q.n("user_id")) == null) return "请选择您的患者";
        return row("yaofang", "yaofang_id", q.n("yaofang_id")) == null ? "请选择药房" : null;
    }

    private JsonObject cart(JsonObject u, JsonArray cart, int jishu, int yaofangId) {
        JsonObject yf = row("yaofang", "yaofang_id", yaofangId);
        JsonArray list = new JsonArray();
        Set<String> names = new HashSet<>();
        StringBuilder chao = new StringBuilder(), taboo = new StringBuilder(), chong = new StringBuilder();
        double goods = 0;
        jishu = Math.max(1, jishu);
        for (JsonElement e : cart) {
            JsonObject r = e.getAsJsonObject(), y = row("yaopin", "id", i(r, "product_id"));
            JsonObject o = pick(y, "name", "xingzhuang", "baozhuang", "guige", "danwei", "chufang_price");
            for (String k : new String[]{"id", "product_id", "number", "jiaozhu"}) o.add(k, r.get(k));
            double sub = d(y, "chufang_price") * d(r, "number") * jishu;
            o.addProperty("subtotal", num(sub));
            goods += sub;
            list.add(o);
            names.add(s(y, "name"));
            if (d(y, "max") > 0 && d(r, "number") > d(y, "max"))
                chao.append(String.format("%s每剂%s%s，超过最大用量%s%s；", s(y, "name"), num(d(r, "number")), s(y, "danwei"), num(d(y, "max")), s(y, "danwei")));
            if (!s(y, "taboo").isEmpty()) taboo.append(s(y, "name")).append("：").append(s(y, "taboo")).append("；");
        }
        for (JsonElement e : t("conflicts")) {
            JsonArray c = e.getAsJsonArray();
            if (names.contains(c.get(0).getAsString()) && names.contains(c.get(1).getAsString()))
                chong.append(String.format("%s与%s配伍禁忌（%s）；", c.get(0).getAsString(), c.get(1).getAsString(), c.get(2).getAsString()));
        }
        JsonObject fs = u.getAsJsonObject("fuwushezhi");
        double ship = cart.size() == 0 || goods >= d(yf, "free_shipping") ? 0 : d(yf, "shipping");
        double jian = cart.size() == 0 ? 0 : d(yf, "jianyaofei") * jishu;
        double total = goods + ship + jian + d(fs, "zhiliaofei") + d(fs, "zhenjin");
        return obj("yaopinlists", list, "goods_amount", num(goods), "shipping_amount", num(ship), "zhiliaofuwufei", fs.get("zhiliaofei"),
                "zhenjin", fs.get("zhenjin"), "jianyaofei", num(jian), "discount", 0, "order_amount", num(total),
                "conflictinfo", chong.toString(), "chaolianginfo", chao.toString(), "yaopincount", cart.size(),
                "hastaboo", taboo.length() > 0, "taboodesc", taboo.toString());
    }

    private JsonObject fill(int uid, StubServer.Req q, JsonObject from, String what) {
        String err = cartCheck(uid, q);
        if (err != null) return fail(err);
        if (from == null) return fail(what + "不存在");
        JsonArray cart = new JsonArray();
        List<String> miss = new ArrayList<>();
        for (JsonElement e : from.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject(), y = null;
            for (JsonObject c : rows("yaopin", "yaofang_id", q.n("yaofang_id"))) if (eq(c, "name", s(it, "name"))) y = c;
            if (y == null) miss.add(s(it, "name"));
            else cart.add(obj("id", ++cartSeq, "product_id", i(y, "id"), "number", it.get("number"), "jiaozhu", ""));
        }
        if (cart.size() == 0) return fail("所选药房没有该" + what + "中的药品");
        carts.put(cartKey(uid, q), cart);
        return ok("已选用" + what + "「" + s(from, "name") + "」" + (miss.isEmpty() ? "" : "，药房缺少：" + String.join("、", miss)), "");
    }

    private boolean visible(JsonObject muban, int uid) { return i(muban, "doctor_id") == 0 || i(muban, "doctor_id") == uid; }

    private List<JsonObject> mubans(int uid, StubServer.Req q, boolean own) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t("muban")) {
            JsonObject m = e.getAsJsonObject();
            if ((own ? i(m, "doctor_id") == uid : visible(m, uid)) && (q.n("cate_id") == 0 || i(m, "cate_id") == q.n("cate_id")))
                l.add(pick(m, "id", "name", "desc", "cate_id"));
        }
        return l;
    }

    // ---------- chat (MIMC) ----------

    private Chat addChat(String from, String to, String biz, byte[] payload, String id) {
        Chat m = new Chat();
        m.seq = ++seq;
        m.ts = System.currentTimeMillis();
        m.id = id == null || id.isEmpty() ? hex() : id;
        m.from = from;
        m.to = to;
        m.biz = biz;
        m.payload = payload;
        chats.add(m);
        return m;
    }

    private boolean known(String account) {
        return !account.isEmpty() && (row("users", "chat_account_id", account) != null || row("patients", "appAccount", account) != null);
    }

    /** The app's Msg envelope of a chat message; raw payloads are wrapped as UserManager does. */
    private JsonObject envelope(Chat m) {
        try {
            JsonObject e = JsonParser.parseString(new String(m.payload, StandardCharsets.UTF_8)).getAsJsonObject();
            if (e.get("payload").isJsonPrimitive()) e.add("payload", GSON.toJsonTree(Base64.getDecoder().decode(e.get("payload").getAsString())));
            return e;
        } catch (RuntimeException ex) {
            return obj("msgId", m.id, "timestamp", m.ts, "payload", m.payload);
        }
    }

    private String preview(Chat m) {
        if (m.biz.equals("TEXT")) return new String(GSON.fromJson(envelope(m).get("payload"), byte[].class), StandardCharsets.UTF_8);
        return m.biz.equals("PIC_FILE") ? "[图片消息]" : "[" + m.biz + "]";
    }

    private static boolean between(Chat m, String a, String b) { return m.from.equals(a) && m.to.equals(b) || m.from.equals(b) && m.to.equals(a); }

    private int unread(String from, String to) {
        int n = 0;
        for (Chat m : chats) if (!m.read && m.to.equals(to) && (from == null || m.from.equals(from))) n++;
        return n;
    }

    /** Carries new chat messages of the doctor into consultations (and contacts); counts incoming and outgoing ones. */
    private int[] sync(JsonObject u) {
        String me = s(u, "chat_account_id");
        int uid = i(u, "userid");
        int[] n = new int[2];
        long from = u.has("synced") ? u.get("synced").getAsLong() : 0;
        for (Chat m : chats) {
            boolean in = m.to.equals(me);
            JsonObject p = row("patients", "appAccount", in ? m.from : m.to);
            if (m.seq <= from || !in && !m.from.equals(me) || p == null) continue;
            n[in ? 0 : 1]++;
            if (contact(uid, i(p, "user_id")) == null)
                t("contacts").add(obj("doctor_id", uid, "user_id", i(p, "user_id"), "beizhuming", "", "huanzheleixing", "图文咨询",
                        "relationtime", time(m.ts).substring(0, 10)));
            JsonObject z = mine("zixun", uid, "user_id", i(p, "user_id"));
            if (z == null) z = add("zixun", obj("doctor_id", uid, "user_id", i(p, "user_id")));
            z.addProperty("create_time", time(m.ts));
            z.addProperty("zixun_content", preview(m));
        }
        u.addProperty("synced", seq);
        return n;
    }

    private String mimcAccount(String token) { return mimcTokens.get(token); }

    private static JsonObject mimc(int code, String msg, Object data) { return obj("code", code, "message", msg, "data", data); }

    synchronized JsonObject mimcToken(JsonObject body, String base) {
        String acc = s(body, "appAccount");
        if (!known(acc)) return mimc(400, "unknown appAccount", null);
        mimcTokens.values().remove(acc);
        String token = hex();
        mimcTokens.put(token, acc);
        return mimc(200, "success", obj("appId", s(body, "appId"), "appAccount", acc, "token", token, "feDomainName", base + "/"));
    }

    synchronized JsonObject mimcSend(String token, JsonObject body) {
        String from = mimcAccount(token), to = s(body, "toAccount");
        if (from == null) return mimc(401, "invalid token", null);
        if (!known(to)) return mimc(404, "unknown toAccount", null);
        Chat m = addChat(from, to, s(body, "bizType"), GSON.fromJson(body.get("payload"), byte[].class), s(body, "packetId"));
        notifyAll();
        return mimc(200, "success", obj("packetId", m.id, "sequence", m.seq, "timestamp", m.ts, "code", 200, "desc", "success"));
    }

    /** Long poll: messages for the token's account after the acknowledged sequence. */
    synchronized JsonObject mimcReceive(String token, String after, int wait) throws InterruptedException {
        String acc = mimcAccount(token);
        if (acc == null) return mimc(401, "invalid token", null);
        long c = Math.max(cursors.getOrDefault(acc, seedSeq), after.isEmpty() ? 0 : Long.parseLong(after));
        cursors.put(acc, c);
        long end = System.currentTimeMillis() + Math.min(wait, 30) * 1000L;
        JsonArray a = new JsonArray();
        while (true) {
            for (Chat m : chats) if (m.to.equals(acc) && m.seq > c)
                a.add(obj("packetId", m.id, "sequence", m.seq, "timestamp", m.ts, "fromAccount", m.from, "toAccount", m.to, "bizType", m.biz, "payload", m.payload));
            long left = end - System.currentTimeMillis();
            if (a.size() > 0 || left <= 0 || stopped || !acc.equals(mimcAccount(token))) return mimc(200, "success", a);
            wait(left);
        }
    }

    /**
     * Only the code is checked, and a code never expires here; WeChat also rejects a wrong appid
     * or secret and a code left unused for five minutes.
     */
    synchronized JsonObject wxToken(String code) {
        if (code.isEmpty() || code.equals("null")) return obj("errcode", 40029, "errmsg", "invalid code");
        if (!wxCodes.add(code)) return obj("errcode", 40163, "errmsg", "code been used");
        // The openid is derived from the code, so each new code yields another openid, whereas
        // WeChat gives one user the same openid for one app across codes.
        return obj("access_token", hex(), "expires_in", 7200, "refresh_token", hex(), "openid", "oWx" + Integer.toHexString(code.hashCode()), "scope", "snsapi_userinfo");
    }

    synchronized JsonObject lastSms(String mobile) {
        JsonObject c = sms.get(mobile);
        return c == null ? fail("没有发往该手机号的验证码") : ok("", pick(c, "mobile", "code", "kind", "used"));
    }

    synchronized JsonObject version() { return db.getAsJsonObject("version"); }

    synchronized String chufangPage(int id) {
        JsonObject c = row("chufang", "id", id);
        if (c == null) return null;
        JsonObject p = row("patients", "user_id", i(c, "user_id"));
        StringBuilder h = new StringBuilder("<html><meta charset=\"utf-8\"><body><h3>处方 ").append(s(c, "sn")).append("</h3><p>患者：")
                .append(s(p, "user_nickname")).append(" ").append(s(p, "sex")).append(" ").append(i(p, "age")).append("岁</p><p>诊断：")
                .append(s(c, "zhenduanjieguo")).append("</p><p>").append(STATUS[i(c, "status")]).append(" ¥").append(s(c, "order_amount")).append("</p>");
        if (c.has("items")) for (JsonElement e : c.getAsJsonArray("items"))
            h.append("<p>").append(s(e.getAsJsonObject(), "name")).append(" ").append(s(e.getAsJsonObject(), "number")).append("g</p>");
        if (c.has("photos")) for (JsonElement e : c.getAsJsonArray("photos")) h.append("<img width=\"100%\" src=\"").append(e.getAsString()).append("\">");
        return h.append("</body></html>").toString();
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    // ---------- the app's API ----------

    synchronized JsonObject api(String ctl, String act, StubServer.Req q) {
        String path = ctl + "/" + act;
        JsonObject u = null;
        if (!OPEN.contains(" " + path + " ")) {
            Integer id = sessions.get(q.p("token"));
            u = id == null ? null : row("users", "userid", id);
            if (u == null) return fail("登录已失效，请重新登录");
        }
        int uid = i(u, "userid");
        String mobile = q.p("mobile"), err;
        JsonObject c, o;
        List<JsonObject> l;
        switch (path) {
            case "App/login":
                u = row("users", "mobile", mobile);
                if (u == null || !s(u, "user_pass").equals(q.p("user_pass"))) return fail("手机号或密码错误");
                return session(u, "登录成功");
            case "App/doctormobilelogin":
                u = row("users", "mobile", mobile);
                if (u == null) return fail("该手机号尚未注册");
                err = useCode("code", mobile, q.p("code"));
                return err != null ? fail(err) : session(u, "登录成功");
            case "App/doctorregister":
                if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (row("users", "mobile", mobile) != null) return fail("该手机号已注册");
                if (q.p("user_nickname").isEmpty()) return fail("请填写真实姓名");
                err = passCheck(q.p("user_pass"), q.p("confirm_password"));
                if (err == null) err = useCode("reg", mobile, q.p("code"));
                if (err != null) return fail(err);
                int nid = 0;
                for (JsonElement e : t("users")) nid = Math.max(nid, i(e.getAsJsonObject(), "userid"));
                u = obj("userid", ++nid, "mobile", mobile, "user_pass", q.p("user_pass"), "pay_pass", "", "nickname", q.p("user_nickname"),
                        "avatar", "", "zhicheng", "", "chat_account_id", "doctor_" + nid, "sharecode", String.format("D1%04d", nid),
                        "is_doctor_auth", false, "auth_error_message", "您的执业资料尚未认证，请先提交认证资料", "yiliaojigou_ids", new int[0],
                        "yiliaojigou_id", 0, "amount", 0, "score", 0, "pingjiacount", 0, "synced", seq);
                o = new JsonObject();
                for (String k : t("users").get(0).getAsJsonObject().getAsJsonObject("fuwushezhi").keySet()) o.addProperty(k, 0);
                u.add("fuwushezhi", o);
                t("users").add(u);
                return session(u, "注册成功");
            case "App/getcode":
                if (row("users", "mobile", mobile) == null) return fail("该手机号尚未注册");
                return sendCode("code", mobile);
            case "App/getregcode":
                if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (row("users", "mobile", mobile) != null) return fail("该手机号已注册，请直接登录");
                return sendCode("reg", mobile);
            case "App/getpassword":
                u = row("users", "mobile", mobile);
                if (u == null) return fail("该手机号尚未注册");
                err = passCheck(q.p("user_pass"), q.p("confirm_password"));
                if (err == null) err = useCode("code", mobile, q.p("code"));
                if (err != null) return fail(err);
                u.addProperty("user_pass", q.p("user_pass"));
                return ok("密码已重置，请使用新密码登录", "");
            case "App/editpassword":
                err = passCheck(q.p("user_pass"), q.p("confirm_password"));
                if (err == null) err = useCode("code", s(u, "mobile"), q.p("code"));
                if (err != null) return fail(err);
                u.addProperty("user_pass", q.p("user_pass"));
                return ok("密码修改成功", "");
            case "App/setpaypassword":
                if (!q.p("pay_pass").matches("\\d{6}")) return fail("支付密码须为6位数字");
                if (!q.p("pay_pass").equals(q.p("confirm_password"))) return fail("两次密码不一致");
                err = useCode("code", s(u, "mobile"), q.p("code"));
                if (err != null) return fail(err);
                u.addProperty("pay_pass", q.p("pay_pass"));
                return ok("支付密码设置成功", "");
            case "App/logout":
                sessions.remove(q.p("token"));
                return ok("已退出登录", "");
            case "App/getuserinfo":
                return ok("", userOut(u, q.p("token")));
            case "App/updatedevicetoken":
                if (q.p("device_token").isEmpty()) return fail("设备标识为空");
                for (String k : new String[]{"device_token", "platform", "appversioncode", "appversionname"}) u.addProperty(k, q.p(k));
                return ok("设备信息已更新", "");
            case "User/editavatar":
                if (!q.files.containsKey("file")) return fail("请选择头像图片");
                u.addProperty("avatar", q.files.get("file"));
                return ok("头像修改成功", q.files.get("file"));
            case "App/getmyaccount":
                return ok("", obj("amount", num(d(u, "amount")), "score", u.get("score")));
            case "User/ajax_get_mymessage":
                l = rows("messages", "doctor_id", uid);
                l.sort(Comparator.comparingInt((JsonObject m) -> i(m, "id")).reversed());
                return ok("", page(l.stream().map(m -> pick(m, "id", "title", "content", "create_time", "is_read")).collect(Collectors.toList()), q));
            case "App/deletemessage":
            case "App/readmessage":
                c = mine("messages", uid, "id", q.n("id"));
                if (c == null) return fail("消息不存在");
                if (act.equals("readmessage")) c.addProperty("is_read", 1);
                else t("messages").remove(c);
                return ok(act.equals("readmessage") ? "已设为已读" : "消息已删除", "");
            case "App/readallmessage":
                int n = 0;
                for (JsonObject m : rows("messages", "doctor_id", uid)) if (i(m, "is_read") == 0) {
                    m.addProperty("is_read", 1);
                    n++;
                }
                return ok(n == 0 ? "没有未读消息" : "已将" + n + "条消息设为已读", "");
            case "App/getuserunreadmessagecount":
                n = (int) rows("messages", "doctor_id", uid).stream().filter(m -> i(m, "is_read") == 0).count();
                return ok(String.valueOf(n), String.valueOf(n));
            case "Doctor/getchatcount":
                n = unread(null, s(u, "chat_account_id"));
                return ok(String.valueOf(n), String.valueOf(n));
            case "App/indexdata":
                return ok("", obj("sharetitle", s(db, "sharetitle"), "sharecontent", s(db, "sharecontent"),
                        "chufangcount", rows("chufang", "doctor_id", uid).size(), "huanchecount", rows("contacts", "doctor_id", uid).size(),
                        "pingjiacount", i(u, "pingjiacount"), "yuecount", num(d(u, "amount")), "is_doctor_auth", auth(u),
                        "auth_error_message", auth(u) ? "" : s(u, "auth_error_message"),
                        "yiguanname", i(u, "yiliaojigou_id") > 0 ? s(row("yiliaojigou", "id", i(u, "yiliaojigou_id")), "name") : "未选择坐诊机构",
                        "renzhengtag", auth(u) ? "已认证 " + s(u, "zhicheng") : "未认证"));
            case "Doctor/paifangconfig":
            case "Doctor/kaifangconfig":
                return ok("", config(u, act.equals("kaifangconfig")));
            case "Doctor/getyaofanglists":
                return ok("", t("yaofang").asList().stream().map(y -> pick(y.getAsJsonObject(), "yaofang_id", "yaofang_name")).collect(Collectors.toList()));
            case "App/jianyaofanganlists":
                return ok("", t("jianyaofangan"));
            case "Doctor/getfuwushezhi":
                return ok("", u.get("fuwushezhi"));
            case "Doctor/setfuwushezhi":
                o = new JsonObject();
                for (String k : u.getAsJsonObject("fuwushezhi").keySet()) {
                    double v = q.d(k);
                    if (Double.isNaN(v) || v < 0) return fail("服务设置参数不正确：" + k);
                    if ((k.startsWith("is_") || k.endsWith("_open") || k.equals("yikaiyaofanggoumaiyici")) && v > 1) return fail("开关参数只能为0或1：" + k);
                    o.addProperty(k, num(v));
                }
                u.add("fuwushezhi", o);
                return ok("服务设置已保存", "");
            case "Doctor/mycontacts":
                l = new ArrayList<>();
                for (JsonObject r : rows("contacts", "doctor_id", uid)) {
                    o = contactOut(r);
                    String kw = q.p("keyword");
                    if (kw.isEmpty() || s(o, "user_nickname").contains(kw) || s(o, "mobile").contains(kw) || s(o, "beizhuming").contains(kw)) l.add(o);
                }
                l.sort(Comparator.comparing((JsonObject r) -> s(r, "relationtime")).reversed());
                return ok("", page(l, q));
            case "Doctor/deletecontact":
            case "Doctor/getcontactinfo":
            case "Doctor/editbeizhuming":
                c = contact(uid, q.n("user_id"));
                if (c == null) return fail("该患者不在您的患者列表中");
                if (act.equals("getcontactinfo")) return ok("", contactOut(c));
                if (act.equals("deletecontact")) t("contacts").remove(c);
                else c.addProperty("beizhuming", q.p("beizhuming"));
                return ok(act.equals("deletecontact") ? "患者已删除" : "备注已修改", "");
            case "Doctor/gonggaolists":
            case "Doctor/zhenduanlists":
                l = rows(act.startsWith("gonggao") ? "gonggao" : "zhenduan", "doctor_id", uid);
                l.sort(Comparator.comparingInt((JsonObject m) -> i(m, "id")).reversed());
                return ok("", l.stream().map(m -> pick(m, "id", "content", "create_time")).collect(Collectors.toList()));
            case "Doctor/addgonggao":
            case "Doctor/addzhenduan":
                String table = act.equals("addgonggao") ? "gonggao" : "zhenduan", text = q.p("content");
                if (text.isEmpty()) return fail("请填写内容");
                if (text.length() > 500) return fail("内容不能超过500字");
                if (table.equals("zhenduan") && mine(table, uid, "content", text) != null) return fail("该诊断已存在");
                o = add(table, obj("doctor_id", uid, "content", text));
                if (table.equals("gonggao")) o.addProperty("create_time", time(System.currentTimeMillis()));
                return ok("添加成功", String.valueOf(i(o, "id")));
            case "Doctor/editzhenduan":
                c = mine("zhenduan", uid, "id", q.n("id"));
                if (c == null) return fail("诊断不存在");
                if (q.p("content").isEmpty()) return fail("请填写诊断结果内容");
                c.addProperty("content", q.p("content"));
                return ok("修改成功", "");
            case "Doctor/deletegonggao":
            case "Doctor/deletezhenduan":
                c = mine(act.equals("deletegonggao") ? "gonggao" : "zhenduan", uid, "id", q.n("id"));
                if (c == null) return fail("记录不存在");
                t(act.equals("deletegonggao") ? "gonggao" : "zhenduan").remove(c);
                return ok("删除成功", "");
            case "Doctor/jingfanglists":
                l = new ArrayList<>();
                for (JsonElement e : t("jingfang")) {
                    JsonObject j = e.getAsJsonObject();
                    if (s(j, "name").contains(q.p("keyword")) || s(j, "desc").contains(q.p("keyword"))) l.add(pick(j, "id", "name", "desc"));
                }
                return ok("", page(l, q));
            case "Doctor/yaofangmubancate":
                JsonArray cates = new JsonArray();
                for (JsonElement e : t("mubancate")) {
                    o = e.getAsJsonObject().deepCopy();
                    o.addProperty("number", rows("muban", "cate_id", i(o, "id")).stream().filter(m -> visible(m, uid)).count());
                    cates.add(o);
                }
                return ok("", cates);
            case "Doctor/chufangmubanlists":
            case "Doctor/mychufangmubanlists":
                return ok("", page(mubans(uid, q, act.startsWith("my")), q));
            case "Doctor/selectchufangmuban":
                c = row("muban", "id", q.n("muban_id"));
                return fill(uid, q, c != null && visible(c, uid) ? c : null, "模板");
            case "Doctor/selectjingfang":
                return fill(uid, q, row("jingfang", "id", q.n("jingfang_id")), "经方");
            case "Doctor/myzixunlists":
                sync(u);
                l = new ArrayList<>();
                List<JsonObject> msgs = rows("messages", "doctor_id", uid);
                JsonObject last = msgs.stream().max(Comparator.comparingInt(m -> i(m, "id"))).orElse(null);
                l.add(obj("user_id", 0, "user_chat_id", ASSISTANT, "user_nickname", "消息助理", "avatar", "", "age", 0, "sex", "",
                        "create_time", s(last, "create_time"), "zixun_content", last == null ? "暂无消息" : s(last, "title") + "：" + s(last, "content"),
                        "zixuncount", msgs.stream().filter(m -> i(m, "is_read") == 0).count()));
                List<JsonObject> zs = rows("zixun", "doctor_id", uid);
                zs.sort(Comparator.comparing((JsonObject z) -> s(z, "create_time")).reversed());
                for (JsonObject z : zs) {
                    JsonObject p = row("patients", "user_id", i(z, "user_id"));
                    o = pick(p, "user_id", "user_nickname", "avatar", "age", "sex");
                    o.addProperty("user_chat_id", s(p, "appAccount"));
                    o.add("create_time", z.get("create_time"));
                    o.add("zixun_content", z.get("zixun_content"));
                    o.addProperty("zixuncount", unread(s(p, "appAccount"), s(u, "chat_account_id")));
                    l.add(o);
                }
                return ok("", page(l, q));
            case "Doctor/deletezixun":
                if (q.n("user_id") == 0) return fail("消息助理不能删除");
                c = mine("zixun", uid, "user_id", q.n("user_id"));
                if (c == null) return fail("咨询记录不存在");
                t("zixun").remove(c);
                String patientAccount = s(row("patients", "user_id", q.n("user_id")), "appAccount"), doctorAccount = s(u, "chat_account_id");
                chats.removeIf(m -> between(m, patientAccount, doctorAccount));
                return ok("咨询记录已删除", "");
            case "Doctor/paifangAddorder":
                err = cartCheck(uid, q);
                if (err != null) return fail(err);
                if (!auth(u)) return fail(s(u, "auth_error_message"));
                if (q.files.isEmpty()) return fail("请上传处方照片");
                if (q.n("jishu") <= 0) return fail("请填写剂数");
                double yaojia = q.d("yaojia"), zl = q.d("zhiliaofei"), zj = q.d("zhenjin");
                if (!(yaojia >= 0 && zl >= 0 && zj >= 0)) return fail("费用填写不正确");
                o = newChufang(uid, contact(uid, q.n("user_id")), q, yaojia + zl + zj, q.p("leixing").isEmpty() ? "拍照开方" : q.p("leixing"));
                o.add("photos", GSON.toJsonTree(q.files.values()));
                return ok("拍方已提交，药房审核后通知患者支付", s(o, "sn"));
            case "Doctor/savechufang":
                err = cartCheck(uid, q);
                if (err != null) return fail(err);
                if (!auth(u)) return fail(s(u, "auth_error_message"));
                JsonArray items = carts.get(cartKey(uid, q));
                if (items == null || items.size() == 0) return fail("请添加药品");
                if (q.p("zhenduanjieguo").isEmpty()) return fail("请填写诊断结果");
                if (q.n("jishu") <= 0 || q.n("cishu") <= 0) return fail("请填写剂数和每剂次数");
                if (row("jianyaofangan", "id", q.n("jianyaofangan")) == null) return fail("请选择煎药方案");
                zl = q.d("zhiliaofei");
                zj = q.d("zhenjin");
                if (!(zl >= 0 && zj >= 0)) return fail("费用填写不正确");
                if (q.n("is_savemuban") == 1 && q.p("muban_name").isEmpty()) return fail("请填写模板名称");
                o = cart(u, items, q.n("jishu"), q.n("yaofang_id"));
                if (!s(o, "chaolianginfo").isEmpty() && q.n("is_chaoliangqianzi") != 1) return fail("处方含超量药品，须医生签字确认：" + s(o, "chaolianginfo"));
                if (!s(o, "conflictinfo").isEmpty() && q.n("is_chongtuqianzi") != 1) return fail("处方含配伍禁忌药品，须医生签字确认：" + s(o, "conflictinfo"));
                JsonArray savedItems = new JsonArray();
                for (JsonElement e : o.getAsJsonArray("yaopinlists")) savedItems.add(pick(e.getAsJsonObject(), "name", "number", "jiaozhu"));
                double total = d(o, "goods_amount") + d(o, "shipping_amount") + d(o, "jianyaofei") + zl + zj;
                c = newChufang(uid, contact(uid, q.n("user_id")), q, total, q.p("leixing").isEmpty() ? "在线开方" : q.p("leixing"));
                c.add("items", savedItems);
                for (String k : new String[]{"cishu", "packnum", "jianyaofangan", "fuyongfangfa", "fuyongfangshi", "yishengjiaozhu", "is_gouyaoqiankekan", "chaoliang_info", "chongtu_info"})
                    c.addProperty(k, q.p(k));
                if (q.n("is_savemuban") == 1)
                    add("muban", obj("cate_id", 0, "doctor_id", uid, "name", q.p("muban_name"),
                            "desc", savedItems.asList().stream().map(e -> s(e.getAsJsonObject(), "name")).collect(Collectors.joining(" ")), "items", savedItems));
                carts.remove(cartKey(uid, q));
                return ok("处方已提交，等待患者支付", s(c, "sn"));
            case "Doctor/zuozhenyuyueindex":
                o = new JsonObject();
                for (String k : new String[]{"zuozhen", "tuwen", "tel"}) {
                    l = rows("appointments", "doctor_id", uid).stream().filter(a -> eq(a, "type", k)).collect(Collectors.toList());
                    o.addProperty(k + "_today", l.stream().filter(a -> i(a, "day") == 0).count());
                    o.addProperty(k + "_all", l.size());
                }
                return ok("", o);
            case "Doctor/getyaofangkaifangyaopinlist":
                if (row("yaofang", "yaofang_id", q.n("yaofang_id")) == null) return fail("请选择药房");
                l = new ArrayList<>();
                for (JsonObject y : rows("yaopin", "yaofang_id", q.n("yaofang_id")))
                    if ((q.p("baozhuang").isEmpty() || eq(y, "baozhuang", q.p("baozhuang"))) && s(y, "name").contains(q.p("keyword")))
                        l.add(pick(y, "id", "yaofang_id", "name", "xingzhuang", "baozhuang", "guige", "danwei", "chufang_price"));
                return ok("", l);
            case "Doctor/kaifangaddcart":
                err = cartCheck(uid, q);
                if (err != null) return fail(err);
                JsonObject y = row("yaopin", "id", q.n("product_id"));
                if (y == null || !eq(y, "yaofang_id", q.n("yaofang_id"))) return fail("该药房没有此药品");
                if (q.n("number") <= 0) return fail("请填写药品用量");
                JsonArray cart = carts.computeIfAbsent(cartKey(uid, q), k -> new JsonArray());
                c = null;
                for (JsonElement e : cart) if (eq(e.getAsJsonObject(), "product_id", q.n("product_id"))) c = e.getAsJsonObject();
                if (c == null) cart.add(c = obj("id", ++cartSeq, "product_id", q.n("product_id")));
                c.addProperty("number", q.n("number"));
                c.addProperty("jiaozhu", q.p("jiaozhu"));
                return ok("已添加" + s(y, "name"), "");
            case "Doctor/kaifangcartinfo":
                err = cartCheck(uid, q);
                if (err != null) return fail(err);
                return ok("", cart(u, carts.getOrDefault(cartKey(uid, q), new JsonArray()), q.n("jishu"), q.n("yaofang_id")));
            case "Doctor/kaifangclearcartinfo":
                carts.remove(cartKey(uid, q));
                return ok("已清空处方药品", "");
            case "Doctor/kaifangclearcartitem":
                cart = carts.getOrDefault(cartKey(uid, q), new JsonArray());
                for (JsonElement e : cart) if (eq(e.getAsJsonObject(), "id", q.n("id"))) {
                    cart.remove(e);
                    return ok("已移除药品", "");
                }
                return fail("该药品不在处方中");
            case "Doctor/mychufanglists":
                l = rows("chufang", "doctor_id", uid).stream().filter(r -> i(r, "status") == q.n("status"))
                        .sorted(Comparator.comparingInt((JsonObject r) -> i(r, "id")).reversed()).map(r -> chufangOut(r, q.base)).collect(Collectors.toList());
                return ok("", page(l, q));
            case "Doctor/zensongtiwen":
            case "Doctor/yaoqingpingjia":
            case "Doctor/teltouser":
                c = contact(uid, q.n("user_id"));
                if (c == null) return fail("该患者不在您的患者列表中");
                JsonObject p = row("patients", "user_id", q.n("user_id"));
                if (act.equals("zensongtiwen")) {
                    if (q.n("number") < 1 || q.n("number") > 50) return fail("赠送次数须在1到50之间");
                    p.addProperty("tiwen", i(p, "tiwen") + q.n("number"));
                    return ok("已赠送" + q.n("number") + "次提问机会，患者现有" + i(p, "tiwen") + "次", "");
                }
                if (act.equals("yaoqingpingjia")) {
                    if (c.has("pingjia_invited")) return fail("已邀请过该患者评价");
                    c.addProperty("pingjia_invited", time(System.currentTimeMillis()));
                    return ok("已邀请" + s(p, "user_nickname") + "评价", "");
                }
                if (i(u.getAsJsonObject("fuwushezhi"), "tel_open") != 1) return fail("请先在服务设置中开启电话咨询");
                t("appointments").add(obj("doctor_id", uid, "type", "tel", "day", 0, "user_id", q.n("user_id")));
                return ok("已发起电话咨询，系统将呼叫患者" + s(p, "mobile").substring(0, 3) + "****" + s(p, "mobile").substring(7), "");
            case "Doctor/getmyyiliaojigoulists":
                l = new ArrayList<>();
                for (JsonElement e : u.getAsJsonArray("yiliaojigou_ids")) l.add(row("yiliaojigou", "id", e.getAsInt()));
                return ok("", l);
            case "Doctor/setmyyiliaojigou":
                if (!u.getAsJsonArray("yiliaojigou_ids").contains(GSON.toJsonTree(q.n("yiliaojigou_id")))) return fail("该机构不是您的坐诊机构");
                u.addProperty("yiliaojigou_id", q.n("yiliaojigou_id"));
                return ok("已切换至" + s(row("yiliaojigou", "id", q.n("yiliaojigou_id")), "name"), "");
            case "App/getchathistorylists":
            case "App/refreshuserchathistory":
            case "App/refreshsendchathistory":
                String me = s(u, "chat_account_id");
                if (!me.equals(mimcAccount(q.p("mimctoken")))) return fail("聊天服务未登录");
                if (act.startsWith("refresh")) {
                    n = sync(u)[act.equals("refreshuserchathistory") ? 0 : 1];
                    return ok(n + "条新消息", String.valueOf(n));
                }
                String other = s(row("patients", "user_id", q.n("to_user_id")), "appAccount");
                if (other.isEmpty()) return fail("患者不存在");
                JsonArray h = new JsonArray();
                for (Chat m : chats) if (between(m, me, other))
                    h.add(obj("fromAccount", m.from, "toAccount", m.to, "bizType", m.biz, "single", true, "msg", envelope(m)));
                return ok("", h);
            case "App/doctorreadmessage":
                String from = s(row("patients", "user_id", q.n("user_id")), "appAccount");
                if (from.isEmpty()) return fail("患者不存在");
                n = 0;
                for (Chat m : chats) if (!m.read && m.from.equals(from) && m.to.equals(s(u, "chat_account_id"))) {
                    m.read = true;
                    n++;
                }
                return ok("已读" + n + "条消息", "");
            case "App/getuserchatinfo":
                p = row("patients", "user_id", q.n("user_id"));
                if (p == null) return fail("患者不存在");
                o = pick(p, "user_id", "user_nickname", "avatar", "mobile", "sex", "age");
                o.add("nickname", p.get("user_nickname"));
                o.add("user_chat_id", p.get("appAccount"));
                o.add("chat_account_id", p.get("appAccount"));
                return ok("", o);
            case "App/chat_uploadfile":
                if (!q.files.containsKey("file")) return fail("请选择图片");
                return ok("上传成功", q.files.get("file"));
            case "User/getwithdrawalinfo":
                c = row("bankaccounts", "doctor_id", uid);
                l = rows("withdrawals", "doctor_id", uid);
                o = obj("amount", num(d(u, "amount")), "hasbankaccount", c != null, "desc", s(db, "withdrawdesc")
                        + (l.isEmpty() ? "" : "处理中的提现" + l.size() + "笔，共" + num(l.stream().mapToDouble(w -> d(w, "amount")).sum()) + "元。"));
                if (c != null) o.add("bankaccount", pick(c, "id", "bankname", "xingming", "openid", "mobile"));
                return ok("", o);
            case "User/addbankaccount":
                if (!mobile.equals(s(u, "mobile"))) return fail("手机号与当前账号不一致");
                if (q.p("xingming").isEmpty()) return fail("请填写真实姓名");
                if (!q.p("shenfenzheng").matches("\\d{17}[\\dXx]")) return fail("身份证号码格式不正确");
                if (q.p("openid").isEmpty()) return fail("请先完成微信授权");
                err = useCode("code", mobile, q.p("code"));
                if (err != null) return fail(err);
                t("bankaccounts").asList().removeIf(e -> eq(e.getAsJsonObject(), "doctor_id", uid));
                add("bankaccounts", obj("doctor_id", uid, "bankname", "微信零钱", "xingming", q.p("xingming"), "shenfenzheng", q.p("shenfenzheng"),
                        "openid", q.p("openid"), "mobile", mobile));
                return ok("提现账户设置成功", "");
            case "User/dosubmitwithdrawal":
                double amount = q.d("amount");
                if (!(amount > 0)) return fail("请填写正确的提现金额");
                if (mine("bankaccounts", uid, "id", q.n("account_id")) == null) return fail("请设置提现账户信息");
                if (amount > d(u, "amount") + 1e-9) return fail("提现金额超过可提现余额");
                u.addProperty("amount", num(d(u, "amount") - amount));
                add("withdrawals", obj("doctor_id", uid, "account_id", q.n("account_id"), "amount", num(amount), "create_time", time(System.currentTimeMillis())));
                return ok("提现申请已提交，预计1-3个工作日到账", "");
            case "App/get_user_xieyi":
                return ok("", s(db, "agreement"));
            default:
                return fail("接口不存在：" + path);
        }
    }
}
