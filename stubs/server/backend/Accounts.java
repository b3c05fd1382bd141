// Part of the replacement backend that stands in for the app's server: accounts. SMS codes (made here,
// kept per phone and purpose, written to the log instead of sent), registration, password reset and
// change, binding a phone, the pay password, real-name verification, the basic profile and random
// nicknames (data/nicknames.json). WeChat and QQ sign-in are refused: no WeChat or QQ server can vouch
// for a code or token here.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** validatetele goals (ReqValidateCode). */
    static final int REGISTER = 1, RESET_PASSWORD = 2, PAY_PASSWORD = 3, BIND_PHONE = 4;

    /** How long an SMS code stays valid (tests shorten it). */
    public static volatile long codeTtlMs = 5 * 60 * 1000;

    private static final Map<ReplacementServer, Accounts> INSTALLED = new ConcurrentHashMap<>();

    private static class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private final ReplacementServer server;
    private final Store store;
    private final JSONObject nicknames;
    /** goal + ":" + phone → the last code sent for that goal; lastSent: phone → the last code sent to it. */
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, String> lastSent = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private Accounts(ReplacementServer server) throws IOException {
        this.server = server;
        this.store = server.store();
        File data = new File(System.getProperty("backend.data", "stubs/server/data"), "nicknames.json");
        this.nicknames = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    public static void install(ReplacementServer server) throws IOException {
        Accounts a = new Accounts(server);
        INSTALLED.put(server, a);
        HttpApi http = server.http();
        http.register("validatetele", a::validatetele);
        http.register("quickregistdx", a::quickregistdx);
        http.register("modifypasw", a::modifypasw);
        http.register("bindtele", a::bindtele);
        http.register("modifypaypasw", a::modifypaypasw);
        http.register("getauthenticationinfo", a::getauthenticationinfo);
        http.register("subauthenticationinfo", a::subauthenticationinfo);
        http.register("subinfo", a::subinfo);
        http.register("dnamelist", a::dnamelist);
        http.register("login", d -> HttpApi.Reply.fail("无法向微信验证授权，请使用手机号登录"));
        http.register("login/qq", d -> HttpApi.Reply.fail("无法向QQ验证授权，请使用手机号登录"));
    }

    /** The last SMS code this server sent to the phone, as its owner would read it; null if none. */
    public static String lastCode(ReplacementServer server, String tele) {
        return INSTALLED.get(server).lastSent.get(tele);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isPhone(String tele) {
        return tele != null && tele.matches("1\\d{10}");
    }

    /** null when the code is the one last sent to this phone for this goal and still valid; it is then used up. */
    private String useCode(int goal, String tele, String value) {
        Code c = codes.get(goal + ":" + tele);
        if (c == null) return "请先获取验证码";
        if (System.currentTimeMillis() > c.expires) return "验证码已过期，请重新获取";
        if (!c.value.equals(value)) return "验证码错误";
        codes.remove(goal + ":" + tele, c);
        return null;
    }

    private Store.User me(JSONObject d) {
        return store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
    }

    /** The UserBean the app keeps, with the socket address it connects to next. */
    private JSONObject bean(Store.User u) {
        JSONObject bean = u.toBean();
        bean.put("dnIp", "127.0.0.1");
        bean.put("dnPort", server.getSocketPort());
        bean.put("dnTime", System.currentTimeMillis());
        return bean;
    }

    private static HttpApi.Reply expired() {
        return HttpApi.Reply.fail("登录已失效，请重新登录");
    }

    // ---------------------------------------------------------------- endpoints

    /** {tele, goal}: makes a 6-digit code for this phone and goal, keeps it and logs it in place of an SMS. */
    private HttpApi.Reply validatetele(JSONObject d) {
        String tele = d.getString("tele");
        int goal = d.getIntValue("goal");
        if (goal < REGISTER || goal > BIND_PHONE) return HttpApi.Reply.fail("验证码用途错误");
        if (!isPhone(tele)) return HttpApi.Reply.fail("请输入正确的手机号");
        Store.User owner = store.userByTele(tele);
        if (goal == REGISTER && owner != null) return HttpApi.Reply.fail("该手机号已注册");
        if ((goal == RESET_PASSWORD || goal == PAY_PASSWORD) && owner == null) return HttpApi.Reply.fail("该手机号尚未注册");
        if (goal == BIND_PHONE && owner != null) return HttpApi.Reply.fail("该手机号已被其他账号绑定");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(goal + ":" + tele, new Code(code, System.currentTimeMillis() + codeTtlMs));
        lastSent.put(tele, code);
        ReplacementServer.log("SMS to " + tele + ": 验证码 " + code + " (goal " + goal + ")");
        return HttpApi.Reply.ok(null);
    }

    /** {tele, smscode, pasw, role}: makes the account (0 user, 1 guider) and logs it in. */
    private HttpApi.Reply quickregistdx(JSONObject d) {
        String tele = d.getString("tele");
        String pasw = d.getString("pasw");
        int role = d.getIntValue("role") == Store.ROLE_GUIDER ? Store.ROLE_GUIDER : Store.ROLE_USER;
        if (!isPhone(tele)) return HttpApi.Reply.fail("请输入正确的手机号");
        if (pasw == null || pasw.length() < 6) return HttpApi.Reply.fail("密码不能少于6位");
        if (store.userByTele(tele) != null) return HttpApi.Reply.fail("该手机号已注册");
        String err = useCode(REGISTER, tele, d.getString("smscode"));
        if (err != null) return HttpApi.Reply.fail(err);
        Store.User u = store.addUser(tele, pasw, role, null);
        store.newToken(u);
        JSONObject bean = bean(u);
        bean.put("dnLoginRole", role);
        return HttpApi.Reply.ok(bean);
    }

    /** {tele, smscode, pasw}: sets a new login password; earlier sessions end. Answers the user logged in anew. */
    private HttpApi.Reply modifypasw(JSONObject d) {
        String tele = d.getString("tele");
        String pasw = d.getString("pasw");
        Store.User u = store.userByTele(tele);
        if (u == null) return HttpApi.Reply.fail("该手机号尚未注册");
        if (pasw == null || pasw.length() < 6) return HttpApi.Reply.fail("密码不能少于6位");
        String err = useCode(RESET_PASSWORD, tele, d.getString("smscode"));
        if (err != null) return HttpApi.Reply.fail(err);
        u.pasw = pasw;
        store.newToken(u);
        return HttpApi.Reply.ok(bean(u));
    }

    /** {dnTele, dnSmsCode}: binds the phone to the signed-in account. */
    private HttpApi.Reply bindtele(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        String tele = d.getString("dnTele");
        if (!isPhone(tele)) return HttpApi.Reply.fail("请输入正确的手机号");
        if (store.userByTele(tele) != null) return HttpApi.Reply.fail("该手机号已被其他账号绑定");
        String err = useCode(BIND_PHONE, tele, d.getString("dnSmsCode"));
        if (err != null) return HttpApi.Reply.fail(err);
        u.tele = tele;
        return HttpApi.Reply.ok(null);
    }

    /** {dnPayPasw, dnSmsCode, dnTele}: sets the pay password of a verified account by a code sent to its phone. */
    private HttpApi.Reply modifypaypasw(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        String pay = d.getString("dnPayPasw");
        if (u.idCard == null) return HttpApi.Reply.fail("请先完成实名认证");
        if (pay == null || !pay.matches("\\d{6}")) return HttpApi.Reply.fail("支付密码必须为6位数字");
        if (u.tele == null || !u.tele.equals(d.getString("dnTele"))) return HttpApi.Reply.fail("手机号与账号绑定的不一致");
        String err = useCode(PAY_PASSWORD, u.tele, d.getString("dnSmsCode"));
        if (err != null) return HttpApi.Reply.fail(err);
        u.payPasw = pay;
        return HttpApi.Reply.ok(null);
    }

    /** The real-name data submitted: {dnRealName, dnIdCard, dnStatus 0 under review}; nothing yet when none. */
    private HttpApi.Reply getauthenticationinfo(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        JSONObject info = new JSONObject();
        info.put("dnRealName", u.realName);
        info.put("dnIdCard", u.idCard);
        info.put("dnStatus", 0);
        return HttpApi.Reply.ok(info);
    }

    /** {dnRealName, dnIdCard}: keeps them for review, once. */
    private HttpApi.Reply subauthenticationinfo(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        String name = d.getString("dnRealName");
        String idCard = d.getString("dnIdCard");
        if (name == null || name.trim().isEmpty() || idCard == null || idCard.trim().isEmpty()) {
            return HttpApi.Reply.fail("请填写真实姓名和身份证号");
        }
        if (u.idCard != null) return HttpApi.Reply.fail("您的信息已经提交审核，不用再次提交");
        u.realName = name.trim();
        u.idCard = idCard.trim();
        return HttpApi.Reply.ok(null);
    }

    /** ReqSubinfo: stores the basic profile and marks it done; answers the updated user. */
    private HttpApi.Reply subinfo(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        String nick = d.getString("dnNickName");
        if (nick == null || nick.trim().isEmpty()) return HttpApi.Reply.fail("昵称不能为空");
        String audio = d.getString("dnHeartAudio");
        synchronized (store) {
            u.profile.put("dnNickName", nick.trim());
            for (String k : new String[]{"dnSex", "dnAge", "dnEmotion", "dnHeadImg", "dnHeadSwitch", "dnHeartSwitch"}) {
                u.profile.put(k, d.getIntValue(k));
            }
            u.profile.put("dnHeart", d.getString("dnHeart") == null ? "" : d.getString("dnHeart"));
            u.profile.put("dnHeartAudio", audio == null ? "" : audio);
            u.profile.put("dnBaseinfoStatus", 1);
        }
        return HttpApi.Reply.ok(bean(u));
    }

    /** {dnSex 1 boy, 0 girl, -1 either}: up to 10 random names from the list that no account uses. */
    private HttpApi.Reply dnamelist(JSONObject d) {
        int sex = d.getIntValue("dnSex");
        List<String> pool = new ArrayList<>();
        for (int k = 0; k <= 1; k++) {
            if (sex < 0 || sex == k) pool.addAll(nicknames.getJSONArray(String.valueOf(k)).toJavaList(String.class));
        }
        for (Store.User u : store.users()) pool.remove(u.profile.getString("dnNickName"));
        Collections.shuffle(pool, random);
        JSONObject out = new JSONObject();
        out.put("nameList", pool.subList(0, Math.min(10, pool.size())));
        return HttpApi.Reply.ok(out);
    }
}
