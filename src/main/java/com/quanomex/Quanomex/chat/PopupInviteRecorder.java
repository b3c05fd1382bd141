/*
 * A centered popup, not closed by the back key, that answers a recorder invitation over the chat
 * socket. Both buttons build a ReqRecorderResult from mChatTo's identities and withWho, send it
 * with command RESPONSE_RECORDER, then dismiss. Receive sends dnAction 1 and Refuse sends 0, so
 * either button replies before closing.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.bean.socket.request.ReqRecorderResult;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.ui.PopupView;

public class PopupInviteRecorder extends PopupView {
	private TextView tv_name;
	private Button tv_Receive, tv_Refuse;
	private MediaChatTo mChatTo;
	private int id;
	private Activity mActivity;

	public PopupInviteRecorder(Activity context, MediaChatTo chatTo) {
		super(context);
		this.id = id;
		inflate(R.layout.invite_recorder_dialog);
		mActivity = context;
		// Kept by reference and read at click time, so its values are taken when a button is
		// pressed.
		mChatTo = chatTo;
		this.params.gravity = Gravity.CENTER;
		setCancelable(false);// 设置返回键不取消弹窗
		initView();
	}

	public void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_Receive = (Button) findViewById(R.id.tv_Receive);
		tv_Refuse = (Button) findViewById(R.id.tv_Refuse);
		// Must follow the findViewById calls above, since the listeners are attached to those
		// buttons.
		initData();
	}

	public void initData() {
		tv_Refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReqRecorderResult reqRecorderResult = new ReqRecorderResult();
				// 0 marks a refusal; the Receive handler sends 1.
				reqRecorderResult.dnAction = 0;
				reqRecorderResult.dnAgainstIdentity = mChatTo.dnAgainstIdentity;
				reqRecorderResult.dnMyIdentity = mChatTo.dnMyIdentity;
				reqRecorderResult.dnReqUserId = mChatTo.withWho;
				ChatUtils.sendMessage(reqRecorderResult, SocketCommandType.RESPONSE_RECORDER);
				dismiss();
			}
		});

		tv_Receive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReqRecorderResult reqRecorderResult = new ReqRecorderResult();
				reqRecorderResult.dnAction = 1;
				reqRecorderResult.dnAgainstIdentity = mChatTo.dnAgainstIdentity;
				reqRecorderResult.dnMyIdentity = mChatTo.dnMyIdentity;
				reqRecorderResult.dnReqUserId = mChatTo.withWho;
				ChatUtils.sendMessage(reqRecorderResult, SocketCommandType.RESPONSE_RECORDER);
				dismiss();
			}
		});
	}

}
