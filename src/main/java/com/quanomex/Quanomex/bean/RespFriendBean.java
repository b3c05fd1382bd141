/*
 * Friend relation with another user, kept in the local "friend" table. saveToDB replaces that
 * user's row by deleting it and inserting new values. getFriendBean reads the row back by column
 * position, and it returns a default bean when no row exists.
 */
package com.quanomex.Quanomex.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.gardeno.io.SQLiteUtil;
import com.gardeno.tool.TextUtils;

/**
 * 好友关系
 */

public class RespFriendBean {
	public int userId;//对方的id
	
	public int followStatus;//关注状态
	
	public int chatApplyStatus;//聊天申请状态
	
	public boolean black;//拉黑状态
	
	/**
	 * All-default state: not followed, no chat request, not blocked; getFriendBean returns this
	 * when no row is found.
	 */
	public RespFriendBean(){
		userId = 0;
		followStatus = 0;
		chatApplyStatus = 0;
		black = false;
	}
	
	public void saveToDB(){
		ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("chatApplyStatus", chatApplyStatus);
		cv.put("followStatus", followStatus);
		cv.put("black", black);
		
		// Deleting first keeps at most one row per userId, so repeated saves replace the row
		// instead of adding copies.
		SQLiteUtil.getInstance().execDeleteRow("friend", "userId", TextUtils.StringValueOf(userId));
		SQLiteUtil.getInstance().execInsert("friend", cv);
	}
	
	public static RespFriendBean getFriendBean(int userId){
		RespFriendBean bean = new RespFriendBean();
		
		// userId is an int, so the concatenated SQL holds only a number.
		String sql = "select * from `friend` where `userId` ="+userId;
		Cursor c = SQLiteUtil.getInstance().getResultSet(sql);
		// Reads columns 1 to 4 by position, so the table's column order must match; if several
		// rows match, the last one read wins.
		while (c.moveToNext()) {
			bean.userId = c.getInt(1);
			bean.chatApplyStatus = c.getInt(2);
			bean.followStatus = c.getInt(3);
			// The boolean is read back as an int, with nonzero meaning blocked.
			bean.black = c.getInt(4)==0?false:true;
		}
		// The cursor is closed before returning.
		c.close();
		
		return bean;
	}
}
