/*
 * Stand-in for the app's backend server: the API's state and endpoints. All state lives in memory,
 * seeded from the class-path resource /backend/seed.json. URLs in the data are relative
 * ("/files/...") and are made absolute with the server's own address when served.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Api {

    /** A refusal; its message goes to the client in "info". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message, null, false, false);
        }
    }

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long SMS_TTL_MS = 10 * 60 * 1000L;
    private static final String[] USER_FIELDS = {"uid", "nickname", "face", "sex", "idcard", "realname", "phone",
            "account", "in_code", "grade", "money", "play_money", "all_moeny", "tx_min_money", "tx_play_money",
            "ali_account", "ali_name"};
    private static final String[] ITEM_FIELDS = {"id", "game_ver_id", "gamename", "icon", "dis_ratio", "one_ratio",
            "gametype", "ver_name", "play_num", "downpath", "platform_id", "h5gameurl", "brief"};

    private final String host;
    private final JsonObject seed;
    private final List<JsonObject> games = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final Map<String, byte[]> faces = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private int nextUid = 1000;
    private int faceVersion;

    Api(String host) {
        this.host = host;
        try (Reader r = new InputStreamReader(Api.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("class-path resource /backend/seed.json is missing", e);
        }
        for (JsonElement g : seed.getAsJsonArray("games")) {
            games.add(g.getAsJsonObject());
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            addUser(u.getAsJsonObject());
        }
    }

    synchronized JsonElement call(String name, Map<String, String> p, Map<String, byte[]> files, String token) {
        JsonObject me = token == null ? null : users.get(tokens.get(token));
        switch (name) {
            case "sendsms": return sendsms(param(p, "phone"), param(p, "type"));
            case "login": return login(param(p, "username"), param(p, "passwd"));
            case "regphone": return regphone(param(p, "phone"), param(p, "passwd"), param(p, "vcode"));
            case "regaccount": return regaccount(param(p, "account"), param(p, "passwd"), param(p, "reply_passwd"));
            case "checklogin": return session(need(me, token), token);
            case "findpasswd": return findpasswd(param(p, "phone"), param(p, "passwd"), param(p, "vcode"));
            case "bindphone": return bindphone(need(me, token), param(p, "phone"), param(p, "vcode"));
            case "unbindphone": return unbindphone(need(me, token), param(p, "phone"), param(p, "vcode"));
            case "updatepwd": return updatepwd(need(me, token), param(p, "oldpassword"), param(p, "password"), param(p, "repassword"));
            case "nickname": return setField(need(me, token), "nickname", param(p, "nickname"), "请输入昵称", 16);
            case "sex": return setField(need(me, token), "sex", param(p, "sex"), "请选择性别", 8);
            case "face": return face(need(me, token), param(p, "base64"), files);
            case "idcard": return idcard(need(me, token), param(p, "realname"), param(p, "idcard"));
            case "bindalipay": return bindalipay(need(me, token), param(p, "ali_account"), param(p, "ali_name"));
            case "getinviter": return getinviter(param(p, "in_code"));
            case "bindinviter": return bindinviter(need(me, token), param(p, "agent_uid"));
            case "indevice": return count(game(param(p, "game_ver_id"), false), "install_num", null);
            case "down_click_num": return count(game(param(p, "game_ver_id"), true), "click_num", me);
            case "down_num": return count(game(param(p, "game_ver_id"), true), "down_num", me);
            case "newopt": return seed.getAsJsonArray("tabs").deepCopy();
            case "gamelist": return gamelist(param(p, "key"), param(p, "itemid"), p);
            case "active_ad": return activeAd();
            case "gameinfo": return gameinfo(param(p, "id"), me);
            case "getgift": return getgift(need(me, token), param(p, "id"));
            case "downqrcode": return downqrcode(param(p, "id"), me);
            case "lateplay": return lateplay(me, p);
            case "eject": return eject(me);
            case "config": return config();
            case "moneylog": return page(need(me, token).getAsJsonArray("moneylog"), p);
            case "playmoneylog": return page(need(me, token).getAsJsonArray("playmoneylog"), p);
            case "apply": return withdraw(need(me, token), "money", "tx_min_money", param(p, "money"));
            case "playapply": return withdraw(need(me, token), "play_money", "tx_play_money", param(p, "money"));
            case "giftlist": return giftlist(need(me, token), p);
            default:
                // Paths named by fire_ajax:// jumps in the seed: a reward credited once per user.
                JsonObject reward = seed.getAsJsonObject("rewards").getAsJsonObject("index/" + name);
                return reward == null ? null : reward(need(me, token), "index/" + name, reward);
        }
    }

    String lastSms(String phone, String type) {
        return lastSms.get(phone + "|" + type);
    }

    // ---- account and session ----

    private JsonElement sendsms(String phone, String type) {
        checkPhone(phone);
        JsonObject owner = byPhone(phone);
        switch (type) {
            case "reg":
                if (owner != null) throw new Fail("该手机号已注册");
                break;
            case "bind":
                if (owner != null) throw new Fail("该手机号已被绑定");
                break;
            case "update":
            case "unbind":
                if (owner == null) throw new Fail("该手机号未注册");
                break;
            default:
                throw new Fail("短信类型错误");
        }
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sms.put(phone + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone + "|" + type, code);
        // The SMS gateway stand-in: the code is printed on the server's console.
        System.out.println("[SMS] " + phone + " (" + type + "): 验证码 " + code);
        return new JsonObject();
    }

    private void checkCode(String phone, String type, String vcode) {
        if (vcode.isEmpty()) throw new Fail("请输入验证码");
        String[] sent = sms.get(phone + "|" + type);
        if (sent == null) throw new Fail("请先获取验证码");
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_TTL_MS) {
            sms.remove(phone + "|" + type);
            throw new Fail("验证码已过期，请重新获取");
        }
        if (!sent[0].equals(vcode)) throw new Fail("验证码错误");
        sms.remove(phone + "|" + type);
    }

    private JsonElement login(String username, String passwd) {
        if (username.isEmpty() || passwd.isEmpty()) throw new Fail("请输入账号和密码");
        JsonObject u = byAccount(username);
        if (u == null) u = byPhone(username);
        if (u == null || !passwd.equals(str(u, "passwd"))) throw new Fail("账号或密码错误");
        return session(u, null);
    }

    private JsonElement regphone(String phone, String passwd, String vcode) {
        checkPhone(phone);
        if (byPhone(phone) != null) throw new Fail("该手机号已注册");
        checkPasswd(passwd, passwd);
        checkCode(phone, "reg", vcode);
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("passwd", passwd);
        u.addProperty("nickname", "玩家" + phone.substring(7));
        return session(addUser(u), null);
    }

    private JsonElement regaccount(String account, String passwd, String reply) {
        if (!account.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) throw new Fail("账号需为4-20位字母开头的字母、数字或下划线");
        if (byAccount(account) != null) throw new Fail("该账号已存在");
        checkPasswd(passwd, reply);
        JsonObject u = new JsonObject();
        u.addProperty("account", account);
        u.addProperty("passwd", passwd);
        u.addProperty("nickname", account);
        return session(addUser(u), null);
    }

    /** {token, info: UserInfo as a JSON string}; a null token issues a new one. */
    private JsonElement session(JsonObject u, String token) {
        if (token == null) {
            token = randomHex(16);
            tokens.put(token, str(u, "uid"));
        }
        JsonObject info = userInfo(u);
        info.addProperty("token", token);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("info", jsonString(info));
        return d;
    }

    private JsonElement findpasswd(String phone, String passwd, String vcode) {
        checkPhone(phone);
        JsonObject u = byPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        checkPasswd(passwd, passwd);
        checkCode(phone, "update", vcode);
        u.addProperty("passwd", passwd);
        return new JsonObject();
    }

    private JsonElement bindphone(JsonObject me, String phone, String vcode) {
        checkPhone(phone);
        if (!str(me, "phone").isEmpty()) throw new Fail("您已绑定手机号");
        if (byPhone(phone) != null) throw new Fail("该手机号已被绑定");
        checkCode(phone, "bind", vcode);
        me.addProperty("phone", phone);
        return new JsonObject();
    }

    private JsonElement unbindphone(JsonObject me, String phone, String vcode) {
        checkPhone(phone);
        if (!phone.equals(str(me, "phone"))) throw new Fail("该手机号不是您绑定的手机号");
        if (str(me, "account").isEmpty()) throw new Fail("手机号注册的账号不能解绑手机号");
        checkCode(phone, "unbind", vcode);
        me.addProperty("phone", "");
        return new JsonObject();
    }

    private JsonElement updatepwd(JsonObject me, String old, String passwd, String repeat) {
        if (!old.equals(str(me, "passwd"))) throw new Fail("原密码错误");
        checkPasswd(passwd, repeat);
        me.addProperty("passwd", passwd);
        return new JsonObject();
    }

    // ---- profile ----

    private JsonElement setField(JsonObject me, String field, String value, String emptyMessage, int max) {
        if (value.isEmpty()) throw new Fail(emptyMessage);
        if (value.length() > max) throw new Fail("内容不能超过" + max + "个字");
        me.addProperty(field, value);
        return new JsonObject();
    }

    private JsonElement face(JsonObject me, String base64, Map<String, byte[]> files) {
        byte[] raw = files.containsKey("face") ? files.get("face") : files.get("file");
        if (!base64.isEmpty()) {
            String b = base64.contains("base64,") ? base64.substring(base64.indexOf("base64,") + 7) : base64;
            try {
                raw = Base64.getMimeDecoder().decode(b.replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                throw new Fail("图片格式错误");
            }
        }
        if (raw == null || raw.length == 0) throw new Fail("请选择头像");
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(raw));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) throw new Fail("图片格式错误");
        faces.put(str(me, "uid"), BackendServer.encode(img));
        me.addProperty("face", "/files/face/" + str(me, "uid") + ".png?v=" + (++faceVersion));
        JsonObject d = new JsonObject();
        d.addProperty("face", str(me, "face"));
        return d;
    }

    synchronized byte[] face(String file) {
        return faces.get(file.replaceFirst("\\.png$", ""));
    }

    private JsonElement idcard(JsonObject me, String realname, String idcard) {
        if (realname.isEmpty()) throw new Fail("请输入真实姓名");
        if (!idcard.matches("\\d{17}[\\dXx]")) throw new Fail("请输入正确的身份证号码");
        me.addProperty("realname", realname);
        me.addProperty("idcard", idcard.toUpperCase());
        return new JsonObject();
    }

    private JsonElement bindalipay(JsonObject me, String account, String name) {
        if (account.isEmpty() || name.isEmpty()) throw new Fail("请输入支付宝账号和真实姓名");
        me.addProperty("ali_account", account);
        me.addProperty("ali_name", name);
        return new JsonObject();
    }

    // ---- invites ----

    private JsonElement getinviter(String inCode) {
        JsonObject u = null;
        for (JsonObject x : users.values()) {
            if (!inCode.isEmpty() && inCode.equalsIgnoreCase(str(x, "in_code"))) u = x;
        }
        if (u == null) throw new Fail("邀请码不存在");
        JsonObject d = new JsonObject();
        d.addProperty("nickname", str(u, "nickname"));
        d.addProperty("agent_uid", str(u, "uid"));
        d.addProperty("face", str(u, "face"));
        d.addProperty("in_code", str(u, "in_code"));
        return d;
    }

    private JsonElement bindinviter(JsonObject me, String agentUid) {
        JsonObject agent = users.get(agentUid);
        if (agent == null) throw new Fail("推荐人不存在");
        if (agent == me) throw new Fail("不能绑定自己为推荐人");
        if (!str(me, "inviter").isEmpty()) throw new Fail("您已绑定推荐人");
        for (JsonObject up = agent; up != null; up = users.get(str(up, "inviter"))) {
            if (up == me) throw new Fail("不能绑定自己邀请的用户");
        }
        me.addProperty("inviter", agentUid);
        return new JsonObject();
    }

    // ---- games ----

    private JsonObject game(String id, boolean required) {
        for (JsonObject g : games) {
            if (str(g, "id").equals(id)) return g;
        }
        for (JsonObject g : games) {
            if (str(g, "game_ver_id").equals(id)) return g;
        }
        if (required) throw new Fail("游戏不存在");
        return null;
    }

    /** Counts a download event; with a user, the game goes to the front of their played list. */
    private JsonElement count(JsonObject g, String counter, JsonObject me) {
        if (g != null) {
            g.addProperty(counter, g.has(counter) ? g.get(counter).getAsInt() + 1 : 1);
            if ("down_num".equals(counter)) g.addProperty("play_num", String.valueOf(g.get("play_num").getAsInt() + 1));
            if (me != null) {
                JsonArray played = me.getAsJsonArray("played");
                played.remove(new JsonPrimitive(str(g, "id")));
                JsonArray front = new JsonArray();
                front.add(str(g, "id"));
                front.addAll(played);
                me.add("played", front);
            }
        }
        return new JsonObject();
    }

    synchronized int counter(String id, String counter) {
        JsonObject g = game(id, false);
        return g != null && g.has(counter) ? g.get(counter).getAsInt() : 0;
    }

    private JsonObject item(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : ITEM_FIELDS) o.addProperty(k, str(g, k));
        o.addProperty("tip", jsonString(g.get("tip")));
        int size = apkSize(g);
        o.addProperty("filesize", size < 1024 ? size + "B" : String.format("%.1fKB", size / 1024f));
        return o;
    }

    private JsonElement gamelist(String key, String itemid, Map<String, String> p) {
        JsonArray found = new JsonArray();
        for (JsonObject g : games) {
            boolean inTab = itemid.isEmpty() || g.getAsJsonArray("tabs").contains(new JsonPrimitive(parseInt(itemid, -1)));
            if (inTab && str(g, "gamename").toLowerCase().contains(key.toLowerCase())) found.add(item(g));
        }
        return page(found, p);
    }

    private JsonElement activeAd() {
        JsonObject ads = seed.getAsJsonObject("ads");
        JsonObject d = new JsonObject();
        d.addProperty("box_ad", jsonString(ads.get("box_ad")));
        d.addProperty("today_game", jsonString(item(game(str(ads, "today_game"), true))));
        d.addProperty("flash_ad", jsonString(ads.get("flash_ad")));
        d.addProperty("banner_ad_lr", jsonString(ads.get("banner_ad_lr")));
        return d;
    }

    private JsonElement gameinfo(String id, JsonObject me) {
        JsonObject g = game(id, true);
        JsonObject d = item(g);
        for (String k : new String[]{"banner", "video", "gametext"}) d.addProperty(k, str(g, k));
        d.addProperty("morepic", jsonString(g.get("morepic")));
        JsonArray gifts = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "gname", "gtext", "edate", "surplus", "gnum"}) o.addProperty(k, str(gift, k));
            o.addProperty("pullnum", String.valueOf(gift.get("gnum").getAsInt() - gift.get("surplus").getAsInt()));
            o.addProperty("getstatus", me != null && claim(me, str(gift, "id")) != null ? "1" : "0");
            gifts.add(o);
        }
        d.addProperty("gift", jsonString(gifts));
        d.addProperty("vipstep", jsonString(g.has("vipstep") ? g.get("vipstep") : seed.get("vipstep")));
        return d;
    }

    private JsonObject claim(JsonObject me, String giftId) {
        for (JsonElement c : me.getAsJsonArray("gifts")) {
            if (str(c.getAsJsonObject(), "gift").equals(giftId)) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonElement getgift(JsonObject me, String id) {
        for (JsonObject g : games) {
            for (JsonElement e : g.getAsJsonArray("gifts")) {
                JsonObject gift = e.getAsJsonObject();
                if (!str(gift, "id").equals(id)) continue;
                if (claim(me, id) != null) throw new Fail("您已领取过该礼包");
                if (gift.get("surplus").getAsInt() <= 0) throw new Fail("礼包已领完");
                gift.addProperty("surplus", gift.get("surplus").getAsInt() - 1);
                JsonObject c = new JsonObject();
                c.addProperty("gift", id);
                c.addProperty("game", str(g, "id"));
                c.addProperty("code", randomCode(4) + "-" + randomCode(4));
                c.addProperty("jstime", now());
                me.getAsJsonArray("gifts").add(c);
                JsonObject d = new JsonObject();
                d.addProperty("code", str(c, "code"));
                return d;
            }
        }
        throw new Fail("礼包不存在");
    }

    private JsonElement giftlist(JsonObject me, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : me.getAsJsonArray("gifts")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject g = game(str(c, "game"), true);
            for (JsonElement ge : g.getAsJsonArray("gifts")) {
                JsonObject gift = ge.getAsJsonObject();
                if (!str(gift, "id").equals(str(c, "gift"))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "gname", "gtext", "edate"}) o.addProperty(k, str(gift, k));
                for (String k : new String[]{"gamename", "icon"}) o.addProperty(k, str(g, k));
                o.addProperty("code", str(c, "code"));
                o.addProperty("jstime", str(c, "jstime"));
                list.add(o);
            }
        }
        return page(list, p);
    }

    private JsonElement downqrcode(String id, JsonObject me) {
        JsonObject g = game(id, true);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"gamename", "brief", "dis_ratio"}) d.addProperty(k, str(g, k));
        d.addProperty("url", str(g, "downpath") + (me != null ? "&in_code=" + str(me, "in_code") : ""));
        return d;
    }

    private JsonElement lateplay(JsonObject me, Map<String, String> p) {
        JsonArray list = new JsonArray();
        if (me != null) {
            for (JsonElement id : me.getAsJsonArray("played")) list.add(item(game(id.getAsString(), true)));
        }
        return page(list, p).getAsJsonArray("data");
    }

    // ---- popups and config ----

    private JsonElement eject(JsonObject me) {
        JsonObject e = seed.getAsJsonObject("eject");
        // A user who already took the popup's reward gets nothing more to show.
        if (me != null && me.getAsJsonArray("rewards").contains(e.get("reward"))) return new JsonObject();
        JsonObject next = new JsonObject();
        for (String k : new String[]{"img", "clickevent", "closeevent"}) next.addProperty(k, str(e, k));
        JsonObject d = new JsonObject();
        d.addProperty("next", jsonString(next));
        return d;
    }

    private JsonElement config() {
        JsonObject c = seed.getAsJsonObject("config");
        JsonObject d = new JsonObject();
        d.addProperty("kfqq", str(c, "kfqq"));
        d.addProperty("hotword", jsonString(c.get("hotword")));
        d.addProperty("update", jsonString(c.get("update")));
        return d;
    }

    private JsonElement reward(JsonObject me, String path, JsonObject r) {
        JsonArray taken = me.getAsJsonArray("rewards");
        if (taken.contains(new JsonPrimitive(path))) throw new Fail("您已领取过该奖励");
        credit(me, str(r, "field"), new BigDecimal(str(r, "amount")), str(r, "ext"), str(r, "icon"));
        taken.add(path);
        JsonObject d = new JsonObject();
        d.addProperty("next", str(r, "next"));
        return d;
    }

    // ---- money ----

    private JsonElement withdraw(JsonObject me, String field, String minField, String text) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的提现金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) throw new Fail("请输入正确的提现金额");
        if (str(me, "ali_account").isEmpty()) throw new Fail("请先绑定支付宝账号");
        BigDecimal min = money(me, minField);
        if (amount.compareTo(min) < 0) throw new Fail("提现金额不能低于" + min.toPlainString() + "元");
        BigDecimal balance = money(me, field);
        if (amount.compareTo(balance) > 0) throw new Fail("余额不足，当前可提现" + balance.toPlainString() + "元");
        credit(me, field, amount.negate(), "提现到支付宝", "/files/img/log_tx.png");
        JsonObject d = new JsonObject();
        d.addProperty(field, str(me, field));
        return d;
    }

    /** Adds delta to a balance and writes a log line (newest first). */
    private void credit(JsonObject me, String field, BigDecimal delta, String ext, String icon) {
        BigDecimal after = money(me, field).add(delta).setScale(2, RoundingMode.HALF_UP);
        me.addProperty(field, after.toPlainString());
        JsonObject line = new JsonObject();
        line.addProperty("icon", icon);
        line.addProperty("ext", ext);
        line.addProperty("jstime", now());
        line.addProperty("money", delta.setScale(2, RoundingMode.HALF_UP).toPlainString());
        line.addProperty("bmoney", after.toPlainString());
        String log = "money".equals(field) ? "moneylog" : "playmoneylog";
        JsonArray lines = new JsonArray();
        lines.add(line);
        lines.addAll(me.getAsJsonArray(log));
        me.add(log, lines);
    }

    private static BigDecimal money(JsonObject u, String field) {
        String v = str(u, field);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    // ---- users ----

    private JsonObject addUser(JsonObject u) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("new_user").entrySet()) {
            if (!u.has(e.getKey())) u.add(e.getKey(), e.getValue().deepCopy());
        }
        for (String k : new String[]{"moneylog", "playmoneylog", "played", "gifts", "rewards"}) {
            if (!u.has(k)) u.add(k, new JsonArray());
        }
        if (!u.has("uid")) u.addProperty("uid", String.valueOf(nextUid + 1));
        nextUid = Math.max(nextUid, parseInt(str(u, "uid"), nextUid));
        while (str(u, "in_code").isEmpty() || countInCode(str(u, "in_code")) > 0) u.addProperty("in_code", randomCode(6));
        users.put(str(u, "uid"), u);
        return u;
    }

    private int countInCode(String code) {
        int n = 0;
        for (JsonObject x : users.values()) {
            if (code.equalsIgnoreCase(str(x, "in_code"))) n++;
        }
        return n;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : USER_FIELDS) o.addProperty(k, str(u, k));
        JsonObject inviter = users.get(str(u, "inviter"));
        o.addProperty("inviter_code", inviter == null ? "" : str(inviter, "in_code"));
        o.addProperty("inviter_nickname", inviter == null ? "" : str(inviter, "nickname"));
        o.addProperty("inviter_phone", inviter == null ? "" : str(inviter, "phone"));
        o.addProperty("tx_moeny", money(u, "money").add(money(u, "play_money")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return o;
    }

    private JsonObject byAccount(String account) {
        for (JsonObject u : users.values()) {
            if (!account.isEmpty() && account.equalsIgnoreCase(str(u, "account"))) return u;
        }
        return null;
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (!phone.isEmpty() && phone.equals(str(u, "phone"))) return u;
        }
        return null;
    }

    private static JsonObject need(JsonObject me, String token) {
        if (me != null) return me;
        throw new Fail(token == null || token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
    }

    private static void checkPasswd(String passwd, String repeat) {
        if (passwd.length() < 6 || passwd.length() > 20) throw new Fail("密码长度需为6-20位");
        if (!passwd.equals(repeat)) throw new Fail("两次输入的密码不一致");
    }

    // ---- files served by BackendServer ----

    synchronized int apkSize(String path) {
        if ("/files/update.apk".equals(path)) return 128 * 1024;
        for (JsonObject g : games) {
            if (str(g, "downpath").replaceFirst("\\?.*", "").equals(path)) return apkSize(g);
        }
        return -1;
    }

    private static int apkSize(JsonObject g) {
        return g.has("apk_size") ? g.get("apk_size").getAsInt() : 64 * 1024;
    }

    synchronized String h5Page(String path) {
        for (JsonObject g : games) {
            if (path.equals(str(g, "h5gameurl").replaceFirst("\\?.*", ""))) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                        + "content=\"width=device-width\"><title>" + str(g, "gamename") + "</title></head>"
                        + "<body style=\"margin:0;padding:40px 0;background:#2e7bd6;color:#fff;text-align:center\">"
                        + "<h1>" + str(g, "gamename") + "</h1><p>" + str(g, "brief") + "</p></body></html>";
            }
        }
        return null;
    }

    // ---- helpers ----

    /** {current_page, last_page, per_page, total, data} for the page asked in "page". */
    private JsonObject page(JsonArray all, Map<String, String> p) {
        int per = seed.get("page_size").getAsInt();
        int page = Math.max(1, parseInt(param(p, "page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) data.add(all.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("current_page", page);
        d.addProperty("last_page", Math.max(1, (all.size() + per - 1) / per));
        d.addProperty("per_page", per);
        d.addProperty("total", all.size());
        d.add("data", data);
        return d;
    }

    /** Copies e with every "/files/..." string made absolute with this server's address. */
    JsonElement abs(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonPrimitive("");
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        String s = e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
        return s != null && s.startsWith("/files/") ? new JsonPrimitive(host + s) : e;
    }

    /** A nested value sent as a JSON-encoded string, for the fields the app parses a second time. */
    private String jsonString(JsonElement e) {
        return BackendServer.GSON.toJson(abs(e));
    }

    private static String param(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static String str(JsonObject o, String k) {
        JsonElement v = o.get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String randomCode(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(CODE_CHARS.charAt(rnd.nextInt(CODE_CHARS.length())));
        return b.toString();
    }

    private String randomHex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
