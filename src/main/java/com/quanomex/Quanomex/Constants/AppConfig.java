package com.quanomex.Quanomex.Constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.bean.UserBean;

/**
 * Process-wide session state: the logged-in user, the chat socket address, the local database
 * layout and the guider's saved one-word intro and greeting.
 */
public class AppConfig {

    /** The logged-in user; null until a login or initUser fills it. */
    public static UserBean userBean;

    private static String socketIp;
    private static int socketPort;

    /**
     * Remembers the socket address of a login reply. A reply without an address (such as a
     * profile update) gets the last remembered one, so the socket can still connect with it.
     */
    public static void setSocketIpPort(UserBean bean) {
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.dnIp) && bean.dnPort != 0) {
            socketIp = bean.dnIp;
            socketPort = bean.dnPort;
        } else if (socketIp != null) {
            bean.dnIp = socketIp;
            bean.dnPort = socketPort;
        }
    }

    public static String getSocketIp() {
        return socketIp;
    }

    public static int getSocketPort() {
        return socketPort;
    }

    /**
     * Reads back the user that the login screens saved as JSON under "userBean" in the "user"
     * preferences. Returns null when none is saved (logout stores an empty string).
     */
    public static UserBean initUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String json = sp.getString("userBean", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UserBean user;
        try {
            user = JSON.parseObject(json, UserBean.class);
        } catch (Exception e) {
            return null;
        }
        if (user == null || user.dnAccountId <= 0) {
            return null;
        }
        setSocketIpPort(user);
        OneWord.load(context);
        ChatHi.load(context);
        return user;
    }

    /** Local SQLite database, one for each logged-in user: its name and the tables the DAO code reads by column position. */
    public static class DB {

        public static String getDBName() {
            return "quanomex_" + userBean.dnUserId + ".db";
        }

        /**
         * Column order matters: ChatModel, ChatListBean, MessageBoxBean, UserBean(Cursor),
         * RespFriendBean and VoiceChatService read "select *" results by index.
         */
        public static String[] getCreateDBSql() {
            return new String[]{
                    "CREATE TABLE `user` ("
                            + " `id` INTEGER PRIMARY KEY,"
                            + " `accountId` INTEGER NOT NULL DEFAULT 0,"
                            + " `avatar` INTEGER NOT NULL DEFAULT 0,"
                            + " `avatarUrl` TEXT DEFAULT '',"
                            + " `nickName` TEXT DEFAULT '',"
                            + " `sex` INTEGER NOT NULL DEFAULT 0,"
                            + " `openId` TEXT DEFAULT '',"
                            + " `age` INTEGER NOT NULL DEFAULT 0,"
                            + " `emotion` INTEGER NOT NULL DEFAULT 0,"
                            + " `role` INTEGER NOT NULL DEFAULT 0,"
                            + " `certificated` INTEGER NOT NULL DEFAULT 0,"
                            + " `skill` TEXT DEFAULT '',"
                            + " `expr` INTEGER NOT NULL DEFAULT 0,"
                            + " `level` INTEGER NOT NULL DEFAULT 0,"
                            + " `type` INTEGER NOT NULL DEFAULT 0,"
                            + " `followType` INTEGER NOT NULL DEFAULT 0,"
                            + " `realName` TEXT DEFAULT '',"
                            + " `skillDetail` TEXT DEFAULT '',"
                            + " `headSwitch` INTEGER NOT NULL DEFAULT 0"
                            + ");",
                    "CREATE TABLE `chat_msg` ("
                            + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " `fromId` INTEGER NOT NULL DEFAULT 0,"
                            + " `toId` INTEGER NOT NULL DEFAULT 0,"
                            + " `mtp` INTEGER NOT NULL DEFAULT 0,"
                            + " `myIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `otherIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `msgBody` TEXT DEFAULT '',"
                            + " `replyAgree` INTEGER NOT NULL DEFAULT 2,"
                            + " `sendTime` INTEGER NOT NULL DEFAULT 0,"
                            + " `longId` TEXT DEFAULT '',"
                            + " `status` INTEGER NOT NULL DEFAULT 0,"
                            + " `ephemerality` INTEGER NOT NULL DEFAULT 0,"
                            + " `mark` TEXT DEFAULT ''"
                            + ");",
                    "CREATE TABLE `msg_box` ("
                            + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " `withWho` INTEGER NOT NULL DEFAULT 0,"
                            + " `msgBody` TEXT DEFAULT '',"
                            + " `sendTime` INTEGER NOT NULL DEFAULT 0,"
                            + " `myIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `otherIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `toTopTime` INTEGER NOT NULL DEFAULT 0,"
                            + " `orderId` INTEGER NOT NULL DEFAULT 0,"
                            + " `chatRelationship` INTEGER NOT NULL DEFAULT 0"
                            + ");",
                    "CREATE TABLE `friend` ("
                            + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " `userId` INTEGER NOT NULL DEFAULT 0,"
                            + " `chatApplyStatus` INTEGER NOT NULL DEFAULT 0,"
                            + " `followStatus` INTEGER NOT NULL DEFAULT 0,"
                            + " `black` INTEGER NOT NULL DEFAULT 0"
                            + ");",
                    "CREATE TABLE `recorder` ("
                            + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " `withWho` INTEGER NOT NULL DEFAULT 0,"
                            + " `filename` TEXT DEFAULT '',"
                            + " `myIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `otherIdentity` INTEGER NOT NULL DEFAULT 0,"
                            + " `filepath` TEXT DEFAULT '',"
                            + " `time` INTEGER NOT NULL DEFAULT 0,"
                            + " `length` INTEGER NOT NULL DEFAULT 0"
                            + ");"
            };
        }
    }

    /** The guider's one-sentence intro: text, or a recorded clip (local path, uploaded url, length). */
    public static class OneWord {
        private static final String PREFS = "one_word";

        public static String wordText = "";
        public static String wordUrl = "";
        public static String wordUploadUrl = "";
        public static int wordLen = 0;
        /** 1 shows the audio intro, 0 the text intro. */
        public static int introPointer = 0;
        /** Set once the popup's OK was pressed. */
        public static boolean isSave = false;

        /** Points the intro at another uploaded clip; the old local copy no longer matches it. */
        public static void resetAudio(String uploadUrl) {
            if (uploadUrl == null || uploadUrl.equals(wordUploadUrl)) {
                return;
            }
            wordUploadUrl = uploadUrl;
            wordUrl = "";
        }

        public static void save(Context context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("wordText", wordText)
                    .putString("wordUrl", wordUrl)
                    .putString("wordUploadUrl", wordUploadUrl)
                    .putInt("wordLen", wordLen)
                    .putInt("introPointer", introPointer)
                    .apply();
        }

        static void load(Context context) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            wordText = sp.getString("wordText", "");
            wordUrl = sp.getString("wordUrl", "");
            wordUploadUrl = sp.getString("wordUploadUrl", "");
            wordLen = sp.getInt("wordLen", 0);
            introPointer = sp.getInt("introPointer", 0);
        }
    }

    /** The greeting sent when starting a chat: text, or a recorded clip (local path, uploaded url, length). */
    public static class ChatHi {
        private static final String PREFS = "chat_hi";

        public static String hiText = "";
        public static String hiAudioUrl = "";
        public static String hiAudioUploadUrl = "";
        public static int hiAudioLen = 0;

        public static void save(Context context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("hiText", hiText)
                    .putString("hiAudioUrl", hiAudioUrl)
                    .putString("hiAudioUploadUrl", hiAudioUploadUrl)
                    .putInt("hiAudioLen", hiAudioLen)
                    .apply();
        }

        static void load(Context context) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            hiText = sp.getString("hiText", "");
            hiAudioUrl = sp.getString("hiAudioUrl", "");
            hiAudioUploadUrl = sp.getString("hiAudioUploadUrl", "");
            hiAudioLen = sp.getInt("hiAudioLen", 0);
        }
    }
}
