// Stand-in for the Agora Signaling SDK base (io.agora.NativeAgoraAPI): the callback class the app
// overrides; every callback is a no-op until overridden.
package io.agora;

public class NativeAgoraAPI {

    public static class CallBack {
        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onChannelJoined(String channelID) {
        }

        public void onChannelJoinFailed(String channelID, int ecode) {
        }

        public void onChannelUserJoined(String account, int uid) {
        }

        public void onChannelUserLeaved(String account, int uid) {
        }

        public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        }

        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        public void onMessageSendSuccess(String messageID) {
        }

        public void onMessageSendError(String messageID, int ecode) {
        }

        public void onMessageInstantReceive(String account, int uid, String msg) {
        }
    }
}
