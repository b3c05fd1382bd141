// Stand-in for the Agora Signaling SDK (io.agora.AgoraAPIOnlySignal). No Agora server is reached: the
// signalling runs inside this process. A client logs in with an account, joins channels, and channel and
// instant messages go to the clients of this process that are in that channel or logged in with that
// account (channel messages also come back to their sender, as with the real service). Callbacks run on
// a signalling thread, never on the caller's.
package io.agora;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {
    public static final int ECODE_NOT_LOGGED_IN = 102;
    public static final int ECODE_INVALID_ARGUMENT = 104;
    public static final int ECODE_PEER_OFFLINE = 301;
    public static final int ECODE_LOGOUT_BY_USER = 101;

    private static final Map<String, AgoraAPIOnlySignal> INSTANCES = new HashMap<>();
    /** channel name to the clients in it; guarded by INSTANCES. */
    private static final Map<String, Set<AgoraAPIOnlySignal>> CHANNELS = new HashMap<>();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "agora-signal-events");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile CallBack callback = new CallBack();
    private String account;
    private int uid;

    private AgoraAPIOnlySignal() {
    }

    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        synchronized (INSTANCES) {
            AgoraAPIOnlySignal api = INSTANCES.get(appId);
            if (api == null) {
                api = new AgoraAPIOnlySignal();
                INSTANCES.put(appId, api);
            }
            return api;
        }
    }

    public void callbackSet(CallBack cb) {
        callback = cb == null ? new CallBack() : cb;
    }

    private interface Event {
        void fire(CallBack cb);
    }

    private static void post(final AgoraAPIOnlySignal to, final Event e) {
        EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                e.fire(to.callback);
            }
        });
    }

    public void login2(String appId, String account, String token, int uid, String deviceID, int retrySec, int retryCount) {
        if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
            post(this, new Event() {
                public void fire(CallBack cb) {
                    cb.onLoginFailed(ECODE_INVALID_ARGUMENT);
                }
            });
            return;
        }
        synchronized (INSTANCES) {
            this.account = account;
            this.uid = uid != 0 ? uid : account.hashCode() & 0x7FFFFFFF;
        }
        final int id = this.uid;
        post(this, new Event() {
            public void fire(CallBack cb) {
                cb.onLoginSuccess(id, 0);
            }
        });
    }

    public void logout() {
        synchronized (INSTANCES) {
            if (account == null) {
                return;
            }
            for (String ch : new ArrayList<>(CHANNELS.keySet())) {
                leave(ch);
            }
            account = null;
        }
        post(this, new Event() {
            public void fire(CallBack cb) {
                cb.onLogout(ECODE_LOGOUT_BY_USER);
            }
        });
    }

    public void channelJoin(final String channelID) {
        synchronized (INSTANCES) {
            if (account == null || channelID == null || channelID.isEmpty()) {
                final int ecode = account == null ? ECODE_NOT_LOGGED_IN : ECODE_INVALID_ARGUMENT;
                post(this, new Event() {
                    public void fire(CallBack cb) {
                        cb.onChannelJoinFailed(channelID, ecode);
                    }
                });
                return;
            }
            Set<AgoraAPIOnlySignal> members = CHANNELS.get(channelID);
            if (members == null) {
                members = new LinkedHashSet<>();
                CHANNELS.put(channelID, members);
            }
            if (!members.add(this)) {
                return;
            }
            final String me = account;
            final int myUid = uid;
            post(this, new Event() {
                public void fire(CallBack cb) {
                    cb.onChannelJoined(channelID);
                }
            });
            for (AgoraAPIOnlySignal other : members) {
                if (other != this) {
                    post(other, new Event() {
                        public void fire(CallBack cb) {
                            cb.onChannelUserJoined(me, myUid);
                        }
                    });
                }
            }
        }
    }

    public void channelLeave(String channelID) {
        synchronized (INSTANCES) {
            leave(channelID);
        }
    }

    /** Caller holds INSTANCES. */
    private void leave(String channelID) {
        Set<AgoraAPIOnlySignal> members = CHANNELS.get(channelID);
        if (members == null || !members.remove(this)) {
            return;
        }
        if (members.isEmpty()) {
            CHANNELS.remove(channelID);
        }
        final String me = account;
        final int myUid = uid;
        for (AgoraAPIOnlySignal other : members) {
            post(other, new Event() {
                public void fire(CallBack cb) {
                    cb.onChannelUserLeaved(me, myUid);
                }
            });
        }
    }

    public void channelQueryUserNum(final String channelID) {
        synchronized (INSTANCES) {
            Set<AgoraAPIOnlySignal> members = CHANNELS.get(channelID);
            final int num = members == null ? 0 : members.size();
            final int ecode = account == null ? ECODE_NOT_LOGGED_IN : 0;
            post(this, new Event() {
                public void fire(CallBack cb) {
                    cb.onChannelQueryUserNumResult(channelID, ecode, ecode == 0 ? num : 0);
                }
            });
        }
    }

    public void messageChannelSend(final String channelID, final String msg, final String msgID) {
        synchronized (INSTANCES) {
            Set<AgoraAPIOnlySignal> members = CHANNELS.get(channelID);
            if (account == null || members == null || !members.contains(this)) {
                sendError(msgID, account == null ? ECODE_NOT_LOGGED_IN : ECODE_INVALID_ARGUMENT);
                return;
            }
            final String me = account;
            final int myUid = uid;
            for (AgoraAPIOnlySignal member : members) {
                post(member, new Event() {
                    public void fire(CallBack cb) {
                        cb.onMessageChannelReceive(channelID, me, myUid, msg);
                    }
                });
            }
            sendSuccess(msgID);
        }
    }

    public void messageInstantSend(String account, int uid, final String msg, String msgID) {
        synchronized (INSTANCES) {
            if (this.account == null) {
                sendError(msgID, ECODE_NOT_LOGGED_IN);
                return;
            }
            List<AgoraAPIOnlySignal> peers = new ArrayList<>();
            for (AgoraAPIOnlySignal api : INSTANCES.values()) {
                if (account != null && account.equals(api.account)) {
                    peers.add(api);
                }
            }
            if (peers.isEmpty()) {
                sendError(msgID, ECODE_PEER_OFFLINE);
                return;
            }
            final String me = this.account;
            final int myUid = this.uid;
            for (AgoraAPIOnlySignal peer : peers) {
                post(peer, new Event() {
                    public void fire(CallBack cb) {
                        cb.onMessageInstantReceive(me, myUid, msg);
                    }
                });
            }
            sendSuccess(msgID);
        }
    }

    private void sendSuccess(final String msgID) {
        post(this, new Event() {
            public void fire(CallBack cb) {
                cb.onMessageSendSuccess(msgID);
            }
        });
    }

    private void sendError(final String msgID, final int ecode) {
        post(this, new Event() {
            public void fire(CallBack cb) {
                cb.onMessageSendError(msgID, ecode);
            }
        });
    }
}
