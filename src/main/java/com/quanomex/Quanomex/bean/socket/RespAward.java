/*
 * Turns an award into a ChatListBean of type 7 whose content is laid out as amount;message, with
 * status and replyAgree set to 1.
 */
package com.quanomex.Quanomex.bean.socket;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.gardeno.tool.TextUtils;

public class RespAward {

    public static final String delimiter = ";";

    public int fromUserId;
    public int toUserId;
    public long dnOrderId;
    public float amount;
    public String msg;
    public long time;
    public int dnMyIdentity;    // 发送方的身份
    public int dnAgainstIdentity;  //接收方的身份


    public ChatListBean toChatListBean(){
        ChatListBean bean = new ChatListBean();
        bean.from = fromUserId;
        bean.to = toUserId;
        // amount is divided by 100, so 1250 becomes 12.5 before getMoney pads it.
        bean.content = getMoney(amount / 100f) + delimiter + msg;
        bean.sendTime = time;
        bean.mtp = 7;
        bean.orderId = dnOrderId;

        // The identities come from the sender's side, so they are swapped when the current user is
        // the receiver.
        if(fromUserId == AppConfig.userBean.dnUserId){
            bean.myIdentity = dnMyIdentity;
            bean.otherIdentity = dnAgainstIdentity;
        }else{
            bean.myIdentity = dnAgainstIdentity;
            bean.otherIdentity = dnMyIdentity;
        }

        bean.status = 1;
        bean.replyAgree = 1;

        return  bean;
    }


    // 补足两位小数
    private String getMoney(float money ){
        String sMoney = TextUtils.StringValueOf(money);
        int point  = sMoney.indexOf(".");
        if(point> 0 ){
            int diff = point + 3 -sMoney.length();
            for(int i=0;i<diff;i++){
                sMoney+="0";
            }
        }
        return sMoney;
    }

}
