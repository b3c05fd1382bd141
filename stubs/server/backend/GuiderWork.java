// Part of the replacement backend that stands in for the app's server: the guiders' work. Keeps each guider's
// schedule of open half-hours (daily/*; reservations in Orders book these), the reminder settings (set/*), the
// organisations (data/organizations.json) with their members (a member's profile carries dnOrganId), invites (socket 10500, answered with 10501) and
// the organisations' income from their members' finished orders (getamount, getamountdetail; a member's bean carries
// the organisation's amount as dnCountAmount).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class GuiderWork {

    public static final int INVITE_JOIN_ORG = 10500;
    public static final int INVITE_ACTION = 10501;
    static final int SLOTS = 48;
    /** Roles in an organisation: its creator, a manager, a member (who may not open the organisation's screen). */
    static final int CREATOR = 1, MANAGER = 2, MEMBER = 0;

    /** Slots opened on the given weekdays (Calendar's: 1 = Sunday) of every day from one on. */
    static class Repeat {
        long from;
        List<Integer> weekdays;
        List<Integer> slots;
    }

    static class Org {
        int id;
        String name, intro, logo, code;
    }

    static class Member {
        int id, orgId, userId, role;
        String realName;
    }

    private static final Map<ReplacementServer, GuiderWork> INSTANCES = new HashMap<>();

    private final ReplacementServer server;
    private final Store store;
    /** Open slots of the days a guider set one by one, by guider and day (epoch day). */
    private final Map<Integer, Map<Long, TreeSet<Integer>>> days = new HashMap<>();
    private final Map<Integer, List<Repeat>> repeats = new HashMap<>();
    private final Map<Integer, JSONObject> reminds = new HashMap<>();
    private final Map<Integer, Org> orgs = new LinkedHashMap<>();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    /** Invites not answered yet, by "orgId:userId": the role and the name they were invited with. */
    private final Map<String, Member> invites = new HashMap<>();
    private int nextMemberId = 1;
    private int nextRemindId = 1;

    private GuiderWork(ReplacementServer server, File dataDir) throws IOException {
        this.server = server;
        this.store = server.store();
        store.countAmount = u -> orgAmount(u.id);
        JSONObject open = JSON.parseObject(read(new File(dataDir, "schedule.json")));
        for (String tele : open.keySet()) {
            Store.User g = store.userByTele(tele);
            if (g == null) continue;
            Repeat r = new Repeat();
            r.weekdays = Arrays.asList(1, 2, 3, 4, 5, 6, 7);
            r.slots = open.getJSONArray(tele).toJavaList(Integer.class);
            repeats.computeIfAbsent(g.id, k -> new ArrayList<>()).add(r);
        }
        JSONArray list = JSON.parseArray(read(new File(dataDir, "organizations.json")));
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Org org = new Org();
            org.id = i + 1;
            org.name = o.getString("name");
            org.intro = o.getString("intro");
            org.logo = o.getString("logo");
            org.code = o.getString("code");
            orgs.put(org.id, org);
            JSONObject roles = o.getJSONObject("members");
            for (String tele : roles.keySet()) {
                Store.User u = store.userByTele(tele);
                if (u != null) join(org.id, u.id, roles.getIntValue(tele), u.profile.getString("dnRealName"));
            }
        }
    }

    public static void install(ReplacementServer server) throws IOException {
        GuiderWork w = new GuiderWork(server, new File(System.getProperty("backend.data", "stubs/server/data")));
        synchronized (GuiderWork.class) {
            INSTANCES.put(server, w);
        }
        HttpApi http = server.http();
        http.register("daily/monthdays", w.auth(w::monthdays));
        http.register("daily/get", w.auth(w::dayGet));
        http.register("daily/add", w.auth(w::dayAdd));
        http.register("daily/delete", w.auth(w::dayDelete));
        http.register("set/get", w.auth(w::setGet));
        http.register("set/sub", w.auth(w::setSub));
        http.register("judgeorganization", w.auth((u, d) -> HttpApi.Reply.ok(w.judge(u))));
        http.register("addorganpercode", w.auth(w::joinByCode));
        http.register("updateorganization", w.auth(w::update));
        http.register("memberpage", w.auth(w::memberpage));
        http.register("addorganpersion", w.auth(w::addPerson));
        http.register("delorganpersion", w.auth(w::delPerson));
        http.register("getamount", w.auth(w::getamount));
        http.register("getamountdetail", w.auth(w::getamountdetail));
        server.sockets().register(INVITE_ACTION, (c, d) -> w.answer(c.userId, d));
    }

    static synchronized GuiderWork of(ReplacementServer server) {
        return INSTANCES.get(server);
    }

    /** One lock with Orders: a booking and a change of the schedule never cross. */
    private Object lock() {
        return Orders.of(server);
    }

    private HttpApi.Handler auth(Orders.UserHandler h) {
        return d -> {
            Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
            if (u == null) return HttpApi.Reply.fail("登录已失效，请重新登录");
            synchronized (lock()) {
                return h.handle(u, d);
            }
        };
    }

    // ------------------------------------------------------------------ schedule

    private static long day(String date) {
        return LocalDate.parse(date).toEpochDay();
    }

    private static long startMs(long day) {
        return LocalDate.ofEpochDay(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static int weekday(long day) {
        return LocalDate.ofEpochDay(day).getDayOfWeek().getValue() % 7 + 1;
    }

    /** The open slots of the guider on the day starting at dayStart (Orders books these). */
    List<Integer> open(int guider, long dayStart) {
        return new ArrayList<>(slots(guider, Instant.ofEpochMilli(dayStart).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay()));
    }

    private TreeSet<Integer> slots(int guider, long day) {
        TreeSet<Integer> set = days.getOrDefault(guider, new HashMap<>()).get(day);
        if (set != null) return set;
        set = new TreeSet<>();
        for (Repeat r : repeats.getOrDefault(guider, new ArrayList<>())) {
            if (r.from <= day && r.weekdays.contains(weekday(day))) set.addAll(r.slots);
        }
        return set;
    }

    /** The day's own set of slots, made from the repeats the first time it is changed. */
    private TreeSet<Integer> own(int guider, long day) {
        return days.computeIfAbsent(guider, k -> new HashMap<>()).computeIfAbsent(day, k -> new TreeSet<>(slots(guider, day)));
    }

    /** The guider whose schedule the request names (dnSoulId, the caller by default), if the caller may see it. */
    private Store.User soul(Store.User u, JSONObject d) {
        int id = d.getIntValue("dnSoulId") > 0 ? d.getIntValue("dnSoulId") : u.id;
        return id == u.id || manages(u.id, id) ? store.user(id) : null;
    }

    /** ScheduleBeans of the day: open slots (dnStatus 1) and booked ones (2, with the order). */
    private JSONArray periods(int guider, long day) {
        JSONArray list = new JSONArray();
        TreeSet<Integer> open = slots(guider, day);
        for (int slot = 0; slot < SLOTS; slot++) {
            Orders.Order o = Orders.of(server).holder(guider, startMs(day) + slot * Orders.HALF_HOUR);
            if (o == null && !open.contains(slot)) continue;
            JSONObject p = new JSONObject(true);
            p.put("id", (int) (day * SLOTS + slot));
            p.put("dnTimeIndex", slot);
            p.put("dnStatus", o == null ? 1 : 2);
            if (o != null) {
                p.put("dnOrderId", o.id);
                p.put("dnOrderUserId", o.userId);
                p.put("dnNickname", store.user(o.userId).profile.getString("dnNickName"));
                p.put("dnServiceType", o.serviceType);
            }
            list.add(p);
        }
        return list;
    }

    private HttpApi.Reply monthdays(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权查看该日程");
        LocalDate first = LocalDate.parse(d.getString("dnMonth") + "-01");
        JSONArray list = new JSONArray();
        for (LocalDate at = first; at.getMonth() == first.getMonth(); at = at.plusDays(1)) {
            list.add(new JSONObject(true).fluentPut("dnDate", at.toString()).fluentPut("dnHas", !periods(g.id, at.toEpochDay()).isEmpty()));
        }
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnMonthDays", list));
    }

    private HttpApi.Reply dayGet(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权查看该日程");
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnPeriods", periods(g.id, day(d.getString("dnDate")))));
    }

    /** Opens the slots on the day and, on the weekdays given, on every later one. */
    private HttpApi.Reply dayAdd(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权修改该日程");
        long day = day(d.getString("dnDate"));
        List<Integer> add = d.getJSONArray("dnPeriods").toJavaList(Integer.class);
        List<Integer> weekdays = d.getJSONArray("dnAutoSetupWeekdayList").toJavaList(Integer.class);
        if (day < LocalDate.now().toEpochDay()) return HttpApi.Reply.fail("已过去时间无法添加时间段");
        if (add.isEmpty()) return HttpApi.Reply.fail("请选择要开放的时间段");
        for (int slot : add) if (slot < 0 || slot >= SLOTS) return HttpApi.Reply.fail("时间段有误");
        own(g.id, day).addAll(add);
        if (weekdays.isEmpty()) return HttpApi.Reply.ok(null);
        Repeat r = new Repeat();
        r.from = day + 1;
        r.weekdays = weekdays;
        r.slots = add;
        repeats.computeIfAbsent(g.id, k -> new ArrayList<>()).add(r);
        for (Map.Entry<Long, TreeSet<Integer>> e : days.get(g.id).entrySet()) {
            if (e.getKey() > day && weekdays.contains(weekday(e.getKey()))) e.getValue().addAll(add);
        }
        return HttpApi.Reply.ok(null);
    }

    /** Closes open slots by id (day * 48 + slot); a booked one stays. */
    private HttpApi.Reply dayDelete(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权修改该日程");
        List<Integer> ids = d.getJSONArray("dnPeriodIdList").toJavaList(Integer.class);
        for (int id : ids) {
            if (Orders.of(server).holder(g.id, startMs(id / SLOTS) + id % SLOTS * Orders.HALF_HOUR) != null) {
                return HttpApi.Reply.fail("已被预约的时间段不能删除");
            }
        }
        for (int id : ids) own(g.id, id / SLOTS).remove(id % SLOTS);
        return HttpApi.Reply.ok(null);
    }

    // ------------------------------------------------------------------ reminder settings

    private HttpApi.Reply setGet(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权查看该设置");
        return HttpApi.Reply.ok(reminds.getOrDefault(g.id, new JSONObject().fluentPut("dnUid", g.id)));
    }

    private HttpApi.Reply setSub(Store.User u, JSONObject d) {
        Store.User g = soul(u, d);
        if (g == null) return HttpApi.Reply.fail("无权修改该设置");
        if (minutes(d.getString("dnBg")) >= minutes(d.getString("dnEd"))) return HttpApi.Reply.fail("开始时间应小于结束时间");
        JSONObject s = new JSONObject(true);
        s.put("id", reminds.containsKey(g.id) ? reminds.get(g.id).getIntValue("id") : nextRemindId++);
        s.put("dnUid", g.id);
        for (String k : new String[]{"dnRoSw", "dnRiSw", "dnMaSw"}) s.put(k, d.getIntValue(k) == 1 ? 1 : 0);
        s.put("dnBg", d.getString("dnBg"));
        s.put("dnEd", d.getString("dnEd"));
        s.put("dnWkStr", d.getString("dnWkStr"));
        s.put("dnCtTime", System.currentTimeMillis());
        reminds.put(g.id, s);
        return HttpApi.Reply.ok(null);
    }

    private static int minutes(String hhmm) {
        String[] t = hhmm == null ? new String[]{"-1", "0"} : hhmm.split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    // ------------------------------------------------------------------ organisations

    /** Creator 1, manager 2, member 3: the lower, the more a role may do. */
    private static int rank(int role) {
        return role == MEMBER ? 3 : role;
    }

    private Member join(int orgId, int userId, int role, String realName) {
        Member m = new Member();
        m.id = nextMemberId++;
        m.orgId = orgId;
        m.userId = userId;
        m.role = role;
        m.realName = realName;
        members.put(m.id, m);
        store.user(userId).profile.put("dnOrganId", orgId);
        return m;
    }

    /** All that the members of the user's organisation have earned, in fen (withdrawable); 0 outside one. */
    private int orgAmount(int userId) {
        synchronized (lock()) {
            Member me = membership(userId);
            int sum = 0;
            for (Member m : members.values()) {
                if (me == null || m.orgId != me.orgId) continue;
                for (Orders.Order o : earnings(m.userId, null, null)) sum += o.paid;
            }
            return sum;
        }
    }

    private Member membership(int userId) {
        for (Member m : members.values()) if (m.userId == userId) return m;
        return null;
    }

    /** Whether the manager is the creator or a manager of the organisation the other belongs to. */
    boolean manages(int manager, int other) {
        Member a = membership(manager), b = membership(other);
        return a != null && b != null && a.orgId == b.orgId && rank(a.role) <= MANAGER;
    }

    private JSONObject orgBean(Org o) {
        JSONObject b = new JSONObject(true);
        b.put("id", o.id);
        b.put("dnName", o.name);
        b.put("dnIntroduce", o.intro);
        b.put("dnLogo", o.logo);
        b.put("dnOrgCode", o.code);
        return b;
    }

    private JSONObject memberBean(Member m) {
        JSONObject p = store.user(m.userId).profile;
        JSONObject b = new JSONObject(true);
        b.put("id", m.id);
        b.put("dnUserId", m.userId);
        b.put("dnRole", m.role);
        b.put("dnOrganId", m.orgId);
        b.put("dnRealName", m.realName);
        b.put("dnRealHeadImg", p.getString("dnRealHeadImg"));
        b.put("dnSkill", p.getString("dnSkill"));
        b.put("dnDoctorType", p.getIntValue("dnDoctorType"));
        return b;
    }

    /** Members (role 0) of the organisation, a page of them. */
    private List<JSONObject> memberPage(int orgId, int page, int size) {
        List<JSONObject> all = new ArrayList<>();
        for (Member m : members.values()) if (m.orgId == orgId && m.role == MEMBER) all.add(memberBean(m));
        int from = Math.max(0, page - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    /** RespJudgeOrganization of the caller: dnOrgDocInfo.id 0 when in no organisation. */
    private JSONObject judge(Store.User u) {
        Member me = membership(u.id);
        JSONObject r = new JSONObject(true);
        if (me == null) {
            r.put("dnOrgDocInfo", new JSONObject().fluentPut("id", 0));
            r.put("status", 0);
            return r;
        }
        Org o = orgs.get(me.orgId);
        r.put("dnOrgDocInfo", orgBean(o).fluentPut("dnUserId", u.id).fluentPut("dnRole", me.role));
        r.put("dnOrganization", orgBean(o));
        JSONArray managers = new JSONArray();
        int count = 0;
        for (Member m : members.values()) {
            if (m.orgId == o.id && rank(m.role) <= MANAGER) managers.add(memberBean(m));
            if (m.orgId == o.id && m.role == MEMBER) count++;
        }
        r.put("dnDoclist", managers);
        r.put("dnUselist", memberPage(o.id, 1, 12));
        r.put("dnMemberCount", count);
        r.put("status", 1);
        return r;
    }

    /** status 1 joined as a member, 2 no such code, 3 already in it, 5 in another organisation. */
    private HttpApi.Reply joinByCode(Store.User u, JSONObject d) {
        String code = d.getString("dnOrgCode") == null ? "" : d.getString("dnOrgCode").trim();
        Org org = null;
        for (Org o : orgs.values()) if (o.code.equalsIgnoreCase(code)) org = o;
        Member me = membership(u.id);
        int status = org == null ? 2 : me != null ? (me.orgId == org.id ? 3 : 5) : 1;
        if (status == 1) join(org.id, u.id, MEMBER, u.profile.getString("dnRealName"));
        return HttpApi.Reply.ok(judge(u).fluentPut("status", status));
    }

    private HttpApi.Reply update(Store.User u, JSONObject d) {
        Member me = membership(u.id);
        if (me == null || me.orgId != d.getIntValue("id") || rank(me.role) > MANAGER) return HttpApi.Reply.fail("没有权限修改机构");
        String name = d.getString("dnName");
        if (name == null || name.trim().isEmpty()) return HttpApi.Reply.fail("机构名称不能为空");
        Org o = orgs.get(me.orgId);
        o.name = name;
        o.intro = d.getString("dnIntroduce");
        o.logo = d.getString("dnLogo");
        return HttpApi.Reply.ok(judge(u));
    }

    private HttpApi.Reply memberpage(Store.User u, JSONObject d) {
        Member me = membership(u.id);
        if (me == null) return HttpApi.Reply.fail("您不在机构中");
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 12;
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnUselist", memberPage(me.orgId, d.getIntValue("dnPage"), size)));
    }

    /**
     * The creator adds a manager (dnRole 1), the creator or a manager a member (0), by phone: a member of
     * the organisation becomes a manager (status 1); 2 no such guider, 3 already in it, 5 in another
     * organisation; otherwise an invite goes out (4) over 10500, or as a chat message (mtp 60) to read later.
     */
    private HttpApi.Reply addPerson(Store.User u, JSONObject d) {
        Member me = membership(u.id);
        int role = d.getIntValue("dnRole") == 1 ? MANAGER : MEMBER;
        if (me == null || me.orgId != d.getIntValue("dnOrgId") || rank(me.role) >= rank(role)) return HttpApi.Reply.fail("没有权限添加");
        Store.User g = store.userByTele(d.getString("dnBingPhone") == null ? "" : d.getString("dnBingPhone").trim());
        Member m = g == null ? null : membership(g.id);
        int status;
        if (g == null || g.role != Store.ROLE_GUIDER) {
            status = 2;
        } else if (m != null && m.orgId != me.orgId) {
            status = 5;
        } else if (m != null && m.role == MEMBER && role == MANAGER) {
            m.role = MANAGER;
            status = 1;
        } else if (m != null) {
            status = 3;
        } else {
            Org o = orgs.get(me.orgId);
            Member invite = new Member();
            invite.orgId = o.id;
            invite.role = role;
            invite.realName = d.getString("dnRealName");
            invites.put(o.id + ":" + g.id, invite);
            String from = u.profile.getString("dnRealName") != null ? u.profile.getString("dnRealName") : u.profile.getString("dnNickName");
            JSONObject push = new JSONObject(true).fluentPut("dnRealName", from).fluentPut("dnOrgId", o.id).fluentPut("dnOrgName", o.name);
            if (!server.push(g.id, INVITE_JOIN_ORG, push)) {
                JSONObject msg = new JSONObject(true);
                msg.put("mtp", 60);
                msg.put("from", u.id);
                msg.put("to", g.id);
                msg.put("sendTime", System.currentTimeMillis());
                msg.put("content", o.name + "," + from + "," + o.id);
                msg.put("userinfo", Session.publicBean(u));
                Session.keepForLater(g.id, msg);
            }
            status = 4;
        }
        return HttpApi.Reply.ok(judge(u).fluentPut("status", status));
    }

    /** 10501: the invited guider agrees (dnAgree 1) and joins, or declines; the invite is used up either way. */
    void answer(int userId, JSONObject d) {
        synchronized (lock()) {
            Member invite = invites.remove(d.getIntValue("dnOrgId") + ":" + userId);
            if (invite != null && d.getIntValue("dnAgree") == 1 && membership(userId) == null) {
                join(invite.orgId, userId, invite.role, invite.realName);
            }
        }
    }

    /** Removes members by membership id ("12,34"): the creator anyone but himself, a manager only members. */
    private HttpApi.Reply delPerson(Store.User u, JSONObject d) {
        Member me = membership(u.id);
        if (me == null || rank(me.role) > MANAGER) return HttpApi.Reply.fail("没有权限删除");
        String ids = d.getString("dnOUId") == null ? "" : d.getString("dnOUId");
        List<Member> gone = new ArrayList<>();
        for (String id : ids.split(",")) {
            Member m = id.trim().isEmpty() ? null : members.get(Integer.parseInt(id.trim()));
            if (m == null || m.orgId != me.orgId || rank(m.role) <= rank(me.role)) return HttpApi.Reply.fail("没有权限删除");
            gone.add(m);
        }
        for (Member m : gone) {
            members.remove(m.id);
            store.user(m.userId).profile.remove("dnOrganId");
        }
        return HttpApi.Reply.ok(null);
    }

    // ------------------------------------------------------------------ income

    /** What the guider's finished orders (5, 6) brought in, those ended within the dates ("yyyy-MM-dd", inclusive). */
    private List<Orders.Order> earnings(int guider, String begin, String end) {
        List<Orders.Order> list = new ArrayList<>();
        for (Orders.Order o : Orders.of(server).orders()) {
            if (o.doctorId != guider || (o.status != 5 && o.status != 6) || o.paid <= 0) continue;
            long day = Instant.ofEpochMilli(o.end).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
            if (begin != null && !begin.isEmpty() && day < day(begin)) continue;
            if (end != null && !end.isEmpty() && day > day(end)) continue;
            list.add(0, o);
        }
        return list;
    }

    /** The organisation's income: in the dates, in all (withdrawable), and by member, paged. */
    private HttpApi.Reply getamount(Store.User u, JSONObject d) {
        Member me = membership(u.id);
        if (me == null || me.orgId != d.getIntValue("dnOrgId") || rank(me.role) > MANAGER) return HttpApi.Reply.fail("没有权限查看收入");
        String begin = d.getString("dnBeginTime"), end = d.getString("dnEndTime");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        int total = 0;
        List<JSONObject> rows = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.orgId != me.orgId) continue;
            int sum = 0;
            long last = 0;
            for (Orders.Order o : earnings(m.userId, begin, end)) {
                sum += o.paid;
                last = Math.max(last, o.end);
            }
            if (sum == 0) continue;
            total += sum;
            JSONObject row = new JSONObject(true);
            row.put("dnUserId", m.userId);
            row.put("dnRealName", m.realName);
            row.put("dnCountAmount", String.valueOf(sum));
            row.put("dnCreateTime", f.format(last));
            rows.add(row);
        }
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        JSONObject r = new JSONObject(true);
        r.put("status", 1);
        r.put("dnOrgAmount", new JSONObject().fluentPut("dnCountAmount", String.valueOf(total)));
        r.put("dnRestAmount", orgAmount(u.id));
        r.put("dnAmountlist", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return HttpApi.Reply.ok(r);
    }

    /** One member's income, order by order, newest first; dnOrgId carries the member's user id. */
    private HttpApi.Reply getamountdetail(Store.User u, JSONObject d) {
        int guider = d.getIntValue("dnOrgId");
        if (!manages(u.id, guider)) return HttpApi.Reply.fail("没有权限查看收入");
        Member m = membership(guider);
        List<JSONObject> rows = new ArrayList<>();
        for (Orders.Order o : earnings(guider, d.getString("dnBeginTime"), d.getString("dnEndTime"))) {
            JSONObject row = new JSONObject(true);
            row.put("dnUserId", guider);
            row.put("dnRealName", m.realName);
            row.put("dnCountAmount", o.paid);
            row.put("dnCreateTime", o.end);
            row.put("dnDetailTitle", "预约收入");
            row.put("dnDetailType", String.valueOf(o.serviceType));
            rows.add(row);
        }
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnAmountlist", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
