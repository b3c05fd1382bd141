// Part of the replacement backend that stands in for the app's server: media. Issues Qiniu-shaped upload
// tokens (uploadtoken/get), takes the Qiniu SDK's uploads (the form upload, a multipart POST to / with token,
// key and file, and the resumable mkblk/bput/mkfile one), keeps the files and serves them back at /<key>,
// where the app's media hosts point, with the fixed media of data/media.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Media {

    /** The storage bucket of each ReqQiniuToken.dnUploadType: 0 image, 1 video, 2 audio. */
    private static final String[] BUCKETS = {"images", "vedios", "audios"};
    /** A token is good for an hour, as long as the app keeps it (QiNiuUtils.MAX_AGING). */
    private static final long TOKEN_SECONDS = 60 * 60;

    private final Store store;
    private final String accessKey = "replacement";
    private final byte[] secretKey = new byte[20];
    /** Stored files by key. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Blocks of resumable uploads being filled, by the ctx handed out for them. */
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    private Media(Store store) {
        this.store = store;
        new SecureRandom().nextBytes(secretKey);
    }

    /** Also serves the files of data/media (the app's fixed media: personality cards, the default live banner). */
    public static void install(ReplacementServer server) throws IOException {
        Media m = new Media(server.store());
        File[] preset = new File(System.getProperty("backend.data", "stubs/server/data"), "media").listFiles();
        if (preset != null) for (File f : preset) m.files.put(f.getName(), Files.readAllBytes(f.toPath()));
        server.http().register("uploadtoken/get", m::uploadToken);
        server.http().registerRaw(m::exchange);
    }

    /** A token for one upload type: "AK:sign:policy" as Qiniu makes it, the policy naming the bucket and a deadline. */
    private HttpApi.Reply uploadToken(JSONObject d) throws Exception {
        if (store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken")) == null) return HttpApi.Reply.fail("请先登录");
        int type = d.getIntValue("dnUploadType");
        if (type < 0 || type >= BUCKETS.length) return HttpApi.Reply.fail("不支持的上传类型");
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKETS[type]);
        policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encoded = base64(JSON.toJSONString(policy).getBytes(StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        out.put("dnUploadToken", accessKey + ":" + sign(encoded) + ":" + encoded);
        return HttpApi.Reply.ok(out);
    }

    /** Takes form uploads (multipart POST to /) and GETs of a key; leaves everything else to the JSON API. */
    private boolean exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && "/".equals(path) && type != null && type.startsWith("multipart/form-data")) {
            upload(ex, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            return true;
        }
        if ("POST".equals(ex.getRequestMethod()) && path.matches("/(mkblk|bput|mkfile)/.*")) {
            resumable(ex, path.split("/"));
            return true;
        }
        String key = path.substring(1);
        if (!"GET".equals(ex.getRequestMethod()) || key.isEmpty() || key.contains("/")) return false;
        byte[] data = files.get(key);
        if (data == null) {
            answer(ex, 404, error("Document not found"));
        } else {
            String mime = URLConnection.guessContentTypeFromName(key);
            ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
            answer(ex, 200, data);
        }
        return true;
    }

    /** The form upload, used up to the SDK's threshold: checks the token and keeps the file. */
    private void upload(HttpExchange ex, String boundary) throws IOException {
        Map<String, byte[]> form = form(read(ex.getRequestBody()), boundary);
        byte[] data = form.get("file");
        JSONObject policy = policy(form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "");
        if (policy == null) {
            answer(ex, 401, error("bad token"));
            return;
        }
        if (data == null) {
            answer(ex, 400, error("file is empty"));
            return;
        }
        keep(ex, form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null, data, policy);
    }

    /**
     * The SDK's resumable upload, used above its threshold: mkblk starts a block with its first chunk, bput adds
     * the next chunk at the block's current size, mkfile joins the blocks named by their ctx into the file.
     */
    private void resumable(HttpExchange ex, String[] path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JSONObject policy = policy(auth == null ? "" : auth.replaceFirst("^UpToken ", ""));
        if (policy == null) {
            answer(ex, 401, error("bad token"));
            return;
        }
        byte[] body = read(ex.getRequestBody());
        if (path[1].equals("mkfile")) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx);
                if (block == null) {
                    answer(ex, 701, error("invalid ctx"));
                    return;
                }
                block.writeTo(data);
            }
            String key = null;
            for (int i = 3; i + 1 < path.length; i += 2) {
                if (path[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
            }
            keep(ex, key, data.toByteArray(), policy);
            return;
        }
        String ctx = path[1].equals("mkblk") ? UUID.randomUUID().toString().replace("-", "") : path[2];
        if (path[1].equals("mkblk")) blocks.put(ctx, new ByteArrayOutputStream());
        ByteArrayOutputStream block = blocks.get(ctx);
        if (block == null || path[1].equals("bput") && block.size() != Long.parseLong(path[3])) {
            answer(ex, 701, error("invalid ctx or offset"));
            return;
        }
        block.write(body);
        CRC32 crc = new CRC32();
        crc.update(body);
        JSONObject out = new JSONObject(true);
        out.put("ctx", ctx);
        out.put("crc32", crc.getValue());
        out.put("offset", block.size());
        answer(ex, 200, JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the file under its key (its hash when none is given) and answers {key, hash} as Qiniu does. */
    private void keep(HttpExchange ex, String key, byte[] data, JSONObject policy) throws IOException {
        String hash = etag(data);
        if (key == null) key = hash;
        byte[] had = files.putIfAbsent(key, data);
        if (had != null && !Arrays.equals(had, data)) {
            answer(ex, 614, error("file exists"));
            return;
        }
        ReplacementServer.log("stored " + key + " (" + data.length + " bytes) in " + policy.getString("scope"));
        JSONObject out = new JSONObject(true);
        out.put("key", key);
        out.put("hash", hash);
        answer(ex, 200, JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
    }

    /** The policy of a token this server signed and whose deadline has not passed; null otherwise. */
    private JSONObject policy(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) return null;
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        return policy.getLongValue("deadline") >= System.currentTimeMillis() / 1000 ? policy : null;
    }

    private String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's file hash: SHA-1 of the data (0x16) or of the SHA-1s of its 4 MB blocks (0x96), URL-safe Base64. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix = 0x16;
            if (data.length <= block) {
                digest = sha1.digest(data);
            } else {
                for (int at = 0; at < data.length; at += block) {
                    sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, at, Math.min(at + block, data.length))));
                }
                digest = sha1.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return base64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> form(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] dashes = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int at = indexOf(body, Arrays.copyOfRange(dashes, 2, dashes.length), 0);
        while (at >= 0) {
            int head = at + dashes.length;
            int end = indexOf(body, dashes, head);
            int data = indexOf(body, blank, head);
            if (end < 0 || data < 0 || data > end) break;
            Matcher m = name.matcher(new String(body, head, data - head, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, data + blank.length, end));
            at = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] error(String msg) {
        JSONObject e = new JSONObject();
        e.put("error", msg);
        return JSON.toJSONString(e).getBytes(StandardCharsets.UTF_8);
    }

    /** Answers with the body and the X-Reqid header the Qiniu SDK looks for. */
    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
