// Part of the replacement backend that stands in for the app's server: the in-memory state (accounts,
// passwords, login tokens and the user profiles the app reads as UserBean), seeded from data/accounts.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static final int ROLE_USER = 0;
    public static final int ROLE_GUIDER = 1;

    /** One account. profile holds the UserBean fields (dnNickName, dnSex, statuses...) by their JSON names. */
    public class User {
        public int id;
        public int accountId;
        public String tele;
        public String pasw;
        public int role;
        public String token;
        /** Set by the account screens: the pay password, and the real name and ID number under review. */
        public String payPasw;
        public String realName;
        public String idCard;
        public final JSONObject profile = new JSONObject();
        /** The user's relation to each other user, by that user's id: {userId, followStatus, chatApplyStatus, black}. */
        public final Map<Integer, JSONObject> relations = new java.util.concurrent.ConcurrentHashMap<>();

        /** The UserBean the app parses: defaults, then the profile, then the ids, role and token. */
        public JSONObject toBean() {
            JSONObject b = new JSONObject(true);
            b.put("dnNickName", "");
            b.put("dnRealName", "");
            b.put("dnPhotoUrl", "");
            b.put("dnRealHeadImg", "");
            b.put("dnBaseinfoStatus", 0);
            b.put("dnSoulinfoStatus", 0);
            b.put("dnMbtiStr", "");
            b.put("dnHeart", "");
            b.put("dnDiscount", 1.0);
            b.put("dnAmount", 0L);
            b.put("dnFreeze", 0);
            b.putAll(profile);
            b.put("dnCountAmount", countAmount.applyAsInt(this));
            b.put("dnAccountId", accountId);
            b.put("dnUserId", id);
            b.put("dnRole", role);
            b.put("dnToken", token);
            return b;
        }
    }

    /** The amount (fen) of the user's organisation that beans carry as dnCountAmount; GuiderWork sets it. */
    public volatile java.util.function.ToIntFunction<User> countAmount = u -> 0;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextId = 1000000;
    private int nextAccountId = 1;

    /** Loads accounts.json: an array of {tele, pasw, role, nickname, dn...} where every dn* key goes to the profile. */
    public static Store load(File dataDir) throws IOException {
        Store s = new Store();
        File f = new File(dataDir, "accounts.json");
        JSONArray list = JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.size(); i++) {
            JSONObject a = list.getJSONObject(i);
            User u = s.addUser(a.getString("tele"), a.getString("pasw"), a.getIntValue("role"), a.getString("nickname"));
            for (Map.Entry<String, Object> e : a.entrySet()) {
                if (e.getKey().startsWith("dn")) u.profile.put(e.getKey(), e.getValue());
            }
        }
        return s;
    }

    public synchronized User addUser(String tele, String pasw, int role, String nickName) {
        User u = new User();
        u.id = nextId++;
        u.accountId = nextAccountId++;
        u.tele = tele;
        u.pasw = pasw;
        u.role = role;
        if (nickName != null) u.profile.put("dnNickName", nickName);
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByTele(String tele) {
        for (User u : users.values()) {
            if (u.tele != null && u.tele.equals(tele)) return u;
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Hands out a fresh token; the previous one stops being valid. */
    public synchronized String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** The user whose current token this is, or null. */
    public synchronized User authenticate(int userId, String token) {
        User u = users.get(userId);
        return u != null && token != null && token.equals(u.token) ? u : null;
    }
}
