package com.quanomex.Quanomex.bean.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.chat.AvailableArrangementBean;
import com.gardeno.io.SQLiteUtil;
import com.weight.BadgeView;

public class MessageBoxBean {
    //	主键
    public int msg_id;
    public int unreadCount;
    //    聊天方
    public int withWho;
    //    消息内容
    public String lastMsg;
    //    消息发送时间
    public long lastTime;
    //    我的身份
    public int myIdentity;
    //    对方的身份
    public int otherIdentity;
    //    置顶时间
    public long toTopTime;
    //    订单编号
    public long orderId;
    //    招呼的应答关系
    public int chatRelationship = -1;
    public int avatar;
    //    头像图片地址
    public String avatarUrl;
    //    用户角色
    public int role;
    //    	擅长领域
    public String skill;
    //    心情
    public int mood;
    //    昵称
    public String nickName;
    //    	专家类型
    public int doctorType;
    //    	关注与否
    public int followType;
    //    姓名
    public String realName;
    //    用户主键
    public int userId;

    public MessageBoxBean() {
    }

    // 在消息盒子中的显示状态
    public int status;

    // 统计未读消息数并重写消息盒子记录
    public int updateUnreadCount() {
        String sql = "select count(`id`) `count` from chat_msg where (`fromId`=" + withWho + " or `toId`=" + withWho + ") and `myIdentity`=" + myIdentity + " and `otherIdentity`=" + otherIdentity + " and `status`=1";
        Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
        while (cursor.moveToNext()) {
            this.unreadCount = cursor.getInt(0);
        }
        SQLiteUtil.getInstance().execDeleteRow("msg_box", "id", "" + msg_id);
        ContentValues messageBoxContentValues = new ContentValues();
        messageBoxContentValues.put("id", msg_id);
        messageBoxContentValues.put("withWho", withWho);
        messageBoxContentValues.put("msgBody", lastMsg);
        messageBoxContentValues.put("myIdentity", myIdentity);
        messageBoxContentValues.put("otherIdentity", otherIdentity);
        messageBoxContentValues.put("sendTime", lastTime);
        messageBoxContentValues.put("toTopTime", toTopTime);
        messageBoxContentValues.put("orderId", orderId);
        messageBoxContentValues.put("chatRelationship", chatRelationship);
        SQLiteUtil.getInstance().execInsert("msg_box", messageBoxContentValues);//写入本地数据库
        cursor.close();
        return unreadCount;
    }

    public MessageBoxBean(Cursor cur) {
        this.msg_id = cur.getInt(0);
        this.withWho = cur.getInt(1);
        this.lastMsg = cur.getString(2);
        this.lastTime = cur.getLong(3);
        this.myIdentity = cur.getInt(4);
        this.otherIdentity = cur.getInt(5);
        this.toTopTime = cur.getLong(6);
        this.orderId = cur.getInt(7);
        this.chatRelationship = cur.getInt(8);
        this.avatar = cur.getInt(9);
        this.avatarUrl = cur.getString(10);
        this.role = cur.getInt(11);
        this.skill = cur.getString(12);
        this.mood = cur.getInt(13);
        this.nickName = cur.getString(14);
        this.doctorType = cur.getInt(15);
        this.followType = cur.getInt(16);
        this.realName = cur.getString(17);
        this.userId = cur.getInt(18);
    }

    public UserBean getUserBean() {
        UserBean userBean = new UserBean();
        userBean.dnUserId = userId;
        userBean.dnHeadImg = avatar;
        userBean.dnPhotoUrl = avatarUrl;
        userBean.dnRole = role;
        userBean.dnEmotion = mood;
        userBean.dnSkill = skill;
        userBean.dnDoctorType = doctorType;
        userBean.dnUserId = userId;
        userBean.dnNickName = nickName;
        userBean.dnRealName = realName;

        return userBean;
    }

    public AvailableArrangementBean availableBean;

    public boolean canDel() {
        return availableBean == null;
    }

    public boolean availableArrangement(MessageBoxBean bean) {
        return (bean.availableBean != null || bean.orderId > 0);
    }

    public MessageBoxBean displayBadge(BadgeView view) {
        view.setBadgeCount(unreadCount);
        return this;
    }
}
