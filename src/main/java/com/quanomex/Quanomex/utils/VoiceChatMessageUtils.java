/*
 * Turns the outcome of a voice or matched ("连线") call into a chat-history status row, stores it in
 * the local database and tells the chat UI about it. Each public insert method follows the same
 * path: map the outcome code and the caller's role to a text, look up the matching msg_box row to
 * borrow its orderId, build a ChatListBean, save it, then reset the box's pinned time through
 * cleanMessageBoxTopStatus. The overloads differ in how "self" is known (the global
 * AppConfig.userBean or a passed UserBean) and in how the UI is told (direct calls on
 * MyApplication models, or a broadcast). The matching variants also require a friendship and an
 * existing msg_box row before writing anything.
 */
package com.quanomex.Quanomex.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.chat.MessageBoxBean;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.tool.TextUtils;

/**
 * description: 语音通话提示信息插入工具类
 */

public class VoiceChatMessageUtils {
	public static final int TYPE_FINISH = 1; // 正常关闭
	public static final int TYPE_EXCEPTION = 2; // 连接异常关闭
	public static final int TYPE_USER_CANCEL = 3; // 用户取消
	public static final int TYPE_AUTO_CANCEL = 4; // 接听方未接听
	public static final int TYPE_REFUSE = 5; // 拒绝接听
	public static final int TYPE_NETWORK_ERRO = 6; // 网络异常

	/**
	 * Uses the global AppConfig.userBean as the local user, so it needs a logged-in user bean to
	 * be set first. The time value is passed to DateUtils.convertTime only for the finish and
	 * exception codes; the other codes ignore it.
	 */
	public static void inserterChatStatusMessage(int type, int hostUserId, int dirUserId, int myIdentity,
			int otherIdentity, long time) {
		// An empty text means no known outcome matched, and the check below then skips every
		// database and UI step, so an unknown type code writes nothing.
		String content = "";
		switch (type) {
		case TYPE_FINISH:
			content = "语音通话时长 " + DateUtils.convertTime(time) + "-通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_EXCEPTION:
			content = "语音通话时长 " + DateUtils.convertTime(time) + "-通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_USER_CANCEL:
			// The same cancel code gives a different text for each side: a host who is the local
			// user sees the "cancelled" text, and the other side sees the "missed call" text.
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "已取消语音通话-已取消";
			} else {
				content = "未接听语音通话-未接听";
			}
			break;
		case TYPE_AUTO_CANCEL:
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "已取消语音通话-已取消";
			} else {
				content = "未接听语音通话-未接听";
			}
			break;
		case TYPE_REFUSE:
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "对方已拒绝-对方已拒绝";
			} else {
				content = "已拒绝语音通话-已拒绝";
			}
			break;
		case TYPE_NETWORK_ERRO:
			content = "因网络异常通话中断,请重新拨打";
			break;
		default:
			break;
		}
		// Only non-empty texts go on; all six defined type codes set one, so only unknown codes
		// reach the skip.
		if (TextUtils.isNotEmpty(content)) {
			int withWho;
			// withWho is always the other party. For example, with local id 100, host 100 and dir
			// 200 it is 200, and with host 200 and dir 100 it is also 200.
			if (hostUserId == AppConfig.userBean.dnUserId) {
				withWho = dirUserId;
			} else {
				withWho = hostUserId;
			}
			// The query selects the conversation box by partner and both identity values; the
			// numbers are built straight into the SQL text.
			String sql = "select * from msg_box where withWho=" + withWho + " and myIdentity="
					+ myIdentity + " and otherIdentity=" + otherIdentity;
			Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
			MessageBoxBean messageBoxBean = null;
			// If several rows match, the last one read wins; no rows leave messageBoxBean null,
			// and orderId then falls back to 0 below.
			while (cursor.moveToNext()) {
				messageBoxBean = new MessageBoxBean();
				// Reads orderId by column position 7, so this depends on the column order of
				// msg_box.
				messageBoxBean.orderId = cursor.getInt(7);
			}
			cursor.close();
			ChatListBean chatListBean = new ChatListBean();
			// Network errors are stored with message type 8; every other outcome uses 21.
			if(type == TYPE_NETWORK_ERRO){
				chatListBean.mtp = 8;
			}else{
				chatListBean.mtp = 21;
			}
			chatListBean.sendTime = System.currentTimeMillis();
			chatListBean.content = content;
			chatListBean.dnMark = UUIDGenerator.getUUID();
			int from;
			// Tracing the same example: host 100 equals local 100, so from is 100 and to is 200;
			// with host 200 and dir 100, from is dir (100) and to is host (200). In both cases
			// from and to swap roles so that the local user is the sender.
			if (hostUserId == AppConfig.userBean.dnUserId) {
				from = hostUserId;
			} else {
				from = dirUserId;
			}
			chatListBean.from = from;
			int to;
			if (hostUserId != AppConfig.userBean.dnUserId) {
				to = hostUserId;
			} else {
				to = dirUserId;
			}
			chatListBean.to = to;
			chatListBean.myIdentity = myIdentity;
			chatListBean.otherIdentity = otherIdentity;
			chatListBean.status = 1;
			chatListBean.replyAgree = 1;
			chatListBean.orderId = messageBoxBean == null ? 0 : messageBoxBean.orderId;
			// The row is saved before the box is updated and the UI is told, so listeners that
			// reread the database see the new message.
			chatListBean.saveToDB(true);
			// Resets toTopTime for the conversation held in MyApplication.sMediaChatTo, not for
			// the withWho computed above.
			cleanMessageBoxTopStatus();
			// Pushes the message straight into the open chat screen only when that screen's
			// partner is the sender or receiver and both identity values match.
			if (chatListBean.from == MyApplication.chatTo
					|| chatListBean.to == MyApplication.chatTo) {
				if (chatListBean.myIdentity == MyApplication.getInstance().myIdentity
						&&chatListBean.otherIdentity == MyApplication.getInstance().otherIdentity) {
					if (MyApplication.chatModel != null)
						MyApplication.chatModel.updateChatData(chatListBean);
				}
			}
			// The message-box list is refreshed whenever its model exists, even if the chat screen
			// was not updated.
			if (MyApplication.chatMsgBoxModel != null) {
				MyApplication.chatMsgBoxModel.refreashLatestMsg();
			}
		}
	}
	/**
	 * Same flow as the first method, but the local user comes from selfUser instead of
	 * AppConfig.userBean. After saving and clearing the pinned time it does not call any
	 * MyApplication model or send a broadcast, so the UI learns of the row only when it next reads
	 * the database.
	 */
	public static void inserterChatStatusMessage(int type, int hostUserId, int dirUserId, int myIdentity,
			int otherIdentity, long time, UserBean selfUser, Context context) {
		String content = "";
		switch (type) {
		case TYPE_FINISH:
			content = "语音通话时长 " + DateUtils.convertTime(time) + "-通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_EXCEPTION:
			content = "语音通话时长 " + DateUtils.convertTime(time) + "-通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_USER_CANCEL:
			if (hostUserId == selfUser.dnUserId) {
				content = "已取消语音通话-已取消";
			} else {
				content = "未接听语音通话-未接听";
			}
			break;
		case TYPE_AUTO_CANCEL:
			if (hostUserId == selfUser.dnUserId) {
				content = "已取消语音通话-已取消";
			} else {
				content = "未接听语音通话-未接听";
			}
			break;
		case TYPE_REFUSE:
			if (hostUserId == selfUser.dnUserId) {
				content = "对方已拒绝-对方已拒绝";
			} else {
				content = "已拒绝语音通话-已拒绝";
			}
			break;
		case TYPE_NETWORK_ERRO:
			content = "因网络异常通话中断,请重新拨打";
			break;
		default:
			break;
		}
		if (TextUtils.isNotEmpty(content)) {
			int withWho;
			if (hostUserId == selfUser.dnUserId) {
				withWho = dirUserId;
			} else {
				withWho = hostUserId;
			}
			String sql = "select * from msg_box where withWho=" + withWho + " and myIdentity="
					+ myIdentity + " and otherIdentity=" + otherIdentity;
			Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
			MessageBoxBean messageBoxBean = null;
			while (cursor.moveToNext()) {
				messageBoxBean = new MessageBoxBean();
				messageBoxBean.orderId = cursor.getInt(7);
			}
			cursor.close();
			ChatListBean chatListBean = new ChatListBean();
			if(type == TYPE_NETWORK_ERRO){
				chatListBean.mtp = 8;
			}else{
				chatListBean.mtp = 21;
			}
			chatListBean.sendTime = System.currentTimeMillis();
			chatListBean.content = content;
			chatListBean.dnMark = UUIDGenerator.getUUID();
			int from;
			if (hostUserId == selfUser.dnUserId) {
				from = hostUserId;
			} else {
				from = dirUserId;
			}
			chatListBean.from = from;
			int to;
			if (hostUserId != selfUser.dnUserId) {
				to = hostUserId;
			} else {
				to = dirUserId;
			}
			chatListBean.to = to;
			chatListBean.myIdentity = myIdentity;
			chatListBean.otherIdentity = otherIdentity;
			chatListBean.status = 1;
			chatListBean.replyAgree = 1;
			chatListBean.orderId = messageBoxBean == null ? 0 : messageBoxBean.orderId;
			chatListBean.saveToDB(true);
			cleanMessageBoxTopStatus();
		}
	}

	/**
	 * Variant for matched calls: it uses "连线" texts, writes only for friends and adds the message
	 * only to a conversation that already exists.
	 */
	public static void insertMatchingChatStatusMessage(int type, int hostUserId, int dirUserId,
			int myIdentity, int otherIdentity, long time) {
		// Picks the partner id in the same way as withWho below, so the friend check looks at the
		// other party.
		int userId = hostUserId;
		if (hostUserId == AppConfig.userBean.dnUserId) {
			userId = dirUserId;
		}
		boolean isFriend = ChatUtils.isFriend(userId);
		// For a non-friend it returns before any query, so no row is written and no UI is touched.
		if (!isFriend) {
			return;
		}
		String content = "";
		switch (type) {
		case TYPE_FINISH:
			content = "连线通话时长 " + DateUtils.convertTime(time) + "-连线通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_EXCEPTION:
			content = "连线通话时长 " + DateUtils.convertTime(time) + "-连线通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_USER_CANCEL:
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "已取消连线通话-已取消连线通话";
			} else {
				content = "未接听连线通话-未接听连线通话";
			}
			break;
		case TYPE_AUTO_CANCEL:
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "已取消连线通话-已取消连线通话";
			} else {
				content = "未接听连线通话-未接听连线通话";
			}
			break;
		case TYPE_REFUSE:
			if (hostUserId == AppConfig.userBean.dnUserId) {
				content = "对方已拒绝-对方已拒绝";
			} else {
				content = "已拒绝语音通话-已拒绝";
			}
			break;
		case TYPE_NETWORK_ERRO:
			content = "因网络异常通话中断,请重新拨打";
			break;
		default:
			break;
		}
		if (TextUtils.isNotEmpty(content)) {
			int withWho;
			if (hostUserId == AppConfig.userBean.dnUserId) {
				withWho = dirUserId;
			} else {
				withWho = hostUserId;
			}
			String sql = "select * from msg_box where withWho=" + withWho + " and myIdentity="
					+ myIdentity + " and otherIdentity=" + otherIdentity;
			Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
			MessageBoxBean messageBoxBean = null;
			while (cursor.moveToNext()) {
				messageBoxBean = new MessageBoxBean();
				messageBoxBean.orderId = cursor.getInt(7);
			}
			cursor.close();
			// Unlike the plain voice methods, a missing msg_box row ends here, so no new
			// conversation is started by a call status. Because of this, the orderId fallback to 0
			// further down is never used on this path.
			if (messageBoxBean == null) {
				return;
			}
			ChatListBean chatListBean = new ChatListBean();
			if(type == TYPE_NETWORK_ERRO){
				chatListBean.mtp = 8;
			}else{
				chatListBean.mtp = 21;
			}
			chatListBean.sendTime = System.currentTimeMillis();
			chatListBean.content = content;
			chatListBean.dnMark = UUIDGenerator.getUUID();
			int from;
			if (hostUserId == AppConfig.userBean.dnUserId) {
				from = hostUserId;
			} else {
				from = dirUserId;
			}
			chatListBean.from = from;
			int to;
			if (hostUserId != AppConfig.userBean.dnUserId) {
				to = hostUserId;
			} else {
				to = dirUserId;
			}
			chatListBean.to = to;
			chatListBean.myIdentity = myIdentity;
			chatListBean.otherIdentity = otherIdentity;
			chatListBean.status = 1;
			chatListBean.replyAgree = 1;
			chatListBean.orderId = messageBoxBean == null ? 0 : messageBoxBean.orderId;
			chatListBean.saveToDB(true);
			cleanMessageBoxTopStatus();
			if (chatListBean.from == MyApplication.chatTo
					|| chatListBean.to == MyApplication.chatTo) {
				if (chatListBean.myIdentity == MyApplication.getInstance().myIdentity
						&&chatListBean.otherIdentity == MyApplication.getInstance().otherIdentity) {
					if (MyApplication.chatModel != null)
						MyApplication.chatModel.updateChatData(chatListBean);
				}
			}
			if (MyApplication.chatMsgBoxModel != null) {
				MyApplication.chatMsgBoxModel.refreashLatestMsg();
			}
		}
	}

	/**
	 * Same as the matching variant above, but the local user for role checks comes from selfUser,
	 * and the UI is told through a broadcast built from context.
	 */
	public static void insertMatchingChatStatusMessage(int type, int hostUserId, int dirUserId,
			int myIdentity, int otherIdentity, long time, UserBean selfUser, Context context) {
		int userId = hostUserId;
		if (hostUserId == AppConfig.userBean.dnUserId) {
			userId = dirUserId;
		}
		boolean isFriend = ChatUtils.isFriend(userId);
		if (!isFriend) {
			return;
		}
		String content = "";
		switch (type) {
		case TYPE_FINISH:
			content = "连线通话时长 " + DateUtils.convertTime(time) + "-连线通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_EXCEPTION:
			content = "连线通话时长 " + DateUtils.convertTime(time) + "-连线通话时长 "
					+ DateUtils.convertTime(time);
			break;
		case TYPE_USER_CANCEL:
			if (hostUserId == selfUser.dnUserId) {
				content = "已取消连线通话-已取消连线通话";
			} else {
				content = "未接听连线通话-未接听连线通话";
			}
			break;
		case TYPE_AUTO_CANCEL:
			if (hostUserId == selfUser.dnUserId) {
				content = "已取消连线通话-已取消连线通话";
			} else {
				content = "未接听连线通话-未接听连线通话";
			}
			break;
		case TYPE_REFUSE:
			if (hostUserId == selfUser.dnUserId) {
				content = "对方已拒绝-对方已拒绝";
			} else {
				content = "已拒绝语音通话-已拒绝";
			}
			break;
		case TYPE_NETWORK_ERRO:
			content = "因网络异常通话中断,请重新拨打";
			break;
		default:
			break;
		}
		if (TextUtils.isNotEmpty(content)) {
			int withWho;
			if (hostUserId == selfUser.dnUserId) {
				withWho = dirUserId;
			} else {
				withWho = hostUserId;
			}
			String sql = "select * from msg_box where withWho=" + withWho + " and myIdentity="
					+ myIdentity + " and otherIdentity=" + otherIdentity;
			Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
			MessageBoxBean messageBoxBean = null;
			while (cursor.moveToNext()) {
				messageBoxBean = new MessageBoxBean();
				messageBoxBean.orderId = cursor.getInt(7);
			}
			cursor.close();
			if (messageBoxBean == null) {
				return;
			}
			ChatListBean chatListBean = new ChatListBean();
			if(type == TYPE_NETWORK_ERRO){
				chatListBean.mtp = 8;
			}else{
				chatListBean.mtp = 21;
			}
			chatListBean.sendTime = System.currentTimeMillis();
			chatListBean.content = content;
			chatListBean.dnMark = UUIDGenerator.getUUID();
			int from;
			if (hostUserId == selfUser.dnUserId) {
				from = hostUserId;
			} else {
				from = dirUserId;
			}
			chatListBean.from = from;
			int to;
			if (hostUserId != selfUser.dnUserId) {
				to = hostUserId;
			} else {
				to = dirUserId;
			}
			chatListBean.to = to;
			chatListBean.myIdentity = myIdentity;
			chatListBean.otherIdentity = otherIdentity;
			chatListBean.status = 1;
			chatListBean.replyAgree = 1;
			chatListBean.orderId = messageBoxBean == null ? 0 : messageBoxBean.orderId;
			chatListBean.saveToDB(true);
			cleanMessageBoxTopStatus();
			// The broadcast carries the saved bean under the key "chat_data" with the action
			// "update_chat_data", so receivers registered for that action can add it to their
			// lists.
			Intent updateChatListIntent = new Intent();
			updateChatListIntent.setAction("update_chat_data");
			// Setting the package keeps delivery to receivers inside this app's own package.
			updateChatListIntent.setPackage(context.getPackageName());
			updateChatListIntent.putExtra("chat_data", chatListBean);
			context.sendBroadcast(updateChatListIntent);
		}
	}

	/**
	 * Clears the pinned time (toTopTime set to 0) of the msg_box row chosen by the withWho and
	 * identity values in MyApplication.sMediaChatTo. It needs that field to be set before any
	 * insert method runs, because it reads the field directly.
	 */
	public static void cleanMessageBoxTopStatus() {
		String sql = "update msg_box set toTopTime=0 where withWho="
				+ MyApplication.sMediaChatTo.withWho + " and myIdentity="
				+ MyApplication.sMediaChatTo.dnMyIdentity + " and otherIdentity="
				+ MyApplication.sMediaChatTo.dnAgainstIdentity;
		// The update runs on its own after the message save, not in a shared transaction, so a
		// failure here leaves the saved message in place.
		SQLiteUtil.getInstance().execSQL(sql);
	}
}
