/*
 * A centered popup that asks for an organization code and submits it to the addorganpercode
 * endpoint along with the logged-in user's id and token. The constructor inflates the layout,
 * finds the input and tips views and wires the cancel and confirm buttons. setTips can be chained
 * after construction to show or hide the hint text. Confirm sends the request, and the popup
 * closes with a toast when the server marks the reply ok or when the request fails.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import okhttp3.Response;

class InputPopupWindow extends PopupView {
    private TextView tvTips;
    private EditText etInput;
    private Context context;

    public InputPopupWindow(Context context) {
        super(context);
        this.context = context;
        inflate(R.layout.popup_input_code);
        params.gravity = Gravity.CENTER;

        etInput = (EditText) findViewById(R.id.et_input);
        tvTips = (TextView) findViewById(R.id.tv_tips);

        // Not cancelable, so it closes only through the cancel button or an outcome in checkCode.
        setCancelable(false);
        initListener();
    }

    /**
     * An empty tips string hides the tips view; otherwise the text is set. Returns this so calls
     * can be chained.
     */
    public InputPopupWindow setTips(String tips) {
        if (TextUtils.isEmpty(tips))
            tvTips.setVisibility(View.GONE);
        else
            tvTips.setText(tips);
        return this;
    }

    private void initListener() {
        findViewById(R.id.tv_input_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
    }

    private void checkCode() {
        ReqOrgCode reqOrgCode = new ReqOrgCode();
        reqOrgCode.dnUserId = AppConfig.userBean.dnUserId;
        reqOrgCode.dnToken = AppConfig.userBean.dnToken;
        // The code is sent exactly as typed, with no trimming or empty check.
        reqOrgCode.dnOrgCode = String.valueOf(etInput.getText());
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "addorganpercode", new TransToJson(reqOrgCode), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    RespJudgeOrganization organization = trans.toJavaObj(RespJudgeOrganization.class);
                    // Status 1 means the user joined the organization; any other status is
                    // reported as a wrong code. Both paths close the popup, while a reply the
                    // server does not mark ok leaves it open with no message.
                    if (organization.status == 1) {
                        dismiss();
                        makeShortToast("加入机构成功");
                    } else {
                        dismiss();
                        makeShortToast("验证码输入有误");
                    }
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                dismiss();
                makeShortToast("请求错误");
            }
        });
    }

}
