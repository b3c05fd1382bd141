// Part of the replacement backend that stands in for the app's server: guider verification and the guider's
// zone. Each guider has a draft (the sections saved one by one with subrealinfo) and a record: the draft as
// last submitted for review (subtoverify), the zone the guider edits (subzone) and the "daka" application.
// Nothing here approves a submission, so a submitted guider stays under review (dnSoulinfoStatus 1).
// Catalogues come from data files: schools.json (schoollist), areaelements.json (skill tags per area, to which
// guiders add their own) and serviceprices.json (the prices a guider may pick per service).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Verification {

    /** The GuiderVerifyBean fields the sections send (VerifyGuider*Bean). */
    static final List<String> SECTION_FIELDS = Arrays.asList("dnPhotoUrl", "dnRealName", "dnIDCard", "dnIDCardSide1Url",
            "dnIDCardSide2Url", "dnAptitudeType", "dnAptitudeUrl", "dnCertificateUrls", "dnSkillDetail", "dnBingPhone",
            "dnEmail", "dnWorks", "dnSingleConsultationHours", "dnTeamConsultationHours", "dnDirects", "dnExperiences",
            "dnCaseReport", "dnSchools", "dnEducations", "dnTrains", "dnSpecialtyTraining", "dnSpecialtyLanguage",
            "dnSpecialtyOther", "dnPositions", "dnBooks", "dnCommendName", "dnInvitationCode", "dnWriting");
    /** The ReqSubZone fields kept from subzone. */
    static final List<String> ZONE_FIELDS = Arrays.asList("dnRealHeadImg", "dnIntroSentence", "dnIntroAudioUrl",
            "dnIntroPointer", "dnServiceAddress", "dnPersonalIntroduction", "dnLifePhoto", "dnServiceList");
    /** dnApplyDakaStatus / ReqSubZone.dnLeaderStatus: 0 not applied, 1 applied, 2 passed, 3 refused. */
    static final int DAKA_APPLIED = 1, DAKA_PASSED = 2;

    private final Store store;
    private final JSONObject schools;
    private final JSONObject prices;
    /** area id → its skill tags ({id, dnAreaId, dnAreaElename, dnActive, dnFromUserId}). */
    private final Map<Integer, List<JSONObject>> tags = new ConcurrentHashMap<>();
    /** user id → the sections saved so far; user id → the submitted record with zone and application. */
    final Map<Integer, JSONObject> drafts = new ConcurrentHashMap<>();
    final Map<Integer, JSONObject> records = new ConcurrentHashMap<>();
    private int nextTagId = 1;
    private static final Map<ReplacementServer, Verification> INSTALLED = new ConcurrentHashMap<>();

    private Verification(ReplacementServer server) throws IOException {
        this.store = server.store();
        File dir = new File(System.getProperty("backend.data", "stubs/server/data"));
        schools = read(new File(dir, "schools.json"));
        prices = read(new File(dir, "serviceprices.json"));
        JSONObject areas = read(new File(dir, "areaelements.json"));
        for (String area : areas.keySet()) {
            for (Object name : areas.getJSONArray(area)) addTag(Integer.parseInt(area), (String) name, 0);
        }
    }

    public static void install(ReplacementServer server) throws IOException {
        Verification v = new Verification(server);
        INSTALLED.put(server, v);
        HttpApi http = server.http();
        http.register("doctordetail", v::doctordetail);
        http.register("doctortempdetail", v::doctortempdetail);
        http.register("subrealinfo", v::subrealinfo);
        http.register("subtoverify", v::subtoverify);
        http.register("schoollist", d -> HttpApi.Reply.ok(v.schools));
        http.register("areaelements", v::areaelements);
        http.register("searchareaelements", v::searchareaelements);
        http.register("addareaitems", v::addareaitems);
        http.register("servicepricelist", v::servicepricelist);
        http.register("subzone", v::subzone);
        http.register("doctor/applydaka", v::applydaka);
    }

    /** The guider's draft, record and verification status as JSON text: {"draft":{...},"record":{...},"dnSoulinfoStatus":n}. */
    public static String state(ReplacementServer server, int userId) {
        Verification v = INSTALLED.get(server);
        JSONObject out = new JSONObject();
        out.put("draft", v.draft(userId));
        out.put("record", v.record(userId));
        out.put("dnSoulinfoStatus", v.store.user(userId).profile.getIntValue("dnSoulinfoStatus"));
        return out.toJSONString();
    }

    private static JSONObject read(File f) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private synchronized JSONObject addTag(int area, String name, int userId) {
        JSONObject t = new JSONObject(true);
        t.put("id", nextTagId++);
        t.put("dnAreaId", area);
        t.put("dnAreaElename", name);
        t.put("dnActive", 1);
        t.put("dnFromUserId", userId);
        tags.computeIfAbsent(area, k -> new CopyOnWriteArrayList<>()).add(t);
        return t;
    }

    /** The signed-in guider, or null. */
    private Store.User guider(JSONObject d) {
        Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
        return u != null && u.role == Store.ROLE_GUIDER ? u : null;
    }

    private static HttpApi.Reply expired() {
        return HttpApi.Reply.fail("登录已失效，请重新登录");
    }

    private JSONObject record(int userId) {
        return records.computeIfAbsent(userId, k -> new JSONObject(true));
    }

    private JSONObject draft(int userId) {
        return drafts.computeIfAbsent(userId, k -> new JSONObject(true));
    }

    /** GuiderVerifyBean: the guider's own profile fields, then the given data. */
    private static JSONObject bean(Store.User u, JSONObject... data) {
        JSONObject b = new JSONObject(true);
        b.put("id", u.id);
        b.put("dnAccountId", u.accountId);
        for (String k : new String[]{"dnNickName", "dnSex", "dnAge", "dnEmotion", "dnHeadImg"}) {
            if (u.profile.containsKey(k)) b.put(k, u.profile.get(k));
        }
        for (JSONObject o : data) b.putAll(o);
        return b;
    }

    // ---------------------------------------------------------------- endpoints

    /** {dnDoctorId}: the guider's record, as submitted for review, with the zone. */
    private HttpApi.Reply doctordetail(JSONObject d) {
        if (store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken")) == null) return expired();
        Store.User doctor = store.user(d.getIntValue("dnDoctorId"));
        if (doctor == null || doctor.role != Store.ROLE_GUIDER) return HttpApi.Reply.fail("该心灵师不存在");
        return HttpApi.Reply.ok(bean(doctor, record(doctor.id)));
    }

    /** The signed-in guider's record with the sections saved since the last submission over it. */
    private HttpApi.Reply doctortempdetail(JSONObject d) {
        Store.User u = guider(d);
        if (u == null) return expired();
        return HttpApi.Reply.ok(bean(u, record(u.id), draft(u.id)));
    }

    /** {fieldMap}: saves one section into the draft. */
    private HttpApi.Reply subrealinfo(JSONObject d) {
        Store.User u = guider(d);
        if (u == null) return expired();
        JSONObject fields = d.getJSONObject("fieldMap");
        if (fields == null || fields.isEmpty()) return HttpApi.Reply.fail("没有要保存的信息");
        JSONObject draft = draft(u.id);
        synchronized (draft) {
            for (String k : fields.keySet()) {
                if (SECTION_FIELDS.contains(k)) draft.put(k, fields.get(k));
            }
        }
        return HttpApi.Reply.ok(null);
    }

    /** Submits the draft for review once the real-name, basic, job and commitment parts are complete. */
    private HttpApi.Reply subtoverify(JSONObject d) {
        Store.User u = guider(d);
        if (u == null) return expired();
        JSONObject draft = draft(u.id);
        synchronized (draft) {
            for (String k : new String[]{"dnPhotoUrl", "dnRealName", "dnIDCard", "dnIDCardSide1Url", "dnIDCardSide2Url",
                    "dnAptitudeUrl", "dnEmail", "dnBingPhone", "dnSingleConsultationHours", "dnTeamConsultationHours", "dnWriting"}) {
                if (draft.getString(k) == null || draft.getString(k).trim().isEmpty()) return HttpApi.Reply.fail("信息填写不完整");
            }
            JSONObject skills = draft.getJSONObject("dnSkillDetail");
            JSONArray works = draft.getJSONArray("dnWorks");
            if (draft.getIntValue("dnAptitudeType") < 1 || skills == null || skills.isEmpty() || works == null || works.isEmpty()) {
                return HttpApi.Reply.fail("信息填写不完整");
            }
            for (Object list : skills.values()) {
                if (!(list instanceof JSONArray) || ((JSONArray) list).isEmpty()) return HttpApi.Reply.fail("信息填写不完整");
            }
            JSONObject record = record(u.id);
            synchronized (record) {
                record.putAll(draft);
            }
        }
        synchronized (store) {
            u.profile.put("dnSoulinfoStatus", 1);
        }
        return HttpApi.Reply.ok(null);
    }

    /** The areas asked for: an id, or ids joined by commas (areas, else dnAreaId). */
    private static List<Integer> areas(JSONObject d) {
        String s = d.getString("areas");
        if (s == null || s.trim().isEmpty() || "0".equals(s.trim())) s = d.getString("dnAreaId");
        List<Integer> out = new ArrayList<>();
        if (s != null) {
            for (String a : s.split(",")) {
                if (a.trim().matches("\\d+")) out.add(Integer.parseInt(a.trim()));
            }
        }
        return out;
    }

    /** {areas, dnPage?, dnPageSize?}: the areas' tags, a page of them when asked. */
    private HttpApi.Reply areaelements(JSONObject d) {
        return tagList(d, null);
    }

    /** {areas|dnAreaId, dnKeyWord}: the areas' tags whose name holds the keyword. */
    private HttpApi.Reply searchareaelements(JSONObject d) {
        String key = d.getString("dnKeyWord");
        return tagList(d, key == null ? "" : key.trim());
    }

    private HttpApi.Reply tagList(JSONObject d, String keyword) {
        List<JSONObject> list = new ArrayList<>();
        for (int area : areas(d)) {
            for (JSONObject t : tags.getOrDefault(area, new ArrayList<>())) {
                if (keyword == null || t.getString("dnAreaElename").contains(keyword)) list.add(t);
            }
        }
        int size = d.getIntValue("dnPageSize");
        if (size > 0) {
            int from = Math.min(list.size(), Math.max(0, d.getIntValue("dnPage") - 1) * size);
            list = list.subList(from, Math.min(list.size(), from + size));
        }
        JSONObject out = new JSONObject();
        out.put("list", list);
        return HttpApi.Reply.ok(out);
    }

    /** {dnAreaId, dnAreaItems:[name]}: adds the guider's own tags to an area (a name it has already is reused). */
    private HttpApi.Reply addareaitems(JSONObject d) {
        Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
        if (u == null) return expired();
        int area = d.getIntValue("dnAreaId");
        if (!tags.containsKey(area)) return HttpApi.Reply.fail("该领域不存在");
        JSONArray names = d.getJSONArray("dnAreaItems");
        if (names == null || names.isEmpty()) return HttpApi.Reply.fail("标签不能为空");
        List<JSONObject> added = new ArrayList<>();
        for (Object o : names) {
            String name = o == null ? "" : o.toString().trim();
            if (name.isEmpty()) return HttpApi.Reply.fail("标签不能为空");
            if (name.length() > 10) return HttpApi.Reply.fail("标签不能超过10个字");
            JSONObject found = null;
            for (JSONObject t : tags.get(area)) {
                if (t.getString("dnAreaElename").equals(name)) found = t;
            }
            added.add(found != null ? found : addTag(area, name, u.id));
        }
        JSONObject out = new JSONObject();
        out.put("dnAreaId", area);
        out.put("dnAreaItems", added);
        return HttpApi.Reply.ok(out);
    }

    /** {dnSoulId}: the prices offered per service (qt listen, zx consult, mx face to face, wd questions). */
    private HttpApi.Reply servicepricelist(JSONObject d) {
        if (store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken")) == null) return expired();
        JSONObject out = new JSONObject();
        out.put("priceData", prices);
        return HttpApi.Reply.ok(out);
    }

    /** ReqSubZone: keeps the guider's zone; an open service must have one of the offered prices. */
    private HttpApi.Reply subzone(JSONObject d) {
        Store.User u = guider(d);
        if (u == null) return expired();
        if (d.getIntValue("dnSoulId") != u.id) return HttpApi.Reply.fail("只能修改自己的主页");
        JSONObject services = d.getJSONObject("dnServiceList");
        if (services != null) {
            for (String k : services.keySet()) {
                JSONObject s = services.getJSONObject(k);
                JSONObject offer = prices.getJSONObject(k);
                if (offer == null) return HttpApi.Reply.fail("服务类型错误");
                if (s.getIntValue("dnState") > 0 && !offer.getJSONArray("dnPriceList").contains(s.getIntValue("dnPrice"))) {
                    return HttpApi.Reply.fail("价格不在可选范围内");
                }
            }
        }
        JSONObject record = record(u.id);
        synchronized (record) {
            for (String k : ZONE_FIELDS) {
                if (d.containsKey(k)) record.put(k, d.get(k));
            }
        }
        return HttpApi.Reply.ok(null);
    }

    /** {dnDoctorType}: applies for "daka"; once applied or passed, a new application is refused. */
    private HttpApi.Reply applydaka(JSONObject d) {
        Store.User u = guider(d);
        if (u == null) return expired();
        JSONObject record = record(u.id);
        synchronized (record) {
            int status = record.getIntValue("dnApplyDakaStatus");
            if (status == DAKA_APPLIED || status == DAKA_PASSED) return HttpApi.Reply.fail("申请已提交，无需重复申请");
            record.put("dnApplyDakaStatus", DAKA_APPLIED);
        }
        return HttpApi.Reply.ok(null);
    }
}
