/*
 * Shows a centered invitation popup that cannot be cancelled, for an incoming voice request from
 * another user. It fills in that user's name, avatar, mood ring, avatar background and level, and
 * lets the local user refuse or accept. The constructor stores the user, the request id and the
 * service type, then inflates the layout. initView then looks up every view before initData binds
 * data and click handlers, because initData writes to those views. Accepting works one way when a
 * matching session is active on the first line of MyApplication.sMediaObject, and another way when
 * it is not.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.request.CancelMatching;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.ui.PopupView;
import com.gardeno.weight.MoodRing;

public class PopupInviteVoice extends PopupView {


    protected MoodRing chatUserMood;
    protected ImageView chatUserAvatarBg;
    protected ImageView chatUserAvatar;
    protected ImageView chatUserLevel;

    private Button tv_Refuse;
    private Button tv_Receive;
    private TextView tv_name;
    private TextView tip;

    private UserBean userBean;
    /**
     * Request id, read only when accepting outside a matching session, where it is passed to
     * sendVoiceReceive.
     */
    private int id;
    /**
     * 0 or less leaves the tip text untouched. 1, 2 and 4 each choose a service label. Any other
     * positive value builds the tip with an empty label.
     */
    private int serviceType = 0;

    /**
     * Order matters: the fields must be set before inflate and initView, because initData reads
     * userBean and serviceType. setCancelable(false) leaves Refuse and Receive as the only ways to
     * close the popup.
     */
    public PopupInviteVoice(Activity context, UserBean userBean, int id,int type) {
        super(context);
        this.userBean = userBean;
        this.id = id;
        this.serviceType = type;

        inflate(R.layout.invitevoicedialog);

        params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        setCancelable(false);
        initView();
    }

    public void initView() {

        chatUserAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        chatUserAvatar = (ImageView) findViewById(R.id.common_avatar);
        chatUserLevel = (ImageView) findViewById(R.id.common_level);
        chatUserMood = (MoodRing) findViewById(R.id.common_mood_ring);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tip = (TextView) findViewById(R.id.tip);
        tv_Receive = (Button) findViewById(R.id.tv_Receive);
        tv_Refuse = (Button) findViewById(R.id.tv_Refuse);
        initData();
    }

    public void initData() {
        String name;

        // The same second-line identity check picks both the name and the avatar variant. A value
        // of 1 gives the real name and the three-argument displayAvatar. Any other value gives the
        // nickname and the default avatar.
        if (MyApplication.sMediaObject.secondLine.getDnAgainstIdentity() == 1){
            name = userBean.dnRealName;
        }else {
            name = userBean.dnNickName;
        }

        tv_name.setText(name);

        if (MyApplication.sMediaObject.secondLine.getDnAgainstIdentity() == 1){
            userBean.displayAvatar(chatUserAvatar, mContext, true);
        }else {
            userBean.displayAvatar(chatUserAvatar, mContext);
        }

        // For example, with serviceType 2 the tip reads the chosen name, then "预约了你", then the
        // case-2 label, then the refund notice.
        if (serviceType>0){
            String serviceName = "";
            switch (serviceType){
                case 1:
                    serviceName="在线倾听";
                    break;
                case 2:
                    serviceName="在线咨询";
                    break;
                case 4:
                    serviceName="5分钟试聊";
                    break;
            }

            tip.setText(name+"预约了你"+serviceName+"，如拒绝将自动退款！");
        }

        userBean.displayMoodRing(chatUserMood);
        userBean.displayAvatarBg(chatUserAvatarBg);
        userBean.displayLevel(chatUserLevel);

        tv_Refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing sends the refusal to the inviting user's dnUserId, then closes the
                // popup.
                ChatUtils.sendVoiceRefuse(userBean.dnUserId);
                dismiss();
            }
        });

        tv_Receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting while first-line matching is active hangs up the matched user, sends a
                // CancelMatching packet, broadcasts a local hang-up, and only then agrees to the
                // voice call.
                if (MyApplication.sMediaObject.firstLine.isMatching){
                    ChatUtils.hangupMatching(MyApplication.sMediaObject.firstLine.getDnDirUserId());
                    ChatUtils.sendMessage(new CancelMatching(),SocketCommandType.CANCEL_MATCHING);

                    // The user to agree with is the second line's host user id, not
                    // userBean.dnUserId.
                    int userId = MyApplication.sMediaObject.secondLine.getDnHostUserId();

                    Intent intent;
                    // The broadcast action depends on whether the matching screen is in the
                    // foreground. Both actions carry intent_is_third_voice set to true; only the
                    // action string differs.
                    if (MyApplication.lifecycle.isMatchingForeground()){
                        intent = new Intent("com.quanomex.receiver.matching_hang_up");
                        intent.putExtra("intent_is_third_voice", true);
                    }else{
                        intent = new Intent("com.quanomex.voice.matching_hang_up");
                        intent.putExtra("intent_is_third_voice", true);
                    }
                    // LocalBroadcastManager delivers only within this app's process. It is
                    // obtained from the application instance, not from the popup's activity.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
                    localBroadcastManager.sendBroadcast(intent);

                    // The agreement carries the second line's own and opposite identities, read at
                    // click time.
                    ChatUtils.sendAgreeVoice(userId,MyApplication.sMediaObject.secondLine.getDnMyIdentity(),MyApplication.sMediaObject.secondLine.getDnAgainstIdentity());
                }else {
                    MyApplication.chatVoiceModle.sendVoiceReceive(userBean.dnUserId, id);
                }
                // The popup closes after either branch of accept.
                dismiss();
            }
        });
    }



}
