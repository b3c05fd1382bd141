/*
 * Handles the contact fragment's clicks. Toolbar views open the drawer, LineActivity or the
 * message box, or show and hide the filter tabs. List taps, from either the AdapterView or the
 * three tagged item views, go to clickUserItem. That method routes by who was tapped. The user's
 * own entry posts "onofftoggle" and updates dnImSwitch. An account in an exception state only gets
 * a dialog. When both ids are at least 1000000, a guider gets a CHAT_HI_NEW check over the socket
 * and a non-guider's profile opens. Any other pair goes straight to ChatActivity. Along the way it
 * writes the shared MyApplication.chatTo and chatToUser fields and fragment.isPressd.
 */
package com.quanomex.Quanomex.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqCheckChatHi;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatMessageBoxActivity;
import com.quanomex.Quanomex.line.LineActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.base.BaseFragmentModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import okhttp3.Response;

public class MainChatContactModel extends BaseFragmentModel implements AdapterView.OnItemClickListener {

	private MainChatContactFragment fragment;
	public MainChatContactModel(MainChatContactFragment context) {
		super(context);
		this.fragment = context;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fragment_contant_menu:
				// Opens the drawer on the leftMine view held by MyApplication.mainFragment.
				fragment.get_mDrawerLayout().openDrawer(MyApplication.mainFragment.leftMine);
				break;
			case R.id.fragment_contant_logo:
				Intent intent2 = new Intent(fragment.getActivity(), LineActivity.class);
				fragment.getActivity().startActivity(intent2);
				break;
			case R.id.fragment_contant_filter:
				fragment.mDropDownMenu.setTabsVisible(!fragment.mDropDownMenu.getTabsVisible());
				break;
			case R.id.fragment_contant_msgbox:
				openActivity(ChatMessageBoxActivity.class);
				break;
			case R.id.iv_entrance_line:
				fragment.ivEntranceLine.setVisibility(View.GONE);
				openActivity(LineActivity.class);
				break;
			// These three item views carry their UserBean in the view tag. Each one is routed like
			// a list row.
			case R.id.fragment_contant_list_item_1:
			case R.id.fragment_contant_list_item_2:
			case R.id.fragment_contant_list_item_3:
				UserBean user = (UserBean) v.getTag();
				this.clickUserItem(user);
				break;
		}
	}
	/**
	 * Id of the last user passed to clickUserItem. It starts at 0, so the first tap on any nonzero
	 * id resets fragment.isPressd.
	 */
	private int lastUserId;


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes fragment.mDatas directly, with no offset.
		UserBean user = fragment.mDatas.get(position);
		this.clickUserItem(user);
	}

	private void clickUserItem(final UserBean user) {
        // 判断点击的对象是否还是上次的人员
        if (lastUserId != user.dnUserId) {
            lastUserId = user.dnUserId;
            // isPressd goes back to false when a different user is tapped. It is set to true only
            // after a chat check is sent.
            fragment.isPressd = false;
        }

        // 选中对象是我自己的处理
        if (user.dnUserId == AppConfig.userBean.dnUserId) {
            // Posts an empty ReqBase. On an ok reply, it copies the returned dnImSwitch into the
            // shared user bean, calls switchIm on the main activity, and redraws the list. No
            // error handler is given.
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "onofftoggle", new TransToJson(new ReqBase()), new StringCallback() {
                @Override
                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                    if (trans.isOk()) {
                        RespUserIMSwitch imSwitch = trans.toJavaObj(RespUserIMSwitch.class);
                        AppConfig.userBean.dnImSwitch = imSwitch.dnImSwitch;
                        ((MainFragmentActivity) fragment.getActivity()).mineModel.switchIm();
                        fragment.mCommAdapter.notifyDataSetChanged();
                    }
                }
            });

            // The user's own entry never goes on to a chat or profile screen.
            return;
        }

        // 联系人账户异常不能聊天
        if (user.isAccountExcep()) {
            new AlertDialog.Builder(fragment.getContext()).
                    setMessage("对方账户异常，暂时无法沟通").setCancelable(false).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
            return;
        }

        // Both ids must be at least 1000000. For example, 1000005 tapped by 1000010 takes this
        // branch, while either side at 999999 opens the chat directly.
        if (user.dnUserId >= 1000000 && AppConfig.userBean.dnUserId >= 1000000) {
            if (user.isGuider()) {
                MyApplication.chatTo = user.dnUserId; // 聊天对象ID
                MyApplication.chatToUser = user; // 聊天对象user
                // Both identities are reset to 0 before being copied into the check request.
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 0;

                // 验证聊天权限
                ReqCheckChatHi req = new ReqCheckChatHi();
                req.dnDirUserId = user.dnUserId;
                req.dnMyIdentity = MyApplication.getInstance().myIdentity; // 我的身份
                req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity; // 对方身份
                ChatUtils.sendMessage(req, SocketCommandType.CHAT_HI_NEW);// 发送验证消息给服务器

                fragment.isPressd = true;
            } else {
                Intent intent1 = new Intent(fragment.getActivity(),
                        UserInfoActivity.class);
                intent1.putExtra("userId", user.dnUserId);
                // Tells UserInfoActivity it was opened from here, with the value 2.
                intent1.putExtra("from_type", 2);
                fragment.getActivity().startActivity(intent1);
            }
        } else {
            MyApplication.chatTo = user.dnUserId; // 聊天对象ID
            MyApplication.chatToUser = user; // 聊天对象user
            Intent intent = new Intent(fragment.getActivity(),ChatActivity.class);
            // Direct chats open with chatRelationship 1 and no server check first.
            intent.putExtra("chatRelationship", 1);
            fragment.getActivity().startActivity(intent);
        }
    }
	
	/**
	 * Opens UpdateInfoActivity with request code 1 and a bundle whose "openByOther" is true.
	 */
	protected void openUpdateSelfForResult() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("openByOther", true);
		openActivityForResult(UpdateInfoActivity.class, 1, bundle);
	}

}
