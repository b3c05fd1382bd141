/*
 * Models one chat message and its local storage. The constructor stamps it with the app's current
 * identity pair and a sequential longId. saveToDB writes the full row into chat_msg and may call
 * updateMessBox, which replaces the msg_box preview for the conversation using
 * getMsgDetailInMsgbox. The award getters read the amount;text layout of red-packet content.
 */
package com.quanomex.Quanomex.bean.chat;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.gardeno.io.SQLiteUtil;

import java.io.Serializable;

/**
 * 聊天的bean
 */
public class SessionListBean implements Serializable, ISetDataTransPacket {

	private final String TAG = getClass().getSimpleName();

	public static final int STATUS_SEND = 0;
	public static final int STATUS_SENDED = 1;
	public static final int STATUS_READ = 2;
	public static final int STATUS_REVOKED = 3;
	public static final int STATUS_DELETE = 4;

	@JSONField(serialize = false)
	public int id;
	public int from; // 发送者的用户
	public int to; // 接收者的用户
	/**
	 * Stays -1 until a type is set; that matches no case in getMsgDetailInMsgbox, so the preview
	 * is empty.
	 */
	public int mtp = -1; // 消息类型 0==> 文本 1==>语音 2==>视频 3==>图片
	public long sendTime; // 发送时间或接收时间

	@JSONField(name = "content")
	public String content; // 文本消息的内容

	public int audioLength; // 语音的话,结束该语音的长度
	/**
	 * The default of 2 keeps the greeting preview for types 5 and 6 on its request text instead of
	 * the agreed or refused text.
	 */
	public int replyAgree = REPLY_NO_ANSWER; // 用于服务对话时 0==>拒绝 1==>同意;
												// 用于聊天时 1==>加为好友 0==>未加为好友
	public int ephemerality; // 发送的消息类型是否是阅后即焚 默认是非阅后即焚
	public long orderId; // 如果是订单 的话,应该记录下来
	@JSONField(name = "messageId")
	public String longId = ""; // 如果mtp==> 0,则为消息唯一id,用于幂等操作
	@JSONField(serialize = false)
	public boolean opened; // 消息是否已读,即是否已点开查看

	public int myIdentity = 1;// 我在这个关系总中的身分
	public int againstIdentity; // 与我对应的还有一个身份
	public int status = STATUS_SEND;// 消息状态

	public static final int REPLY_REFUSE = 0;
	public static final int REPLY_AGREE = 1;
	public static final int REPLY_NO_ANSWER = 2;

	/**
	 * Each new bean takes the next msgSeed value as longId, so two beans built in a row get ids
	 * such as "41" and "42".
	 */
	public SessionListBean() {
		myIdentity = MyApplication.getInstance().myIdentity;
		againstIdentity = MyApplication.getInstance().otherIdentity;
		longId = MyApplication.getInstance().msgSeed++ + "";
		opened = false;
	}

	/**
	 * The fresh bean's own new longId is overwritten with this one's, so the copy keeps the same
	 * messageId; only mtp differs, and id and userinfo are not carried over.
	 */
	public SessionListBean copy(int mtp) {
		SessionListBean msg = new SessionListBean();
		msg.againstIdentity = againstIdentity;
		msg.myIdentity = myIdentity;
		msg.status = status;
		msg.ephemerality = ephemerality;
		msg.to = to;
		msg.againstIdentity = againstIdentity;
		msg.audioLength = audioLength;
		msg.content = content;
		msg.from = from;
		msg.longId = longId;
		msg.mtp = mtp;
		msg.opened = opened;
		msg.orderId = orderId;
		msg.replyAgree = replyAgree;
		msg.sendTime = sendTime;
		return msg;
	}

	public UserBean userinfo;

	/**
	 * Returns the text before the first ';' plus 元, e.g. "12.50;恭喜" gives "12.50元"; the fallback
	 * applies only when content holds nothing but ';', since split drops trailing empty pieces.
	 */
	@JSONField(serialize = false)
	public String getAwardAmount() {

		String arr[] = content.split(";");
		if (arr.length < 1) {
			return "￥0.00元";
		}

		return (arr[0] + "元");
	}

	@JSONField(serialize = false)
	public String getAwardContent() {
		String arr[] = content.split(";", 2);
		if (arr.length < 2) {
			return "";
		}

		// Everything after the first ';' is returned, including any further ';'.
		return arr[1];
	}

	/**
	 * The msgBody column holds the whole bean as JSON, which leaves out id, opened and the getters
	 * marked serialize=false.
	 */
	public void saveToDB(boolean updateMsgBox) {

		ContentValues values = new ContentValues();

		values.put("fromId", from);
		values.put("toId", to);
		values.put("mtp", mtp);
		values.put("myIdentity", myIdentity);
		values.put("otherIdentity", againstIdentity);
		values.put("msgBody", JSON.toJSONString(this));
		values.put("replyAgree", replyAgree);
		values.put("sendTime", sendTime);
		values.put("longId", longId);
		values.put("status", status);
		values.put("ephemerality", ephemerality);
		SQLiteUtil.getInstance().execInsert("chat_msg",
				values);

		// 类型 8 的消息不更新消息盒子
		if (updateMsgBox && mtp != 8) {
			updateMessBox();
		}
	}

	public void updateMessBox() {
		// 并存储到消息盒子

		ContentValues vs = new ContentValues(); // 信息盒子
		vs.put("msgBody", getMsgDetailInMsgbox());
		vs.put("sendTime", sendTime);
		vs.put("myIdentity", myIdentity);
		vs.put("otherIdentity", againstIdentity);

		// The peer is whichever side is not the logged-in user: a message from user 7 to user 3,
		// seen by user 3, is filed under withWho 7.
		int withWho = from == AppConfig.userBean.dnUserId ? to : from;

		vs.put("withWho", withWho);

		vs.put("orderId", orderId);
		vs.put("chatRelationship", replyAgree);

		// Deleting the old row for this peer and identity pair before inserting leaves one entry
		// per conversation here, holding the latest preview.
		String sql = "delete from msg_box where withWho=" + withWho
				+ " and myIdentity=" + myIdentity + " and otherIdentity="
				+ againstIdentity;
		SQLiteUtil.getInstance().execSQL(sql);
		SQLiteUtil.getInstance().execInsert("msg_box", vs);
	}

	@JSONField(serialize = false)
	public String getMsgDetailInMsgbox() {
		String str = "";
		switch (mtp) {
		case 0:
			str = content;
			break;
		case 1:
			str = "语音消息";
			break;
		case 2:
			str = "视频消息";
			break;
		case 3:
			str = "图片消息";
			break;
		case 5:
		// The sending direction picks the request text; an answer of agree or refuse then replaces
		// it.
		case 6: {
			if (to == AppConfig.userBean.dnUserId) {
				str = "TA向您打招呼申请聊天";
			} else {
				str = "您向TA打招呼申请聊天";
			}

			if (replyAgree == REPLY_AGREE) {
				str = "你们已经是好友了";
			} else if (replyAgree == REPLY_REFUSE) {
				str = "拒绝好友申请";
			}

		}
			break;

		case 7: {
			str = "红包消息";
		}
			break;
		case 8:
		case 11:
		case 20:
			str = content;
			break;
		}
		return str;
	}

	@Override
	public String toString() {
		return "ChatListBean{" + "TAG='" + TAG + '\'' + ", id=" + id
				+ ", from=" + from + ", to=" + to + ", mtp=" + mtp
				+ ", sendTime=" + sendTime + ", content='" + content + '\''
				+ ", audioLength=" + audioLength + ", replyAgree=" + replyAgree
				+ ", ephemerality=" + ephemerality + ", orderId=" + orderId
				+ ", opened=" + opened + ", myIdentity=" + myIdentity
				+ ", otherIdentity=" + againstIdentity + ", longId='" + longId
				+ '\'' + ", status=" + status + '}';
	}
}
