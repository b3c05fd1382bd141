// Part of the replacement backend that stands in for the app's server: the HTTP side. Takes the app's
// JSON POSTs {"dnData":{...},"dnPlatType":n,"dnSign":"..."} and answers the RespTrans envelope
// {"errCode","errMsg","dnData","dnSysTime"}, dispatching on the path after the context path.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpApi {

    public static final String CONTEXT = "quanomex-web-1.1";

    /** One endpoint: takes the request's dnData (never null) and returns the reply. */
    public interface Handler {
        Reply handle(JSONObject dnData) throws Exception;
    }

    /** What an endpoint answers; errCode > 0 is success for the app. dnData is always an object. */
    public static class Reply {
        public final int errCode;
        public final String errMsg;
        public final Object dnData;

        public Reply(int errCode, String errMsg, Object dnData) {
            this.errCode = errCode;
            this.errMsg = errMsg;
            this.dnData = dnData == null ? new JSONObject() : dnData;
        }

        public static Reply ok(Object dnData) {
            return new Reply(1, "操作成功", dnData);
        }

        public static Reply fail(String msg) {
            return new Reply(0, msg, null);
        }
    }

    /** Takes a request outside the JSON envelope (an upload, a stored file): answers it and returns true, or returns false. */
    public interface RawHandler {
        boolean handle(HttpExchange ex) throws IOException;
    }

    private final ReplacementServer server;
    private final Store store;
    private final JSONObject areas;
    private final Map<String, Handler> endpoints = new ConcurrentHashMap<>();
    private final List<RawHandler> rawHandlers = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    HttpApi(ReplacementServer server, Store store, File dataDir) throws IOException {
        this.server = server;
        this.store = store;
        this.areas = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "allareas.json").toPath()), StandardCharsets.UTF_8));
        endpoints.put("allareas", d -> Reply.ok(areas));
        endpoints.put("logindn", this::logindn);
    }

    /** Adds or replaces the endpoint answering at this path (e.g. "doctor/price"). */
    public void register(String path, Handler handler) {
        endpoints.put(path, handler);
    }

    /** Adds a handler that sees every request before the JSON endpoints. */
    public void registerRaw(RawHandler handler) {
        rawHandlers.add(handler);
    }

    void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        for (RawHandler h : rawHandlers) if (h.handle(ex)) return;
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        try {
            reply = dispatch(path, readBody(ex.getRequestBody()));
        } catch (com.alibaba.fastjson.JSONException e) {
            ReplacementServer.log("bad request body on " + path + ": " + e.getMessage());
            reply = Reply.fail("请求数据格式错误");
        } catch (Exception e) {
            ReplacementServer.log("error on " + path + ": " + e);
            reply = Reply.fail("服务器内部错误");
        }
        JSONObject out = new JSONObject(true);
        out.put("errCode", reply.errCode);
        out.put("errMsg", reply.errMsg == null ? "" : reply.errMsg);
        out.put("dnData", reply.dnData);
        out.put("dnSysTime", System.currentTimeMillis());
        byte[] body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Finds the endpoint by the longest registered tail of the path, so any prefix before the context works. */
    Reply dispatch(String path, String body) throws Exception {
        String rest = path.replaceAll("^/+|/+$", "");
        int at = rest.indexOf(CONTEXT + "/");
        if (at >= 0) rest = rest.substring(at + CONTEXT.length() + 1);
        String[] parts = rest.split("/");
        Handler handler = null;
        for (int i = 0; i < parts.length && handler == null; i++) {
            handler = endpoints.get(String.join("/", Arrays.copyOfRange(parts, i, parts.length)));
        }
        if (handler == null) {
            ReplacementServer.log("unknown path: " + path);
            return Reply.fail("未知接口: " + rest);
        }
        return handler.handle(dnData(body));
    }

    /** The request's dnData as an object; {} when the body or dnData is missing. Tolerates a body sent as a JSON string. */
    static JSONObject dnData(String body) {
        Object req = body == null || body.trim().isEmpty() ? null : JSON.parse(body);
        if (req instanceof String) req = JSON.parse((String) req);
        Object d = req instanceof JSONObject ? ((JSONObject) req).get("dnData") : null;
        if (d instanceof String) d = JSON.parse((String) d);
        return d instanceof JSONObject ? (JSONObject) d : new JSONObject();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- endpoints

    /** Phone + password login (tele, pasw, role 0 user / 1 guider). A guider account may also sign in as a user. */
    private Reply logindn(JSONObject d) {
        String tele = d.getString("tele");
        String pasw = d.getString("pasw");
        int role = d.getIntValue("role");
        if (tele == null || tele.isEmpty()) return Reply.fail("请输入手机号");
        if (pasw == null || pasw.isEmpty()) return Reply.fail("请输入密码");
        Store.User u = store.userByTele(tele);
        if (u == null) return Reply.fail("该手机号尚未注册");
        if (!pasw.equals(u.pasw)) return Reply.fail("密码错误");
        if (role == Store.ROLE_GUIDER && u.role != Store.ROLE_GUIDER) return Reply.fail("该账号不是心灵师账号，请以用户身份登录");
        store.newToken(u);
        JSONObject bean = u.toBean();
        bean.put("dnLoginRole", role);
        bean.put("dnIp", "127.0.0.1");
        bean.put("dnPort", server.getSocketPort());
        bean.put("dnTime", System.currentTimeMillis());
        return Reply.ok(bean);
    }
}
