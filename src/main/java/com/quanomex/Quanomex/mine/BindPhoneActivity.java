/*
 * Binds a phone number to the current user in two steps: the user requests an SMS code for the
 * typed number, then submits the number and code. While the code request is in flight, its button
 * is disabled. The commit posts to "bindtele" and, on success, updates the cached user and closes
 * the screen.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqBindPhone;
import com.quanomex.Quanomex.bean.ReqValidateCode;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ValidateUtil;

import okhttp3.Response;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity {
	
	private EditText mTxtPhone;
	private TextView mBtnGetCode;
	private EditText mTxtCode;
	private TextView mBtnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initView();
	}

	@Override
	protected void initView() {
		
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTxtPhone = (EditText) findViewById(R.id.bind_phone);
		mBtnGetCode = (TextView) findViewById(R.id.bind_phone_get_code);
		mTxtCode = (EditText) findViewById(R.id.bind_phone_code);
		mBtnCommit = (TextView) findViewById(R.id.bind_phone_commit);
		
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps send no duplicate code requests. It is
				// re-enabled on every path: at once for an invalid number, and in both the success
				// and the error callback.
				mBtnGetCode.setEnabled(false);
				if(!ValidateUtil.checkPhoneNumber(mTxtPhone.getText().toString())){
					makeShortToast(R.string.register_validate_phone);
					mBtnGetCode.setEnabled(true);
				}else{
					// Sends the typed number with the ReqValidateCode.bind_phone constant to
					// "validatetele".
					ReqValidateCode req = new ReqValidateCode(TextUtils.StringValueOf(mTxtPhone.getText()), ReqValidateCode.bind_phone);
					OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "validatetele", new TransToJson(req), new StringCallback() {

						@Override
						public void onSuccessL(String string, RespTrans trans, int requestCode, Response response) {
							mBtnGetCode.setEnabled(true);
							RespTrans respTrans = JSON.parseObject(string, RespTrans.class);
							// The outcome is read from trans; when the server rejects the request,
							// its errMsg is shown in a long toast.
							if (trans.isOk()) {
								makeShortToast("验证码已发送至您的手机，请注意查收");
							} else {
								makeLongToast(trans.errMsg);
							}
						}
						
						@Override
						public void onErrorL(int requestCode, Response response) {
							super.onErrorL(requestCode, response);
							mBtnGetCode.setEnabled(true);
						}

					});
				}
			
			}
		});
		
		mBtnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is filled from the fields before validation. The phone format is
				// checked first, then only that a code was entered; whether the code is correct is
				// left to the server.
				final ReqBindPhone req = new ReqBindPhone();
				req.dnTele = TextUtils.StringValueOf(mTxtPhone.getText());
				req.dnSmsCode = TextUtils.StringValueOf(mTxtCode.getText());
				
				if(!ValidateUtil.checkPhoneNumber(TextUtils.StringValueOf(mTxtPhone.getText()))){
					makeShortToast("手机号码不正确");
				}else if(TextUtils.isEmpty(req.dnSmsCode)){
					makeShortToast("请输入验证码");
				}else{
					OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "bindtele", new TransToJson(req), new StringCallback() {
						@Override
						public void onSuccessL(String string, RespTrans trans, int requestCode, Response response) {
							if(trans.isOk()){
								// The cached user's phone is changed only after the server
								// confirms. The number stored is the one sent in the request.
								AppConfig.userBean.dnTele = req.dnTele;
								makeShortToast("绑定成功");
								finish();
							}else{
								// On failure a fixed message is shown and the screen stays open,
								// so the user can retry.
								makeShortToast("绑定失败");
							}
						}
					});
				}
			}
		});

	}

}
