/*
 * A bottom popup offering block, report and cancel actions for another user. show(userId,
 * blackStatus) stores the target before displaying, and both actions read those fields. Reporting
 * posts JSON over HTTP and dismisses the popup when the response arrives; blocking sends a socket
 * command that flips the current block state.
 */
package com.quanomex.Quanomex.user;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqBlack;
import com.quanomex.Quanomex.bean.verify.ReqUserReport;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.ui.PopupView;

import okhttp3.Response;

public class UserInfoMorePopu extends PopupView implements View.OnClickListener {
	
	private int userId;
	private int blackStatus;
	/**
	 * Gravity is set before inflating, and the three buttons all route to onClick, which tells
	 * them apart by view id.
	 */
	public UserInfoMorePopu(Context context) {
		super(context);
		params.gravity=Gravity.BOTTOM;
		inflate(R.layout.layout_user_more_popu);
		findViewById(R.id.black).setOnClickListener(this);
		findViewById(R.id.report).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report:
			report();
			break;
		case R.id.cancel:
			dismiss();
			break;
		case R.id.black:
			updateBlacklist();
			break;
		}
	}
	
	/**
	 * Use this rather than the inherited show(), since report and updateBlacklist read userId and
	 * blackStatus, which otherwise stay at 0.
	 */
	public void show(int userId, int blackStatus){
		this.userId = userId;
		this.blackStatus = blackStatus;
		super.show();
	}
	/**
	 * 举报用户
	 */
	private void report(){
		ReqUserReport userReport = new ReqUserReport();
		userReport.dnDirUserId = userId;
		// The popup is dismissed after the toast in onSuccessL, whether the server accepted the
		// report or returned errMsg.
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "user/report", new TransToJson(userReport), new StringCallback() {
			
			@Override
			public void onSuccessL(String string, RespTrans respTrans, int source, Response response) {
				if (respTrans.isOk()) {
					UserInfoMorePopu.this.makeShortToast("举报成功");
				}else{
					UserInfoMorePopu.this.makeShortToast(respTrans.errMsg);
				}
				UserInfoMorePopu.this.dismiss();
			}
		});
	}
	/**
	 * 更新黑名单
	 */
	private void updateBlacklist(){
		ReqBlack reqBlack = new ReqBlack();
		reqBlack.dnDirId = userId;
		reqBlack.dnAgainstIdentity = 0;
		reqBlack.dnMyIdentity = 0;
		// Inverts the current state: status 1 sends action 0 (unblock), and any other status sends
		// 1 (block). The toast appears immediately, before the socket message is sent, not in
		// response to a reply.
		reqBlack.dnAction = blackStatus == 1 ? 0 : 1;
		if (reqBlack.dnAction == 1) {
			Toast.makeText(mContext, "已拉黑", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "拉黑已取消", Toast.LENGTH_SHORT).show();
		}

		ChatUtils.sendMessage(reqBlack, SocketCommandType.USER_BLACK);
	}

}
