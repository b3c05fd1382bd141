// Part of the replacement backend that stands in for the app's server: starts the HTTP API and the chat
// socket on 127.0.0.1 with state loaded from the data folder (system property backend.data, default
// stubs/server/data). Tests start it in-process with start(); main() runs it alone.
package backend;

import java.io.File;
import java.io.IOException;

public class ReplacementServer {

    private final Store store;
    private final HttpApi http;
    private final SocketHub sockets;

    private ReplacementServer(File dataDir) throws IOException {
        store = Store.load(dataDir);
        sockets = new SocketHub(store);
        http = new HttpApi(this, store, dataDir);
        Session.install(this);
        Media.install(this);
        Accounts.install(this);
        Orders.install(this);
        GuiderWork.install(this);
        StudyHall.install(this);
        Pages.install(this);
        Verification.install(this);
        Lives.install(this);
        Grabbing.install(this);
        Help.install(this);
        Messaging.install(this);
        Calls.install(this);
        Social.install(this);
    }

    /** Starts both servers; 0 picks a free port. */
    public static ReplacementServer start(int httpPort, int socketPort) throws IOException {
        ReplacementServer s = new ReplacementServer(new File(System.getProperty("backend.data", "stubs/server/data")));
        s.sockets.start(socketPort);
        try {
            s.http.start(httpPort);
        } catch (IOException e) {
            s.sockets.stop();
            throw e;
        }
        return s;
    }

    public int getHttpPort() {
        return http.port();
    }

    public int getSocketPort() {
        return sockets.port();
    }

    /** The base URL the app's SERVER_URL setting points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getHttpPort() + "/" + HttpApi.CONTEXT + "/";
    }

    public Store store() {
        return store;
    }

    public HttpApi http() {
        return http;
    }

    public SocketHub sockets() {
        return sockets;
    }

    /** Sends a packet over the socket to the user if online; false otherwise. */
    public boolean push(int userId, int pid, Object data) {
        return sockets.push(userId, pid, data);
    }

    public void stop() {
        http.stop();
        sockets.stop();
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        ReplacementServer s = start(httpPort, socketPort);
        System.out.println("Replacement backend: HTTP " + s.getBaseUrl() + " , socket 127.0.0.1:" + s.getSocketPort());
        Thread.currentThread().join();
    }
}
