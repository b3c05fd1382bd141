// Part of the replacement backend that stands in for the app's server: the chat socket. Frames are a
// 4-byte big-endian length and a UTF-8 JSON DataTransPacket {"pid","seq","data"}, both ways. It logs users
// in (10001) with the token HTTP login handed out, keeps the map of online users and pushes to them.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SocketHub {

    public static final int HEART_BEAT = 0;
    public static final int USER_CONNECT = 10001;
    public static final int SYSTEM = 10004;
    /** RespSystem.type the app's 10004 handler treats as "signed in elsewhere": it shows msg and goes back to login. */
    public static final int SYSTEM_KICKED = 5;

    private static final int MAX_FRAME = 16 * 1024 * 1024;
    /** The app beats every 30 s; a connection silent for this long is dropped. */
    private static final int IDLE_MS = 90 * 1000;

    /** A command from a logged-in connection; data is never null. */
    public interface Handler {
        void handle(Conn conn, JSONObject data) throws Exception;
    }

    /** One client connection; userId is 0 until 10001 succeeds. */
    public class Conn {
        final Socket socket;
        private final DataOutputStream out;
        public volatile int userId;
        /** The role the client connected as (ReqUserConnect.dnRole: 0 user, 1 guider). */
        public volatile int role;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized boolean send(int pid, Object data) {
            JSONObject packet = new JSONObject(true);
            packet.put("pid", pid);
            packet.put("seq", 1);
            packet.put("data", data == null ? new JSONObject() : data);
            byte[] body = JSON.toJSONString(packet, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            try {
                out.writeInt(body.length);
                out.write(body);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Tells the client with 10004 type 5 and ends the session; the reader drains until the client closes. */
        void kick(String msg) {
            int uid = userId;
            userId = 0;
            if (uid != 0) online.remove(uid, this);
            JSONObject sys = new JSONObject();
            sys.put("type", SYSTEM_KICKED);
            sys.put("msg", msg);
            send(SYSTEM, sys);
            try {
                socket.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    private final Store store;
    private final Map<Integer, Conn> online = new ConcurrentHashMap<>();
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Consumer<Conn>> loginListeners = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    SocketHub(Store store) {
        this.store = store;
        handlers.put(HEART_BEAT, (c, d) -> { });
    }

    /** Adds or replaces the handler of a client command pid (10001 is handled here and cannot be replaced). */
    public void register(int pid, Handler handler) {
        handlers.put(pid, handler);
    }

    /** Runs after each successful 10001, once the reply has gone out. */
    public void onLogin(Consumer<Conn> listener) {
        loginListeners.add(listener);
    }

    /** Sends a packet to the user if online; false when not online or the write failed. */
    public boolean push(int userId, int pid, Object data) {
        Conn c = online.get(userId);
        return c != null && c.send(pid, data);
    }

    public boolean isOnline(int userId) {
        return online.containsKey(userId);
    }

    public Conn connection(int userId) {
        return online.get(userId);
    }

    void start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon("backend-socket-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    s.setSoTimeout(IDLE_MS);
                    Conn c = new Conn(s);
                    daemon("backend-socket-conn", () -> serve(c));
                } catch (IOException e) {
                    if (!server.isClosed()) ReplacementServer.log("socket accept: " + e);
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : online.values()) close(c);
        online.clear();
    }

    private void serve(Conn c) {
        try (DataInputStream in = new DataInputStream(c.socket.getInputStream())) {
            while (true) {
                int len = in.readInt();
                if (len < 0 || len > MAX_FRAME) throw new IOException("bad frame length " + len);
                byte[] body = new byte[len];
                in.readFully(body);
                JSONObject packet = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                int pid = packet.getIntValue("pid");
                Object raw = packet.get("data");
                if (raw instanceof String) raw = JSON.parse((String) raw);
                JSONObject data = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject();
                if (pid == USER_CONNECT) {
                    login(c, data);
                } else if (c.userId != 0) {
                    Handler h = handlers.get(pid);
                    if (h != null) h.handle(c, data);
                    else ReplacementServer.log("unknown socket pid " + pid + " from " + c.userId);
                }
            }
        } catch (EOFException ignored) {
        } catch (Exception e) {
            ReplacementServer.log("socket connection of " + c.userId + " ends: " + e);
        } finally {
            close(c);
        }
    }

    /** 10001 ReqUserConnect {dnAccountId, dnUserId, dnRole, dnToken}: answers 10001 with the UserBean. */
    private void login(Conn c, JSONObject d) {
        Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
        int accountId = d.getIntValue("dnAccountId");
        if (u == null || (accountId > 0 && accountId != u.accountId)) {
            ReplacementServer.log("socket login refused for user " + d.getIntValue("dnUserId"));
            c.kick("登录已失效，请重新登录");
            return;
        }
        c.userId = u.id;
        c.role = d.getIntValue("dnRole");
        Conn old = online.put(u.id, c);
        if (old != null && old != c) old.kick("您的账号已在其他设备登录，如非本人操作请及时修改密码");
        c.send(USER_CONNECT, u.toBean());
        for (Consumer<Conn> l : loginListeners) l.accept(c);
    }

    private void close(Conn c) {
        if (c.userId != 0) online.remove(c.userId, c);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
