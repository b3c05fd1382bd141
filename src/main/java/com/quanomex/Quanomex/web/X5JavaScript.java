/*
 * Exposes methods to JavaScript running in the host activity's WebView so that pages can read the
 * signed-in user from AppConfig.userBean, open native screens through Intents, share links, show
 * toasts and dialogs, and record and upload voice clips. Many entry points write static chat state
 * on MyApplication (chatTo, chatToUser, tempRelationship, myIdentity, otherIdentity) before
 * starting an activity, and several refuse to act while MyApplication.sMediaObject.firstLine is
 * non-null. Some flows are asynchronous. Profiles are fetched with UserCache.getUserByNetwork and
 * continue in one of two Handlers. Price and consultation requests post JSON through OkHttpUtils
 * and react in a StringCallback. Voice uploads get a token first, then upload, then answer the
 * page through JsCallback.
 */
package com.quanomex.Quanomex.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.allaysorrow.MessageBoardActivity;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqRightPriceBean;
import com.quanomex.Quanomex.bean.RespFriendBean;
import com.quanomex.Quanomex.bean.RespRightNowPrice;
import com.quanomex.Quanomex.bean.ShareBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqCheckChatHi;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatMessageBoxActivity;
import com.quanomex.Quanomex.chat.PopuRightNowPrice;
import com.quanomex.Quanomex.chat.PopuTipsDialog;
import com.quanomex.Quanomex.exactreservation.AddOrderInfoActivity;
import com.quanomex.Quanomex.exactreservation.MatchingParameter;
import com.quanomex.Quanomex.exactreservation.MateReslutActivity;
import com.quanomex.Quanomex.exactreservation.PayBondActivity;
import com.quanomex.Quanomex.exactreservation.RobActivity;
import com.quanomex.Quanomex.exactreservation.WaitActivity;
import com.quanomex.Quanomex.exactreservation.bean.req.ReqCall;
import com.quanomex.Quanomex.exactreservation.bean.resp.Resp113;
import com.quanomex.Quanomex.freehelp.HelpLeaveMessageActivity;
import com.quanomex.Quanomex.freehelp.HelpQuestListActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.main.fragment.FreeHelpActivity;
import com.quanomex.Quanomex.main.fragment.JsInterface;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.online.MatchingActivity;
import com.quanomex.Quanomex.reserve.ReserveActivity;
import com.quanomex.Quanomex.studyhall.StudyDetailActivity;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.QiNiuUtils;
import com.gardeno.TaskExecutor;
import com.gardeno.core.record.ErrorCode;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.io.SQLiteUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import web.SafeWebViewBridge.JsCallback;

public class X5JavaScript {
    /**
     * Host activity used as the Context for intents, toasts and dialogs, and as the screen that
     * many methods finish. personalHome casts it to WebX5Activity, so that method needs a host of
     * that type.
     */
    private Activity mActivity;

    public X5JavaScript(Activity activity){
        mActivity = activity;
    }

    /**
     * Token, user id and role all come from AppConfig.userBean, so these getters need a user to be
     * loaded before the page calls them.
     */
    @JavascriptInterface
    public String getToken(){
        Log.i("JsInterface", "getToken: from html");
        return AppConfig.userBean.dnToken;
    }

    @JavascriptInterface
    public int getSelfUserId(){
        Log.i("JsInterface", "getSelfUserId: from html");
        return AppConfig.userBean.dnUserId;
    }

    @JavascriptInterface
    public int getSelfRole(){
        return AppConfig.userBean.dnLoginRole;
    }

    @JavascriptInterface
    public void beginLinebtn() {
        // The matching screen opens only when there is no firstLine. Otherwise a toast reports
        // which of the two blocking states applies.
        if (MyApplication.sMediaObject.firstLine != null) {
            if (!MyApplication.sMediaObject.firstLine.isMatching) {//如果第一叫号在语音对话中不给通行
                MyApplication.makeShortToast("正在语音通话中，不能进行连线！");
            } else {
                MyApplication.makeShortToast("正在连线中");
            }
        } else {
            Intent intent = new Intent(mActivity, MatchingActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void leftBack(){
        // Closes the host activity, and with it the page.
        mActivity.finish();
    }

    /**
     * 进入chat
     */
    @JavascriptInterface
    public void inChat(String userId){
        // Integer.valueOf throws NumberFormatException for a non-numeric id. Navigation continues
        // in handler, which reads msg.obj as the user id and opens chat only for what == 1.
        UserCache.getInstance().getUserByNetwork(Integer.valueOf(userId), handler);
    }

    /**
     *  进入在线用户
     */
    @JavascriptInterface
    public void inOnLineUsers(){
        Intent intent=new Intent(mActivity, MainFragmentActivity.class);
        // The intent_show_type extra picks the section MainFragmentActivity shows: inOnLineUsers
        // passes 1, inAnswer 2 and inStudy 3. Each of them then finishes the web page.
        intent.putExtra("intent_show_type", 1);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 心愿达成界面
     */
    @JavascriptInterface
    public void inAnswer(String answerId){
        // Same navigation as inOnLineUsers with show type 2, and it also forwards answerId
        // unchanged as a String extra.
        Intent intent=new Intent(mActivity, MainFragmentActivity.class);
        intent.putExtra("intent_show_type", 2);
        intent.putExtra("answerId",answerId);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     *  进入心灵修养页面
     */
    @JavascriptInterface
    public void inStudy(){
        Intent intentStudy = new Intent(mActivity, MainFragmentActivity.class);
        intentStudy.putExtra("intent_show_type", 3);
        mActivity.startActivity(intentStudy);
        mActivity.finish();
    }

    /**
     *  进入心灵修养页面详情页
     */
    @JavascriptInterface
    public void inStudyDetail(String dnBlogId){
        Intent intentStudyDetail = new Intent(mActivity, StudyDetailActivity.class);
        // dnBlogId is passed through as the String the page supplied, with no parsing.
        intentStudyDetail.putExtra("dnBlogId",dnBlogId);
        mActivity.startActivity(intentStudyDetail);
        mActivity.finish();
    }

    /**
     * 分享在线用户到微信
     */
    @JavascriptInterface
    public void shareOnlineToWeChat(){
        // The current time is appended as the date parameter, so every share yields a different
        // URL for the same user id.
        String shareUrl = Services.SERVER_URL_H5 + "line/lineIndex.html?dnUserId=" + AppConfig.userBean.dnUserId
                + "&date=" + System.currentTimeMillis();
        // The second argument chooses the share target. This method passes 2 and shareOnlineToPYQ
        // passes 1, with the same link, image and title.
        ShareUtils.share(mActivity, 2, shareUrl,
                "http://www.shareimages.example/static/heart/images/lianxian.png","说点秘密 和神秘人连线...","");
    }

    /**
     * 分享在线用户到朋友圈
     */
    @JavascriptInterface
    public void shareOnlineToPYQ(){
        String shareUrl = Services.SERVER_URL_H5 + "line/lineIndex.html?dnUserId=" + AppConfig.userBean.dnUserId
                + "&date=" + System.currentTimeMillis();
        ShareUtils.share(mActivity, 1, shareUrl,
                "http://www.shareimages.example/static/heart/images/lianxian.png","说点秘密 和神秘人连线...","");
    }

    @JavascriptInterface
    public void shareFreeHelpToWeChat(){
        String shareUrl = Services.SERVER_URL_H5 + "freeHelp/freeHelp.html";
        // Uses the ShareUtils overload that takes a drawable resource id in place of an image URL
        // and has no separate description.
        ShareUtils.share(mActivity, 2, shareUrl, R.mipmap.bangbangbang, "免费解忧 马上消灭不开心！");
    }

    @JavascriptInterface
    public void shareFreeHelpToPYQ(){
        String shareUrl = Services.SERVER_URL_H5 + "freeHelp/freeHelp.html";
        ShareUtils.share(mActivity, 1, shareUrl, R.mipmap.bangbangbang, "免费解忧 马上消灭不开心！");
    }


    /**
     * 跳转到消息盒子
     */
    @JavascriptInterface
    public void skipToMsgBox(){
        Intent intent =new Intent(mActivity, ChatMessageBoxActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 获取未读消息
     */
    @JavascriptInterface
    public int getUnReadMsgCount(){
        // Returns whatever count ChatUtils computes, so the page sees the same number as the
        // native message box.
        return ChatUtils.showMsgUnReadCount();
    }

    @JavascriptInterface
    public void skipToFreeHelp(){
        Intent intent =new Intent(mActivity, FreeHelpActivity.class);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void shareWX(String jsonStr) {
        ShareBean shareBean = JSON.parseObject(jsonStr, ShareBean.class);
        // The page's shareType is inverted into ShareUtils codes: 1 becomes 2, and any other
        // value, such as 0 or 2, becomes 1.
        int shareType = shareBean.shareType == 1 ? 2 : 1;
        ShareUtils.share(mActivity, shareType, shareBean.url
                , shareBean.shareImgUrl, shareBean.shareTitle
                , shareBean.shareDesc);
    }

    @JavascriptInterface
    public void personalHome(String result){
        // The caller's from type decides the outcome. Type 2 returns result to the caller through
        // setResult and closes the page. Type 3 opens UserInfoActivity with result and from_type
        // and closes the page. Any other type does nothing.
        int type= ((WebX5Activity)mActivity).getFromType();
        if(type == 2){
            Intent intent = new Intent();
            intent.putExtra("result",result);
            mActivity.setResult(Activity.RESULT_OK,intent);
            mActivity.finish();
        }else if (type == 3){
            Intent intent=new Intent(mActivity, UserInfoActivity.class);
            intent.putExtra("result",result);
            intent.putExtra("from_type",type);
            mActivity.startActivity(intent);
            mActivity.finish();
        }

    }

    @JavascriptInterface
    public void nextTime(){
        // Delegates with an empty result, so the same from-type routing applies.
        personalHome("");
    }

    @JavascriptInterface
    public void toast(String text){
        Toast.makeText(mActivity,text,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void toast(String text, int duration){
        // duration goes straight to Toast: Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is 1.
        Toast.makeText(mActivity,text,duration).show();
    }

    @JavascriptInterface
    public void testLossTime(long time){
        // Shows the milliseconds between the page's timestamp and now. For example, a page that
        // passes its current time 250 ms before this runs sees roughly "250".
        alert(TextUtils.StringValueOf(System.currentTimeMillis()-time));
    }

    @JavascriptInterface
    public void alert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("123465");
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled by back or an outside touch, so only the OK button
        // dismisses it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    
    /**
     * The int and boolean overloads convert through TextUtils.StringValueOf and reuse the String
     * alert, so all three share one dialog layout.
     */
    @JavascriptInterface
    public void alert(int msg){
        alert(TextUtils.StringValueOf(msg));
    }

    @JavascriptInterface
    public void alert(boolean msg){
        alert(TextUtils.StringValueOf(msg));
    }
    
    @JavascriptInterface
    public String getIMSI(){
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        return imsi;
    }
    
    @JavascriptInterface
    public int getOsSdk(){
        return Build.VERSION.SDK_INT;
    }
    
    @JavascriptInterface
    public void goBack(){
        // mActivity is declared as Activity, so this test passes whenever the field is non-null.
        if(mActivity instanceof Activity){
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public String passJson2Java(JSONObject jo){
        Iterator iterator = jo.keys();
        String res = null;
        // Only the first key the iterator yields is read, giving for example "a: 1" for {"a":1}.
        // With no keys, or if getString throws JSONException, the method returns null.
        if (iterator.hasNext()) {
            try {
                String keyW = (String) iterator.next();
                res = keyW + ": " + jo.getString(keyW);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    @JavascriptInterface
    public JSONObject retBackPassJson(JSONObject jo){
        return jo;
    }

    /**
     * Both overloads return their argument unchanged, which lets a page check which overload the
     * bridge picks for a number or a string.
     */
    @JavascriptInterface
    public int overloadMethod(int val){
        return val;
    }

    @JavascriptInterface
    public String overloadMethod(String val){
        return val;
    }

    /**
     * Plain holder with public fields and no behaviour.
     */
    public static class RetJavaObj{
        public int intField;
        public String strField;
        public boolean boolField;
    }
    
    
    @JavascriptInterface
    public List<JsInterface.RetJavaObj> retJavaObject(){
        JsInterface.RetJavaObj obj = new JsInterface.RetJavaObj();
        obj.intField = 1;
        obj.strField = "mine str";
        obj.boolField = true;
        List<JsInterface.RetJavaObj> rets = new ArrayList<>();
        rets.add(obj);
        return rets;
    }

    @JavascriptInterface
    public void delayJsCallBack(int time, final String backMsg, final JsCallback jsCallback){
        // time is in seconds and is scaled to milliseconds, so 3 schedules the callback after 3000
        // ms on the UI thread. A JsCallbackException from apply is only logged.
        TaskExecutor.scheduleTaskOnUiThread(time * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(backMsg);
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public long passLongType(long i){
        return i;
    }

    /**
     * 电话沟通咨询
     */
    @JavascriptInterface
    public void callChat(int id) {

        // Opens a phone chat with user id. Calling yourself only shows a toast. The user is read
        // from the local UserCache, so the profile must already be cached.
        if (id == AppConfig.userBean.dnUserId) {
            MyApplication.makeShortToast("不能和自己沟通");
        } else {
            final UserBean user = UserCache.getInstance().getUser(id);
            // For a flagged account, the dialog is built on MyApplication.currentActivity rather
            // than mActivity, and nothing else changes.
            if (user.isAccountExcep()) {
                new AlertDialog.Builder(MyApplication.currentActivity).setMessage("对方账户异常，暂时无法沟通").setCancelable(false)
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
            } else {
                MyApplication.chatTo = id;
                MyApplication.chatToUser = user;
                // Unlike the inChat path, this marks the relationship as not temporary and resets
                // both identities to 0 first. The request below reads those identities, so this
                // order decides that it sends 0 and 0.
                MyApplication.tempRelationship = false;
                MyApplication.getInstance().myIdentity = 0;
                MyApplication.getInstance().otherIdentity = 0;
                RespFriendBean.getFriendBean(id);
                ReqCheckChatHi req = new ReqCheckChatHi();
                req.dnDirUserId = id;
                req.dnMyIdentity = MyApplication.getInstance().myIdentity;
                req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
                // Sends the greeting request over the chat socket with command CHAT_HI_NEW. No
                // screen is opened here.
                ChatUtils.sendMessage(req, SocketCommandType.CHAT_HI_NEW);
            }
        }
    }

    /**
     * 即刻沟通
     */
    @JavascriptInterface
    public void callRightNow(int doctorId) {

        // Calling yourself only shows a toast. With no active firstLine, the price is requested
        // directly.
        if (doctorId == AppConfig.userBean.dnUserId) {
            MyApplication.makeShortToast("不能和自己沟通");
        } else if (MyApplication.sMediaObject.firstLine != null) {
            int withWho;
            // Works out who the other party on the active line is and which identity they hold. If
            // this user is host, the other party is the dir user with the against identity;
            // otherwise it is the host with the my identity.
            if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                withWho = MyApplication.sMediaObject.firstLine.getDnDirUserId();
            } else {
                withWho = MyApplication.sMediaObject.firstLine.getDnHostUserId();
            }
            int otherIden;
            if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                otherIden = MyApplication.sMediaObject.firstLine.getDnAgainstIdentity();
            } else {
                otherIden = MyApplication.sMediaObject.firstLine.getDnMyIdentity();
            }
            // During a call, the price is requested only if that call is already with doctorId and
            // the other party's identity is 1. For example, with host 10 (this user), dir 20 and
            // against identity 1, doctorId 20 requests the price, while doctorId 30 shows the tip
            // dialog.
            if (withWho == doctorId && otherIden == 1) {
                requestRight(doctorId);
            } else {
                showRightNowTipDialog();
            }
        } else {
            requestRight(doctorId);
        }
    }

    private void showRightNowTipDialog() {
        PopuTipsDialog dialog = new PopuTipsDialog(mActivity);
        dialog.setCancelable(true);
        dialog.setMessage("通话中，请结束通话后再马上约!");
        dialog.show();
    }

    /**
     * Posts token, own id and target id to doctor/price. Error code -101 shows the server message.
     * Any other code is parsed as RespRightNowPrice and shown in the non-cancelable five-minute
     * price popup.
     */
    private void requestRight(int id) {
        ReqRightPriceBean reqRightPriceBean = new ReqRightPriceBean();
        reqRightPriceBean.dnToken = AppConfig.userBean.dnToken;
        reqRightPriceBean.dnUserId = AppConfig.userBean.dnUserId;
        reqRightPriceBean.dnDoctorUserId = id;
        TransToJson transToJson = new TransToJson(reqRightPriceBean);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctor/price", transToJson, new StringCallback() {
            @Override
            public void onSuccessL(String json, RespTrans trans, int id, Response response) {
                if (trans.errCode == -101) {
                    MyApplication.makeShortToast(trans.errMsg);
                } else {
                    RespRightNowPrice price = trans.toJavaObj(RespRightNowPrice.class);
                    PopuRightNowPrice pop = new PopuRightNowPrice(mActivity, price, PopuRightNowPrice.RIGHT_NOW_TYPE_5_MINUTES);
                    pop.setCancelable(false);
                    pop.show();
                }
            }
        });
    }

    /**
     * 电话沟通咨询 或详解答疑
     */
    @JavascriptInterface
    public void callChat(String id) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id before any check
        // runs.
        callChat(Integer.parseInt(id));
    }

    /**
     * 电话预约咨询 或详解答疑
     */
    @JavascriptInterface
    public void callReserve(int id) {
        // Reserving yourself only shows a toast. Otherwise chatTo is set before the fetch because
        // the handler reads the target from MyApplication.chatTo, not from the message.
        if (id == AppConfig.userBean.dnUserId) {
            MyApplication.makeShortToast("不能预约自己");
        } else {

            MyApplication.chatTo = id;
            UserCache.getInstance().getUserByNetwork(id,new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // This handler ignores msg.what, so any reply from getUserByNetwork sets the
                    // identities (own 1 for a guider, else 0, and other 1) and opens
                    // ReserveActivity.
                    MyApplication.chatToUser = UserCache.getInstance().getUser(MyApplication.chatTo);
                    MyApplication.getInstance().myIdentity = AppConfig.userBean.isGuider()?1:0;
                    MyApplication.getInstance().otherIdentity = 1;
                    Intent intent = new Intent(mActivity, ReserveActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 电话预约咨询 或详解答疑
     */
    @JavascriptInterface
    public void callReserve(String id) {
        // Integer.parseInt throws NumberFormatException for non-numeric input.
        callReserve(Integer.parseInt(id));
    }

    /**
     * 跳到小黑屋
     */
    @JavascriptInterface
    public void jumpToBlackRoom() {
        Log.i("JsInterface", "jumpToBlackRoom: 要跳转到小黑屋啦");
    }

    /**
     * 跳转到订单页面
     */
    @JavascriptInterface
    public void jumpToOrder(String order) {
        Log.i("JsInterface", "jumpToOrder: 跳转到订单页面 " + order);
    }

    /**
     * 跳转到充值
     */
    @JavascriptInterface
    public void jumpToRecharge() {
        Log.i("JsInterface", "jumpToOrder: 跳转到充值 ");
        Intent intent = new Intent(mActivity, RechargeActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 返回用户当前的折扣
     */
    @JavascriptInterface
    public double getDiscount() {
        // Returns the discount stored on the current user as a double, with no rounding.
        return AppConfig.userBean.dnDiscount;
    }

    @JavascriptInterface
    public void hiddenTabBar(String type) {
        Log.i("JsInterface", "hiddenTabBar: 隐藏或者显示下方导航栏/全屏 " + type);
        // Any receiver registered for the action receiver_show_bar gets the page's type string
        // unchanged in the show extra.
        Intent intent = new Intent();
        intent.setAction("receiver_show_bar");
        intent.putExtra("show",type);
        mActivity.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void startRecord(WebView view) {
        // Checks run in order: recording permission, then an active voice line, then an existing
        // recording. Only when all pass does recording start.
        if (ContextCompat.checkSelfPermission(view.getContext(),Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//判断是否有录制语音的权限

            // Without permission, the page's noRecordAuth() function is called and nothing is
            // recorded. The page can then call requestRecordPermission.
            view.loadUrl("javascript:noRecordAuth()");
            return;
        }
        if (MyApplication.sMediaObject.firstLine != null) {
            MyApplication.makeShortToast("正在语音通话中，不能发送语音消息");
            return;
        }
        if (RecordUtil.isRecord()) {
            MyApplication.makeShortToast("已经在录制了");
        } else {
            // ErrorCode.getErrorInfo maps the RecordUtil.record return value. 0 means started, and
            // any other value is passed to makeShortToast unchanged.
            int result = ErrorCode.getErrorInfo(RecordUtil.record(RecordUtil.FLAG_MP3, MyApplication.mainFragment));
            if (result != 0) {
                MyApplication.makeShortToast(result);
            }
        }
    }

    @JavascriptInterface
    public void requestRecordPermission() {
        Context context = mActivity;
        Log.e("TAG",""+(context instanceof MainFragmentActivity));
        // Request code 0. The outcome is delivered to the host activity's
        // onRequestPermissionsResult, not back to the page.
        ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.RECORD_AUDIO},0);
    }

    @JavascriptInterface
    public void cancelRecord() {
        RecordUtil.isCancel();
    }

    /**
     * Reports to exactly one of the two callbacks on each local branch. If no recording is active,
     * or the stop returns an empty path, the page gets "获取录音文件失败". If the path does not exist, it
     * gets "无法获取录音文件".
     */
    @JavascriptInterface
    public void stopRecord(final JsCallback uploadSuc, final JsCallback uploadErr) {
        Log.i("JsInterface", "stopRecord: 停止录音");
        if (RecordUtil.isRecord()) {
            String filePath = RecordUtil.stop();
            Log.i("JsInterface", "filePath:" + filePath);
            if (TextUtils.isEmpty(filePath)) {
                try {
                    uploadErr.apply("获取录音文件失败");
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            } else if (!new File(filePath).exists()) {
                try {
                    uploadErr.apply("无法获取录音文件");
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            } else {
                // The clip is copied under BASE_CACHE_DIR/audio/ as millis_seconds plus the
                // original extension. Seconds are truncated, so a recording time of 12500 ms gives
                // "_12". Later steps use the copied path.
                filePath = FileUtil.copyFile(filePath, MyApplication.BASE_CACHE_DIR
                        + "audio/" + System.currentTimeMillis() + "_" + ((int) (RecordUtil.getRecordTime() / 1000)) + ToolUtils.getExt(filePath));
                // Uploading is two-stage: a token is requested for the copied file, and only in
                // its success handler does the upload start. A token or upload failure reports
                // "上传失败", and a false status reports "录音上传失败".
                QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, filePath), new QiNiuUtils.OnTokenHandler() {
                    @Override
                    public void onResult(String token, QiNiuUtils instance) {
                        instance.upload(new QiNiuUtils.OnUploadHandler() {
                            @Override
                            public void onResult(boolean status, String key, int id, QiNiuUtils instance) {
                                try {
                                    if (status) {
                                        // On success, the page receives the storage key returned
                                        // by the upload, not the local path.
                                        uploadSuc.apply(key);
                                    } else {
                                        uploadErr.apply("录音上传失败");
                                    }
                                } catch (JsCallback.JsCallbackException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int id) {
                                try {
                                    uploadErr.apply("上传失败");
                                } catch (JsCallback.JsCallbackException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onTokenError() {
                        try {
                            uploadErr.apply("上传失败");
                        } catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            try {
                uploadErr.apply("获取录音文件失败");
            } catch (JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String getSelfInfo(WebView web){
        // Returns UserBean.toString(), so the page sees whatever format that method produces.
        return AppConfig.userBean.toString();
    }

    /**
     * Parses the page's JSON into MatchingParameter and passes it as an extra. putExtra needs the
     * type to be Serializable or Parcelable.
     */
    @JavascriptInterface
    /**
     * 开始匹配
     */
    public void matchingBtn(String jsonStr) {

        MatchingParameter parameter = JSON.parseObject(jsonStr, MatchingParameter.class);
        Intent intent = new Intent(mActivity, PayBondActivity.class);
        intent.putExtra("intent_parameter", parameter);
        mActivity.startActivity(intent);
    }

    /**
     * 立即抢单
     */

    @JavascriptInterface
    public void ljqdBtn() {
        Intent intent = new Intent(mActivity, RobActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 详细预约界面按钮点击事件
     */

    @JavascriptInterface
    public void jzyyBtn(int statusCode,long startTime) {
        // MATCHING_WAIT, MATCHING_DISPATCH and MATCHING_1 to MATCHING_5 open WaitActivity with
        // startTime. MATCHING_6 and MATCHING_OVER open MateReslutActivity without it. Any other
        // code does nothing.
        switch (statusCode) {
            case MatchingParameter.MATCHING_WAIT:
                Intent intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);

                break;
            case MatchingParameter.MATCHING_DISPATCH:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_1:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_2:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_3:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_4:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_5:
                intent = new Intent(mActivity, WaitActivity.class);
                intent.putExtra("intent_start_time",startTime);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_6:
                intent = new Intent(mActivity, MateReslutActivity.class);
                mActivity.startActivity(intent);
                break;
            case MatchingParameter.MATCHING_OVER:
                intent = new Intent(mActivity, MateReslutActivity.class);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 立即咨询
     */
    @JavascriptInterface
    public void consultAtOnce(final int id) {

        // Refused while the active line has id as either host or dir user. A line with someone
        // else does not block the request.
        if (MyApplication.sMediaObject.firstLine!=null && (
                MyApplication.sMediaObject.firstLine.getDnHostUserId()==id ||
                        MyApplication.sMediaObject.firstLine.getDnDirUserId()==id)) {
            MyApplication.makeShortToast("正在语音通话中，请先挂断再进行咨询！");
        } else {
            ReqCall req = new ReqCall();
            req.dnUserId = AppConfig.userBean.dnUserId;
            req.dnToken = AppConfig.userBean.dnToken;
            req.dnDoctorId = id;
            // Unlike requestRight, the body is passed as the TransToJson string rather than the
            // object.
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "accurate/ring", new TransToJson(req).toString(), new StringCallback() {
                @Override
                public void onSuccessL(String json, RespTrans trans, int requestCode, Response response) {
                    // Error code 113 is tested before isOk. It parses the order id, sets the
                    // identities (other 1, own 1 for a guider) and chatTo, opens ChatActivity with
                    // chatRelationship 1, and closes the page.
                    if (trans.errCode == 113) {
                        Resp113 resp113 = trans.toJavaObj(Resp113.class);
                        MyApplication.getInstance().otherIdentity = 1;
                        MyApplication.getInstance().myIdentity = AppConfig.userBean.isGuider()?1:0;
                        MyApplication.chatTo = id;
                        Intent intent = new Intent(mActivity, ChatActivity.class);
                        intent.putExtra("chatRelationship", 1);
                        intent.putExtra("orderId", resp113.dnOrderId);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } else if (!trans.isOk()) {
                        MyApplication.makeShortToast(trans.errMsg);
                    } else {
                        mActivity.finish();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void toMessage(int guiderId) {
        if (guiderId == AppConfig.userBean.dnUserId) {
            MyApplication.makeShortToast("不能给自己留言");
        } else {
            // COUNT(1) returns one row, so the loop leaves sum at 0 or the number of matching
            // local users. At 0, the profile is fetched first and sHandler opens the board;
            // otherwise it opens at once.
            String sql = "SELECT COUNT(1) FROM user WHERE id=" + guiderId;
            Cursor cursor = SQLiteUtil.getInstance().getResultSet(sql);
            int sum = 0;
            while (cursor.moveToNext()) {
                sum = cursor.getInt(0);
            }
            cursor.close();
            if (sum == 0) {
                UserCache.getInstance().getUserByNetwork(guiderId, sHandler);
            } else {
                _toMessage(guiderId);
            }
        }
    }

    private void _toMessage(int guiderId) {
        Intent intent = new Intent(mActivity, MessageBoardActivity.class);
        // The id goes as a String extra, so 42 is sent as "42".
        intent.putExtra("guiderId", "" + guiderId);
        mActivity.startActivity(intent);
    }


    @JavascriptInterface
    public void skipToOrderInfo(){
        Intent intent=new Intent(mActivity, AddOrderInfoActivity.class);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void finsh(WebView webView){
        // Closes the activity that owns the WebView's Context. The cast needs that Context to be
        // an Activity.
        Activity activity=(Activity)webView.getContext();
        activity.finish();
    }

    @JavascriptInterface
    public void talkAboutYourWorry(){
        // Guiders get a long toast instead of the leave-message screen; other users open
        // HelpLeaveMessageActivity.
        if(AppConfig.userBean.isGuider()){
            Toast.makeText(mActivity,"该功能只对普通用户开放,心灵师请到工作台的帮帮帮页面回答用户的烦恼问题！",Toast.LENGTH_LONG).show();
        }else{
            Intent intent = new Intent(mActivity, HelpLeaveMessageActivity.class);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void skipToFreeHelpList(){
        Intent intent =new Intent(mActivity, HelpQuestListActivity.class);
        mActivity.startActivity(intent);
    }
    /**
     * 跳转到聊天界面
     */
    private Handler handler = new Handler() {
        // Continues inChat after the profile fetch, on the looper of the thread that built this
        // object. Only what == 1 is handled. It stores the target, marks the relationship as
        // temporary, resets both identities to 0 and opens ChatActivity without closing the page.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int userId = (int) msg.obj;
                    MyApplication.chatTo = userId;
                    ChatUtils.checkUserCard();
                    UserBean user = UserCache.getInstance().getUser(userId);
                    MyApplication.chatToUser = user;
                    MyApplication.tempRelationship = true;
                    MyApplication.getInstance().myIdentity = 0;
                    MyApplication.getInstance().otherIdentity = 0;
                    Intent intent=new Intent(mActivity, ChatActivity.class);
                    mActivity.startActivity(intent);
                    break;

            }
        }
    };

    /**
     * 跳转到留言板界面
     */
    private Handler sHandler = new Handler() {
        // Continues toMessage after a network fetch, reading the counsellor id from msg.obj as an
        // Integer.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) return; // the counsellor could not be fetched
            _toMessage((Integer) msg.obj);
        }
    };

}
