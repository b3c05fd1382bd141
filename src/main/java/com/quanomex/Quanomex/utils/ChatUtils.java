/*
 * Static helpers around the local chat database and the socket service. Database helpers build SQL
 * for chat_msg and msg_box from integer ids and identities, read count results by keeping the last
 * row's value, and write messages through ChatListBean.saveToDB. Voice helpers build request
 * packets and hand them to sendMessage, which broadcasts them with a fixed action; accept and
 * refuse also shift MyApplication.sMediaObject's line fields. Callers need AppConfig.userBean and
 * the MyApplication chat fields set before use.
 */
package com.quanomex.Quanomex.utils;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.chat.MessageBoxBean;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.quanomex.Quanomex.bean.socket.request.HangupMaching;
import com.quanomex.Quanomex.bean.socket.request.ReqProcAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespProcAudioChat;
import com.gardeno.io.SQLiteUtil;

public class ChatUtils {
    /*检查是否存在名片数据*/
    public static void checkUserCard(){
        // Counts existing card messages (mtp 13) in the current conversation, where toId and
        // fromId both equal MyApplication.chatTo and the identity pair matches the application's
        // current one.
        String sql = "SELECT COUNT(1) FROM chat_msg where toId="+MyApplication.chatTo +" and fromId="+MyApplication.chatTo +" and myIdentity="+MyApplication.getInstance().myIdentity+" and otherIdentity="+MyApplication.getInstance().otherIdentity+" and mtp=13";

        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        int count=0;
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        // Only when no card message exists are two local rows inserted: the card request (mtp 13)
        // and a tip notice (mtp 8). Both use chatTo as sender and receiver and get a fresh UUID as
        // dnMark.
        if (count==0){
            ChatListBean chatListBean = new ChatListBean();
            chatListBean.from = MyApplication.chatTo;
            chatListBean.to = MyApplication.chatTo;
            chatListBean.content = "要获取用户的名片";
            chatListBean.mtp = 13;
            chatListBean.myIdentity = MyApplication.getInstance().myIdentity;
            chatListBean.otherIdentity = MyApplication.getInstance().otherIdentity;
            chatListBean.dnMark = UUIDGenerator.getUUID();
            chatListBean.saveToDB(false);

            ChatListBean beanTip = new ChatListBean();
            beanTip.from = MyApplication.chatTo;
            beanTip.to = MyApplication.chatTo;
            beanTip.mtp = 8;
            beanTip.content = "提示：请文明交流，如有不雅言论、骚扰、推销等请点右上角举报或拉黑，对方账号将被封禁。";
            beanTip.myIdentity = MyApplication.getInstance().myIdentity;
            beanTip.otherIdentity = MyApplication.getInstance().otherIdentity;
            beanTip.sendTime = System.currentTimeMillis();
            beanTip.dnMark = UUIDGenerator.getUUID();
            beanTip.saveToDB(false);
        }
    }

    /*验证插入到聊天记录*/
    public static void insertMsgToDB(RespProcAudioChat audioChat){
        // withWho is whichever participant is not the current user: the host if the call's dir
        // user is me, else the dir user.
        int withWho = 0;
        if (audioChat.getDnDirUserId() == AppConfig.userBean.dnUserId){
            withWho = audioChat.getDnHostUserId();
        }else {
            withWho = audioChat.getDnDirUserId();
        }

        // Identities are swapped: the box's myIdentity is the packet's againstIdentity and its
        // otherIdentity is the packet's myIdentity, matching the bean fields set below.
        String sql = "select * from msg_box where withWho="+withWho+" and myIdentity="+audioChat.getDnAgainstIdentity()+" and otherIdentity="+audioChat.getDnMyIdentity();
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        MessageBoxBean messageBoxBean = null;
        while (cursor.moveToNext()){
            messageBoxBean = new MessageBoxBean();
            // Column 7 of msg_box is read as orderId. With several rows the last one wins; with
            // none, messageBoxBean stays null and orderId falls back to 0.
            messageBoxBean.orderId = cursor.getInt(7);
        }
        cursor.close();
        //添加语音聊天到聊天列表
        ChatListBean chatListBean = new ChatListBean();
        chatListBean.content = "[通话中]";
        chatListBean.myIdentity = audioChat.getDnAgainstIdentity();
        chatListBean.otherIdentity = audioChat.getDnMyIdentity();
        chatListBean.from = (audioChat.getDnHostUserId() == AppConfig.userBean.dnUserId?audioChat.getDnDirUserId():audioChat.getDnHostUserId());
        chatListBean.to = AppConfig.userBean.dnUserId;
        chatListBean.mtp = 11;
        chatListBean.status = 1;
        chatListBean.replyAgree = 1;
        chatListBean.sendTime = System.currentTimeMillis();
        chatListBean.topTime = System.currentTimeMillis();
        chatListBean.orderId = messageBoxBean==null?0:messageBoxBean.orderId;
        // Saved with true here, unlike checkUserCard; the in-memory message-box model is refreshed
        // afterwards only if one exists.
        chatListBean.saveToDB(true);
        if (MyApplication.chatMsgBoxModel != null){
            MyApplication.chatMsgBoxModel.refreashLatestMsg();
        }
    }

    /*添加信息和用户为好友*/
    public static void addFriendMsg(int friendId){
        ChatListBean listBean = new ChatListBean();
        listBean.content = "通过连线你们已成为好友，现在可以开始聊天了。";
        // The identity pair 0/0 is the one isFriend looks for in msg_box rows.
        listBean.myIdentity = 0;
        listBean.otherIdentity = 0;
        listBean.from = friendId;
        listBean.to = AppConfig.userBean.dnUserId;
        listBean.mtp = 20;
        listBean.status = 1;
        listBean.replyAgree = 1;
        listBean.sendTime = System.currentTimeMillis();

        listBean.topTime = System.currentTimeMillis();
        listBean.saveToDB(true);
    }

    /*验证是否为好友*/
    public static boolean isFriend(int from) {
        // True when at least one msg_box row for this user has identities 0 and 0.
        String sql = "SELECT COUNT(1) FROM msg_box where withWho=" + from + " and myIdentity=0 and otherIdentity=0";
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  拒绝语音匹配通知
     * */
    public static void sendVoiceRefuse(int userId){
        ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
        reqProcAudioChat.dnReqUserId = userId;
        // dnAction 0 refuses and 1 in sendAgreeVoice accepts. Refusing drops the pending second
        // line after the packet is sent.
        reqProcAudioChat.dnAction = 0;
        sendMessage(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
        MyApplication.sMediaObject.secondLine = null;
    }

    public static void sendAgreeVoice(int userId,int myIdentity,int againstIdentity){
        ReqProcAudioChat reqProcAudioChat = new ReqProcAudioChat();
        reqProcAudioChat.dnReqUserId = userId;
        reqProcAudioChat.dnAction = 1;
        reqProcAudioChat.setDnMyIdentity(myIdentity);
        reqProcAudioChat.setDnAgainstIdentity(againstIdentity);
        // The pending second line becomes the active first line and its slot is cleared before the
        // accept is sent.
        MyApplication.sMediaObject.firstLine = MyApplication.sMediaObject.secondLine;
        MyApplication.sMediaObject.secondLine = null;
        sendMessage(reqProcAudioChat, SocketCommandType.USER_VOICE_ACTION);
    }

    public static void hangupMatching(int userId){
        HangupMaching hangupMaching = new HangupMaching();
        hangupMaching.dnAgUserId = userId;
        sendMessage(hangupMaching, SocketCommandType.HANGUP_MATCHING_CALL);
    }

    public static void addVoiceToTop(int withWho,int myIdentity,int against){
        // Pins the conversation by stamping the current time into toTopTime for the matching box
        // row.
        String sql = "update msg_box set toTopTime="+System.currentTimeMillis()+" where withWho="+withWho + " and myIdentity="+myIdentity+" and otherIdentity="+against;
        SQLiteUtil.getInstance().execSQL(sql);
    }

    public static void showMsgUnReadCount(TextView tv){
        int count = 0;
        String sql = "select count (0) from chat_msg where status=1 and toId="+AppConfig.userBean.dnUserId;
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        // Counts of 100 or more are shown as "99". Zero hides the badge but keeps its space
        // (INVISIBLE).
        if (count > 0){
            tv.setVisibility(View.VISIBLE);
            if (count <100){
                tv.setText(count+"");
            }
            if (count >= 100)
                tv.setText("99");
        }else {
            tv.setVisibility(View.INVISIBLE);
        }
        cursor.close();
    }

    public static int showMsgUnReadCount(){
        int count = 0;
        // Same count as the TextView version, returned instead of displayed.
        String sql = "select count (0) from chat_msg where status=1 and toId="+ AppConfig.userBean.dnUserId;
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public static int selectMessageBoxCount(){
        String sql = "SELECT COUNT(1) FROM msg_box";
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        int count=0;
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public static void sendMessage(ISetDataTransPacket setDataTransPacket,int type){
        Intent intent = new Intent();
        // Receivers for "com.quanomex.send_message" get the packet under "intent_msg_data" and the
        // command type under "intent_msg_type".
        intent.setAction("com.quanomex.send_message");
        intent.putExtra("intent_msg_data",setDataTransPacket);
        intent.putExtra("intent_msg_type",type);
        MyApplication.getInstance().sendBroadcast(intent);
    }
}
