// Part of the replacement backend that stands in for the app's server: the web pages the app loads from
// Services.SERVER_URL_H5 (<host>static/heart/...), served as files from data/heart, and the endpoints those
// pages call themselves: the list of verified counsellors (h5/guiders) and the MBTI result (mbti/sub). Also the
// page of my class at Services.SERVER_URL_MY_CLASS (<host>static/train/), from data/train.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class Pages {

    public static final String PREFIX = "/static/heart/";
    public static final String TRAIN = "/static/train/";

    public static void install(ReplacementServer server) {
        final File root = new File(System.getProperty("backend.data", "stubs/server/data"), "heart");
        final File train = new File(root.getParentFile(), "train");
        final Store store = server.store();
        server.http().registerRaw(ex -> ex.getRequestURI().getPath().startsWith(PREFIX) && serve(root, PREFIX, ex));
        server.http().registerRaw(ex -> ex.getRequestURI().getPath().startsWith(TRAIN) && serve(train, TRAIN, ex));
        server.http().register("h5/guiders", d -> guiders(store, d));
        server.http().register("mbti/sub", d -> mbti(store, d));
    }

    /** The file under root at the path after prefix; a folder's path gives its index.html. */
    private static boolean serve(File root, String prefix, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(prefix.length());
        if (path.isEmpty() || path.endsWith("/")) path += "index.html";
        File f = new File(root, path);
        boolean inside = f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = inside && f.isFile() ? Files.readAllBytes(f.toPath()) : "not found".getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html;charset=utf-8"
                : path.endsWith(".js") ? "application/javascript;charset=utf-8" : "text/plain;charset=utf-8");
        ex.sendResponseHeaders(inside && f.isFile() ? 200 : 404, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        return true;
    }

    /** Verified counsellors for the question page, or the one of doctorId for its page: {dnList:[UserBean...]}. */
    private static HttpApi.Reply guiders(Store store, JSONObject d) {
        if (store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken")) == null) {
            return HttpApi.Reply.fail("登录已失效，请重新登录");
        }
        int doctorId = d.getIntValue("doctorId");
        JSONArray list = new JSONArray();
        for (Store.User u : store.users()) {
            if (u.role == Store.ROLE_GUIDER && u.profile.getIntValue("dnSoulinfoStatus") == 2
                    && (doctorId <= 0 || u.id == doctorId)) {
                JSONObject bean = u.toBean();
                bean.remove("dnToken");
                list.add(bean);
            }
        }
        if (doctorId > 0 && list.isEmpty()) return HttpApi.Reply.fail("该心灵师不存在");
        JSONObject out = new JSONObject();
        out.put("dnList", list);
        return HttpApi.Reply.ok(out);
    }

    /** Keeps the user's MBTI scores "E-12,I-9,S-7,N-14,T-11,F-11,J-5,P-16": all eight letters, each with a count. */
    private static HttpApi.Reply mbti(Store store, JSONObject d) {
        Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
        if (u == null) return HttpApi.Reply.fail("登录已失效，请重新登录");
        String s = d.getString("dnMbtiStr");
        if (s == null || !s.matches("([EISNTFJP]-\\d+,){7}[EISNTFJP]-\\d+")
                || !s.replaceAll("[^A-Z]", "").chars().sorted().collect(StringBuilder::new,
                StringBuilder::appendCodePoint, StringBuilder::append).toString().equals("EFIJNPST")) {
            return HttpApi.Reply.fail("测试结果格式错误");
        }
        synchronized (store) {
            u.profile.put("dnMbtiStr", s);
        }
        return HttpApi.Reply.ok(null);
    }
}
