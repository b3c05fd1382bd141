/*
 * Shows a centred popup that cannot be cancelled, asking whether to accept a friend request from
 * the current match. Refuse only dismisses it. Agree acts only while
 * MyApplication.sMediaObject.firstLine exists and isMatching is true: it sends a ReqAddFriend for
 * that user through ChatUtils with command 10305, records the friend message locally, and
 * dismisses.
 */
package com.quanomex.Quanomex.online;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.socket.request.ReqAddFriend;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.ui.PopupView;

public class PopuAddFriend extends PopupView {


    private TextView agree;//同意
    private TextView refuse;//拒绝


    public PopuAddFriend(Context context) {
        super(context);

        inflate(R.layout.add_friend_pop);
        params.gravity = Gravity.CENTER;
        setCancelable(false);

        initView();


    }

    private void initView() {
        refuse = (TextView) findViewById(R.id.refuse);
        refuse.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        agree = (TextView) findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the match has ended or firstLine was cleared (as doCancel does), the tap does
                // nothing and the popup stays open.
                if(MyApplication.sMediaObject.firstLine != null && MyApplication.sMediaObject.firstLine.isMatching){
                    // 添加好友
                    ReqAddFriend addFriend = new ReqAddFriend();
                    addFriend.dnAgUserId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
                    ChatUtils.sendMessage(addFriend,10305);
                    ChatUtils.addFriendMsg(MyApplication.sMediaObject.firstLine.getDnDirUserId());
                    dismiss();
                }
            }
        });

    }

}
