/*
 * Chat message model that serves both as the fastjson payload and as the source of local SQLite
 * rows. Each new instance gets a sequential longId from the application's msgSeed counter and a
 * fresh UUID dnMark, and takes its identity pair from the application at creation. saveToDB writes
 * the whole bean as JSON, plus key columns, into chat_msg and marks the row read when the matching
 * chat is open. It may then call updateMessBox, which replaces the msg_box summary for that peer
 * and identity pair using preview text from getMsgDetailInMsgbox. getHello and updataAudioMsg read
 * or change chat_msg rows directly.
 */
package com.quanomex.Quanomex.bean.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.allaysorrow.MessageBoardBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.quanomex.Quanomex.utils.UUIDGenerator;
import com.gardeno.io.SQLiteUtil;

import java.io.Serializable;

public class ChatListBean implements Serializable, ISetDataTransPacket {
    private final String TAG = getClass().getSimpleName();

    /**
     * Values stored in replyAgree; updateMessBox also writes them as chatRelationship unless mtp
     * is 10.
     */
    public static final int REPLY_AGREE = 1;
    public static final int REPLY_NO_ANSWER = 2;
    public static final int REPLY_REFUSE = 0;

    /**
     * 点击发送
     */
    public static final int STATUS_SEND = 0;
    /**
     * 已发送至服务器
     */
    public static final int STATUS_SENDED = 1;
    /**
     * 已读
     */
    public static final int STATUS_READ = 2;
    /**
     * 已撤销
     */
    public static final int STATUS_REVOKED = 3;

    public static final int STATUS_DELETE=4;

    /**
     * This is excluded from the JSON body. It is filled only by getHello from column 0 of
     * chat_msg.
     */
    @JSONField(serialize = false)
    public int id;//数据库中主键
    public int from;//发送消息的人
    public int to;//接收消息的人
    /**
     * Special codes in the shown code: 60 is never stored, 8 never updates the message box, and 10
     * forces chatRelationship to 1.
     */
    public int mtp = -1;//消息类型 文本:0 ， 音频：1  图片：3
    public long sendTime;//消息发送时间
    @JSONField(name = "content")
    public String content;//消息内容
    public int audioLength;   //音频时长
    public String dnDesc;

    public int ephemerality = 0;//阅后即焚，默认为普通消息
    public long orderId;//订单号

    @JSONField(serialize = false)
    public boolean opened = false;//播放语音与否

    public UserBean userinfo;//用户信息

    // 身份标记
    @JSONField(name = "dnMyIdentity")
    public int myIdentity = MyApplication.getInstance().myIdentity;
    /**
     * Serialized as dnAgainstIdentity. Like myIdentity, its default is read from the application
     * singleton when the object is created, not when it is saved.
     */
    @JSONField(name = "dnAgainstIdentity")
    public int otherIdentity = MyApplication.getInstance().otherIdentity;

    /**
     * Serialized as messageId. The constructor always replaces this initial empty string with the
     * msgSeed value, and copy() then overwrites it with the source's id.
     */
    @JSONField(name = "messageId")
    public String longId = "";//创建一个生成的整型加1的id

    // status 0:点击发送  1:已发送  2.已读 3.撤销  4.删除
    public int status = STATUS_SEND;

    //应答 1:同意 0:拒绝 2:没有回复，默认为2
    public int replyAgree = REPLY_NO_ANSWER;
    // 服务类型
    public int dnServiceType;
    // 置顶时间
    public long topTime;
    //消息唯一标识
    public String dnMark;
    //保存到数据库中
    public void saveToDB(boolean updateMsgBox) {//暂不支持这种类型存储
        // For type 60, nothing is written to either chat_msg or msg_box.
        if (mtp == 60)
            return;

        ContentValues dataMap = new ContentValues();

        dataMap.put("fromId", from);
        dataMap.put("toId", to);
        dataMap.put("mtp", mtp);
        dataMap.put("myIdentity", myIdentity);
        dataMap.put("otherIdentity", otherIdentity);

        // The stored body is the full JSON, without id, opened or the getters marked
        // serialize=false.
        dataMap.put("msgBody", JSON.toJSONString(this));
        dataMap.put("replyAgree", replyAgree);
        dataMap.put("sendTime", sendTime);
        dataMap.put("longId", longId);

        // 判断这条数据需不需要已读
        int isStatus = (MyApplication.chatModel != null &&
                (to == AppConfig.userBean.dnUserId && from == MyApplication.chatTo ||
                        to == MyApplication.chatTo && from == AppConfig.userBean.dnUserId)
                && myIdentity == MyApplication.getInstance().myIdentity
                && otherIdentity == MyApplication.getInstance().otherIdentity)
                ? STATUS_READ : status;
        dataMap.put("status", isStatus);
        dataMap.put("ephemerality", ephemerality);
        // 唯一标识
        dataMap.put("mark", dnMark);
        SQLiteUtil.getInstance().execInsert("chat_msg", dataMap);
        // Messages of type 8 never touch msg_box, even when updateMsgBox is true.
        if (updateMsgBox && mtp != 8) {
            updateMessBox();
        }
    }

    /**
     * who is the other party. If user 7 sends to 9, who is 9; if 9 sends to 7, who is also 9. This
     * needs AppConfig.userBean to be non-null.
     */
    public void updateMessBox() {
        ContentValues messageBoxContentValues = new ContentValues();
        messageBoxContentValues.put("msgBody", getMsgDetailInMsgbox());
        messageBoxContentValues.put("sendTime", sendTime);
        messageBoxContentValues.put("myIdentity", myIdentity);
        messageBoxContentValues.put("otherIdentity", otherIdentity);
        int who = AppConfig.userBean.dnUserId == from ? to : from;
        messageBoxContentValues.put("withWho", who);
        messageBoxContentValues.put("orderId", orderId);
        messageBoxContentValues.put("chatRelationship", mtp == 10 ? 1 : replyAgree);
        messageBoxContentValues.put("toTopTime", topTime);
        // Deleting first removes earlier summaries for the same peer and identity pair, so the
        // insert that follows becomes that peer's current entry.
        String exe = "delete from msg_box where withWho=" + who + " and myIdentity=" + myIdentity + " and otherIdentity=" + otherIdentity;
        SQLiteUtil.getInstance().execSQL(exe);//删除旧记录
        SQLiteUtil.getInstance().execInsert("msg_box", messageBoxContentValues);//写入本地数据库
    }

    // 设置消息盒子显示消息，其他类型待定
    @JSONField(serialize = false)
    public String getMsgDetailInMsgbox() {
        String txt = "";
        switch (mtp) {
            case 0:
            case 51:
                txt = content;
                break;
            case 1:
                txt = "[语音消息]";
                break;
            case 2:
                txt = "[视频消息]";
                break;
            case 3:
                txt = "[图片消息]";
                break;
            case 5:
            case 6:
                if (to == AppConfig.userBean.dnUserId) {
                    txt = "TA向您打招呼申请聊天";
                } else {
                    txt = "您向TA打招呼申请聊天";
                }
                if (replyAgree == REPLY_AGREE) {
                    txt = "你们已经是好友了";
                } else if (replyAgree == REPLY_REFUSE) {
                    txt = "拒绝好友申请";
                }
                break;
            case 7:
                txt = "[打赏消息]";
                break;
            case 8:
            case 10:
            case 11:
            case 20:
                txt = content;
                break;
            case 21:
            case 53:
                // content must contain '-', and the second piece is appended. Example: "x-12-y"
                // gives "[语音电话]12". Without '-', strs[1] throws ArrayIndexOutOfBoundsException.
                String[] strs = content.split("-");
                txt = "[语音电话]" + strs[1];
                break;
            case 22:
                txt = "[录音文件]";
                break;
            case 61:
                // content is parsed as MessageBoardBean JSON. msgTp 1 selects the paid text; any
                // other value selects the free text.
                MessageBoardBean messageBoardBean = JSON.parseObject(content, MessageBoardBean.class);
                if (messageBoardBean.msgTp == 1) {
                    txt = "[您收到一条付费解忧]";
                } else
                    txt = "[您收到一条免费留言]";
                break;
            case 62:
                txt = "[推荐名片]";
                break;
        }
        return txt;
    }

    @Override
    public String toString() {
        return "ChatListBean{" +
                "TAG='" + TAG + '\'' +
                ", id=" + id +
                ", from=" + from +
                ", to=" + to +
                ", mtp=" + mtp +
                ", sendTime=" + sendTime +
                ", content='" + content + '\'' +
                ", audioLength=" + audioLength +
                ", replyAgree=" + replyAgree +
                ", ephemerality=" + ephemerality +
                ", orderId=" + orderId +
                ", opened=" + opened +
                ", myIdentity=" + myIdentity +
                ", otherIdentity=" + otherIdentity +
                ", longId='" + longId + '\'' +
                ", status=" + status +
                '}';
    }


    // 得到数据库中的招呼关系
    @JSONField(serialize = false)
    public static ChatListBean getHello(int id, int myIdentity, int otherIdentity) {
        // The query matches greeting rows (mtp 5 or 6) that involve the user id in either
        // direction, with the same identity pair. Each row overwrites the bean, so the last row
        // the cursor yields wins. With no rows, it returns a fresh bean with mtp -1 and replyAgree
        // 2. Columns are read by position, 0 to 5, 7 and 8, so the method depends on chat_msg's
        // column order.
        ChatListBean bean = new ChatListBean();
        String sql = String.format("select * from `%s` where (`%s`=%s or `%s`=%s) and (`%s`=%s or `%s`=%s) and (`%s`=%s) and (`%s`=%s)", "chat_msg", "fromId", id, "toId", id, "mtp", 5, "mtp", 6, "myIdentity", myIdentity, "otherIdentity", otherIdentity);
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        while (cursor.moveToNext()) {
            bean.id = cursor.getInt(0);
            bean.from = cursor.getInt(1);
            bean.to = cursor.getInt(2);
            bean.mtp = cursor.getInt(3);
            bean.myIdentity = cursor.getInt(4);
            bean.otherIdentity = cursor.getInt(5);
            bean.replyAgree = cursor.getInt(7);
            bean.sendTime = cursor.getLong(8);
        }
        cursor.close();
        return bean;
    }

    // 更新录音文件播放状态
    public void updataAudioMsg(int id) {
        // This uses the id argument, not this bean's id field.
        SQLiteUtil.getInstance().execSQL("update chat_msg set status=" + STATUS_READ + " where id=" + id);
    }

    public ChatListBean() {
        // The post-increment gives this bean the current seed and advances the seed by one. For
        // example, seed 41 gives longId "41" and leaves 42. Every construction, including copy()
        // and getHello, consumes a value.
        this.longId = MyApplication.getInstance().msgSeed++ + ""; //一个一个按照顺序加
        this.dnMark = UUIDGenerator.getUUID();
        this.opened = false;
    }

    /**
     * The copy keeps the source's longId but gets its own new dnMark, and its mtp is replaced by
     * mtype. It does not copy id, dnDesc, userinfo, dnServiceType or topTime.
     */
    public ChatListBean copy(int mtype) {
        ChatListBean chatListBean = new ChatListBean();
        chatListBean.otherIdentity = this.otherIdentity;
        chatListBean.myIdentity = this.myIdentity;
        chatListBean.status = this.status;
        chatListBean.ephemerality = this.ephemerality;
        chatListBean.to = this.to;
        chatListBean.otherIdentity = this.otherIdentity;
        chatListBean.audioLength = this.audioLength;
        chatListBean.content = this.content;
        chatListBean.from = this.from;
        chatListBean.longId = this.longId;
        chatListBean.mtp = mtype;
        chatListBean.opened = this.opened;
        chatListBean.orderId = this.orderId;
        chatListBean.replyAgree = this.replyAgree;
        chatListBean.sendTime = this.sendTime;
        return chatListBean;
    }

    //抢单消息所获得的红包
    @JSONField(serialize = false)
    public String getAwardAmount() {
        // Example: "300;text" gives "300元". The fallback applies only when content consists solely
        // of ';' characters, because split drops trailing empty strings. Null content throws.
        String[] contentArray = this.content.split(";");//300;写封信讲讲？
        return contentArray.length < 1 ? "￥0.00元" : contentArray[0] + "元";
    }

    //抢单消息所获得的评价
    @JSONField(serialize = false)
    public String getAwardContent() {
        // A limit of 2 keeps everything after the first ';'. For example, "300;a;b" gives "a;b",
        // and content without ';' gives an empty string.
        String[] contentArray = this.content.split(";", 2);
        return contentArray.length < 2 ? "" : contentArray[1];
    }
}
