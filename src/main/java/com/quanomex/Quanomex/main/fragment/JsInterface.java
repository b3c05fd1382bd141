package com.quanomex.Quanomex.main.fragment;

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
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.reserve.ReserveActivity;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.web.ShareUtils;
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

/**
 * js 可直接调用的java 接口
 */
@SuppressWarnings("unused")
public class JsInterface {

  /**
   * Holds the last WebView passed to toMessage or inChat. handler, sHandler and _toMessage read it
   * when a network lookup finishes, so a later call from another page replaces the context used to
   * start the screen.
   */
  private static WebView sWebView;

  public static void toast(WebView webView, String text) {
    Toast.makeText(webView.getContext(), text, Toast.LENGTH_SHORT).show();
  }

  /**
   * isShowLong goes straight to Toast.makeText as the duration, so the page should pass the values
   * of Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
   */
  public static void toast(WebView webView, String text, int isShowLong) {
    Toast.makeText(webView.getContext(), text, isShowLong).show();
  }

  /** 测试 js 调用 java 接口的损耗时间 */
  public static void testLossTime(WebView webView, long time) {
    // time is a millisecond timestamp taken by the page, and the dialog shows how long passed
    // before this method ran. For example, a page time of 1000 and a current time of 1250 show
    // "250".
    alert(webView, TextUtils.StringValueOf(System.currentTimeMillis() - time));
  }

  /**
   * setCancelable(false) means back presses and outside taps do not close the dialog, so only the
   * OK button dismisses it.
   */
  public static void alert(WebView webView, String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
    builder.setTitle("123465");
    builder.setMessage(msg);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setCancelable(false);
    builder.create();
    // show() builds and displays its own dialog from the builder, so the one that appears is not
    // the instance returned by create() above.
    builder.show();
  }

  /**
   * The int and boolean overloads only turn the value into text and reuse the String version, so
   * every alert looks the same.
   */
  public static void alert(WebView webView, int msg) {
    alert(webView, TextUtils.StringValueOf(msg));
  }

  public static void alert(WebView webView, boolean msg) {
    alert(webView, TextUtils.StringValueOf(msg));
  }

  public static String getIMSI(WebView webView) {
    TelephonyManager telephonyManager =
        (TelephonyManager) webView.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Returns whatever TelephonyManager reports, which can be null when no SIM is present. Reading
    // it needs the phone-state permission, and the platform throws without it.
    return telephonyManager.getSubscriberId();
  }

  public static int getOsSdk(WebView webView) {
    // The WebView argument is ignored; the value is the device's API level.
    return Build.VERSION.SDK_INT;
  }

  public static void goBack(WebView webView) {
    // When the context is not an Activity, nothing happens and the page stays open.
    if (webView.getContext() instanceof Activity) {
      Activity activity = (Activity) webView.getContext();
      activity.finish();
    }
  }

  public static String passJson2Java(WebView webView, JSONObject jo) {
    String res = null;
    // Only the first key the iterator yields is read. An empty object returns null, and so does a
    // getString failure, which is swallowed. For example, {"a":1} gives "a: 1".
    Iterator<String> iterator = jo.keys();
    if (iterator.hasNext()) {
      try {
        String keyW = iterator.next();
        res = keyW + ": " + jo.getString(keyW);
      } catch (JSONException e) {
      }
    }
    return res;
  }

  // obj -> return
  public static JSONObject retBackPassJson(WebView webView, JSONObject jo) {
    return jo;
  }

  // 方法重载
  public static int overloadMethod(WebView webView, int pa) {
    return pa;
  }
  // 方法重载
  public static String overloadMethod(WebView webView, String pa) {
    return pa;
  }

  // 测试返回 obj
  public static class RetJavaObj {
    public int intField;
    public String strField;
    public boolean boolField;
  }

  /**
   * Always returns a one-element list holding fixed values: 1, "mine str", true.
   */
  public static List<RetJavaObj> retJavaObject(WebView webView) {
    RetJavaObj retObj = new RetJavaObj();
    retObj.intField = 1;
    retObj.strField = "mine str";
    retObj.boolField = true;
    List<RetJavaObj> rets = new ArrayList<>();
    rets.add(retObj);
    return rets;
  }

  // 延迟回调 JS
  public static void delayJsCallBack(WebView webView, int delay, final String backMsg, final JsCallback jsCallback) {
    // delay is in seconds and is turned into milliseconds; for example, 3 schedules the callback
    // after 3000 ms. The int product keeps its meaning only up to 2,147,483 seconds. The callback
    // runs on the UI thread, and a JsCallbackException is only printed, so the page gets no error.
    TaskExecutor.scheduleTaskOnUiThread(delay * 1000, new Runnable() {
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

  public static long passLongType(WebView webView, long pa) {
    return pa;
  }

  /**
   * 发起服务方面的语音沟通
   *
   * @param webView
   * @param userId
   */
  public static void callChat(WebView webView, int userId) {
    // Rejects the current user's own id with a toast before any lookup or network work.
    if (userId == AppConfig.userBean.dnUserId) {
      MyApplication.makeShortToast("不能和自己沟通");
    } else {
      UserBean userBean = UserCache.getInstance().getUser(userId);
      // A user whose account is flagged gets a non-cancelable dialog shown on
      // MyApplication.currentActivity, not on the WebView's context, and no chat state is changed.
      if (userBean.isAccountExcep()) {
        AlertDialog dialog = new AlertDialog.Builder(MyApplication.currentActivity)
            .setMessage("对方账户异常，暂时无法沟通")
            .setCancelable(false)
            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            })
            .create();
        dialog.show();
      } else {
        // The target user and identity fields are written to MyApplication before the check
        // request goes out. This path sets both identities to 0 and tempRelationship to false.
        MyApplication.chatTo = userId;
        MyApplication.chatToUser = userBean;
        MyApplication.tempRelationship = false;
        MyApplication.getInstance().myIdentity = 0;
        MyApplication.getInstance().otherIdentity = 0;
        RespFriendBean.getFriendBean(userId);

        // The CHAT_HI_NEW request copies the identities just stored, so the socket request and the
        // shared state agree.
        ReqCheckChatHi checkChatHi = new ReqCheckChatHi();
        checkChatHi.dnDirUserId = userId;
        checkChatHi.dnMyIdentity = MyApplication.getInstance().myIdentity;
        checkChatHi.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;

        ChatUtils.sendMessage(checkChatHi, SocketCommandType.CHAT_HI_NEW);
      }

    }
  }

  /**
   * 发起服务方面的语音沟通
   *
   * @param webView
   * @param userId
   */
  public static void callChat(WebView webView, String userId) {
    // Integer.parseInt throws NumberFormatException on null or non-numeric text; for example, "42"
    // becomes callChat(webView, 42).
    callChat(webView, Integer.parseInt(userId));
  }

  /**
   * 发起服务方面的语音沟通
   *
   * @param webView
   * @param userId
   */
  public static void callRightNow(WebView webView, int userId) {
    if (userId == AppConfig.userBean.dnUserId) {
      MyApplication.makeShortToast("不能和自己沟通");
    } else {
      // A non-null firstLine means a voice call is in progress. With no call, the price request
      // goes ahead straight away.
      if (MyApplication.sMediaObject.firstLine != null){
        int toChatId;
            // The other party of the active call is the dir user when the current user is the
            // host, and otherwise the host. Its identity comes from the against-identity or
            // my-identity field in the same way.
            if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId){
              toChatId = MyApplication.sMediaObject.firstLine.getDnDirUserId();
            }else {
              toChatId = MyApplication.sMediaObject.firstLine.getDnHostUserId();
            }

            int toIdentId;
              if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId){
                toIdentId = MyApplication.sMediaObject.firstLine.getDnAgainstIdentity();
              }else {
                toIdentId = MyApplication.sMediaObject.firstLine.getDnMyIdentity();
              }

          // Goes ahead only when the call partner is the requested user and has identity 1. For
          // example, if host = 5 = me, dir = 9, against = 1 and userId = 9, the price is
          // requested; any other mix shows the in-call tip.
          if (toChatId == userId && toIdentId == 1) {
                requestRight(webView, userId);
          } else {
            showRightNowTipDialog(webView);
          }
        } else {
        requestRight(webView, userId);
      }
    }
  }

      /**
       * Shows a cancelable tip telling the user to end the current call before booking right away.
       */
      private static void showRightNowTipDialog (WebView webView){
        PopuTipsDialog dialog = new PopuTipsDialog(webView.getContext());
        dialog.setCancelable(true);
        dialog.setMessage("通话中，请结束通话后再马上约!");
        dialog.show();
      }

      /**
       * Posts the token, the current user id and the target id to the doctor/price endpoint, then
       * shows the result in a popup on the WebView's context.
       */
      private static void requestRight (final WebView webView,int userId){
        //请求价格
        ReqRightPriceBean reqRightPriceBean = new ReqRightPriceBean();
        reqRightPriceBean.dnToken = AppConfig.userBean.dnToken;
        reqRightPriceBean.dnUserId = AppConfig.userBean.dnUserId;
        reqRightPriceBean.dnDoctorUserId = userId;
        TransToJson transToJson = new TransToJson(reqRightPriceBean);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "doctor/price", transToJson, new StringCallback() {
          @Override
          public void onSuccessL(String response, RespTrans trans, int requestCode, Response response2) {
            // An errCode of -101 only shows the server's message. Every other code is parsed as
            // RespRightNowPrice and shown in a non-cancelable popup of the five-minute type.
            if (trans.errCode == -101) {
              MyApplication.makeShortToast(trans.errMsg);
            } else {
              RespRightNowPrice respRightNowPrice = trans.toJavaObj(RespRightNowPrice.class);
              PopuRightNowPrice popu = new PopuRightNowPrice(webView.getContext(), respRightNowPrice, PopuRightNowPrice.RIGHT_NOW_TYPE_5_MINUTES);
              popu.setCancelable(false);
              popu.show();
            }
          }
        });
      }


      /**
       * 向医生发起预约沟通
       *
       * @param webView
       * @param userId
       */
      public static void callReserve (WebView webView, int userId){
        if (userId == AppConfig.userBean.dnUserId) {
          MyApplication.makeShortToast("不能预约自己");
        } else {
          // chatTo is set before the network fetch, and the callback reads MyApplication.chatTo
          // instead of userId. The value set last when the response arrives decides which user is
          // loaded.
          MyApplication.chatTo = userId;

          // new Handler() binds to the calling thread's Looper, so this must run on a thread that
          // has one. handleMessage ignores msg.what and opens the reservation screen for any
          // message it receives.
          UserCache.getInstance().getUserByNetwork(userId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
              MyApplication.chatToUser = UserCache.getInstance().getUser(MyApplication.chatTo);
              // Identity 1 is used for the current user when the account is a guider and 0
              // otherwise; the other side is always set to 1 before ReserveActivity starts.
              MyApplication.getInstance().myIdentity = AppConfig.userBean.isGuider()? 1 : 0;
              MyApplication.getInstance().otherIdentity = 1;
              Intent intent = new Intent(webView.getContext(), ReserveActivity.class);
              webView.getContext().startActivity(intent);
            }
          });

        }
      }

      /**
       * 向医生发起预约沟通
       *
       * @param webView
       * @param userId
       */
      public static void callReserve (WebView webView, String userId){
        // Integer.parseInt throws NumberFormatException on null or non-numeric text.
        callReserve(webView, Integer.parseInt(userId));
      }

      /**
       * 获取token
       */
      public static String getToken (WebView webView){
        Log.i("JsInterface", "getToken: from html");
        return AppConfig.userBean.dnToken;
      }

      /**
       * 获取用户id
       */
      public static int getSelfUserId (WebView webView){
        Log.i("JsInterface", "getSelfUserId: from html");
        return AppConfig.userBean.dnUserId;
      }


      public static void jumpToBlackRoom (WebView webView){
        // Only writes a log line; no screen is opened.
        Log.i("JsInterface", "jumpToBlackRoom: 要跳转到小黑屋啦");
      }

      /**
       * 跳转到订单页面
       */
      public static void jumpToOrder (WebView webView,String queryStr){
        // Only logs queryStr; no screen is opened.
        Log.i("JsInterface", "jumpToOrder: 跳转到订单页面 "+queryStr);
      }

      /**
       * 跳转到充值页面
       */
      public static void jumpToRecharge (WebView webView){
        Log.i("JsInterface", "jumpToOrder: 跳转到充值 ");
        Intent intent = new Intent(webView.getContext(), RechargeActivity.class);
        webView.getContext().startActivity(intent);
      }


      /**
       * 获取折扣
       */
      public static double getDiscount (WebView webView){
        return AppConfig.userBean.dnDiscount;
      }


      /**
       * 隐藏或显示下方导航栏
       */
      public static void hiddenTabBar (WebView webView,String str){
        Log.i("JsInterface", "hiddenTabBar: 隐藏或者显示下方导航栏/全屏 " + str);
        // Only the exact text "show" makes the bar visible. Any other value, including null or
        // "Show", hides it.
        MyApplication.mainFragment.setNativeBarVisibility("show".equals(str));
      }


      public static void startRecord (WebView webView){
        // Without RECORD_AUDIO permission, the page's own noRecordAuth() function is called
        // through a javascript: URL so the page can react. Recording is not attempted.
        if (ContextCompat.checkSelfPermission(webView.getContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {// 没有录音权限
          webView.loadUrl("javascript:noRecordAuth()");
        } else {
          // Recording is refused while a voice call is active and while a recording is already
          // running, so at most one recorder is started from here.
          if (MyApplication.sMediaObject.firstLine != null) {
            MyApplication.makeShortToast("正在语音通话中，不能发送语音消息");
          } else {
            if (RecordUtil.isRecord()) {
              MyApplication.makeShortToast("已经在录制了");
            } else {
              // Starts MP3 recording tied to mainFragment and maps the result through
              // ErrorCode.getErrorInfo. Only a non-zero code is shown to the user.
              int code = ErrorCode.getErrorInfo(RecordUtil.record(RecordUtil.FLAG_MP3, MyApplication.mainFragment));
              if (code != 0) {
                MyApplication.makeShortToast(code);
              }
            }
          }
        }
      }

      /**
       * 主动请求调用录音权限
       */
      public static void requestRecordPermission (WebView webView){
        Context context = webView.getContext();
        Log.e("TAG", "" + (context instanceof MainFragmentActivity));
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        // The result arrives in that Activity's onRequestPermissionsResult with request code 0;
        // the log line only records whether it is a MainFragmentActivity.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
      }

      public static void cancelRecord (WebView webView){
        RecordUtil.isCancel();
      }

      public static void stopRecord (WebView webView, final JsCallback uploadSuc, final JsCallback uploadErr){
        Log.i("JsInterface", "stopRecord: 停止录音");
        // Each branch shown here ends by calling one of the two callbacks. Failures pass a message
        // string, and a successful upload passes the string returned by the upload.
        if (RecordUtil.isRecord()) {
          String filePath = RecordUtil.stop();
          Log.i("JsInterface", "filePath:" + filePath);

          if (TextUtils.isEmpty(filePath)) {
            try {
              uploadErr.apply("获取录音文件失败");
            } catch (JsCallback.JsCallbackException e) {
              e.printStackTrace();
            }
          } else if (new File(filePath).exists()) {
            // The recording is copied into the audio cache as "<current ms>_<whole seconds>" plus
            // whatever ToolUtils.getExt gives for the original path. For example, a 12,500 ms
            // recording gets "_12" because the cast truncates, and the copied path replaces
            // filePath for the upload.
            filePath = FileUtil.copyFile(filePath, MyApplication.BASE_CACHE_DIR + "audio/" +
                System.currentTimeMillis() + "_" +
                (int) (RecordUtil.getRecordTime() / 1000) +
                ToolUtils.getExt(filePath));

            // The upload token is fetched first, and the upload itself is started on the
            // QiNiuUtils instance handed to the token callback. A token failure goes straight to
            // uploadErr.
            QiNiuUtils.getInstance().getUploadToken(
                new ReqQiniuToken(2, filePath)
                , new QiNiuUtils.OnTokenHandler() {
                  @Override
                  public void onResult(String s, QiNiuUtils qiNiuUtils) {
                    qiNiuUtils.upload(new QiNiuUtils.OnUploadHandler() {
                      @Override
                      public void onResult(boolean b, String s, int fileCode, QiNiuUtils qiNiuUtils) {
                        try {
                          // b reports whether the upload succeeded. Only then is s passed to the
                          // page as the result.
                          if (b) {
                            uploadSuc.apply(s);
                          } else {
                            uploadErr.apply("录音上传失败");
                          }
                        } catch (JsCallback.JsCallbackException e) {
                          e.printStackTrace();
                        }
                      }

                      @Override
                      public void onError(int i) {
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
          } else {
            try {
              uploadErr.apply("无法获取录音文件");
            } catch (JsCallback.JsCallbackException e) {
              e.printStackTrace();
            }
          }
        } else {
          try {
            uploadErr.apply("获取录音文件失败");
          } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
          }
        }

      }

      /**
       * 角色
       *
       * @return
       */
      public static int getSelfRole (WebView webView){
        return AppConfig.userBean.dnLoginRole;
      }


      /**
       * 被人工服务的用户可直接获取当前自己的用户 userBean，解析json即可
       *
       * @return
       */
      public static String getSelfInfo (WebView webView){
        return AppConfig.userBean.toString();
      }


      /**
       * 跳转支付保证金
       */
      public static void matchingBtn (WebView webView, String json){
        // fastjson maps the page's JSON into MatchingParameter, which travels to PayBondActivity
        // as the "intent_parameter" extra.
        MatchingParameter matchingParameter = JSON.parseObject(json, MatchingParameter.class);
        Intent intent = new Intent(webView.getContext(), PayBondActivity.class);
        intent.putExtra("intent_parameter", matchingParameter);
        webView.getContext().startActivity(intent);
        // After the payment screen starts, the WebView steps back one page if it can, so returning
        // does not land on the page that started matching.
        if (webView.canGoBack()) {
          webView.goBack();
        }
      }

      /**
       * 跳转立即抢单
       */
      public static void ljqdBtn (WebView webView){
        Intent intent = new Intent(webView.getContext(), RobActivity.class);
        webView.getContext().startActivity(intent);
      }

      /**
       * 继续预约按钮
       */
      public static void jzyyBtn (WebView webView,int waitStatus, long startTime){
        // Waiting, dispatch and stages 1 to 5 open WaitActivity with the page's start time. Stage
        // 6 and the finished state open the result screen, and any other status does nothing.
        switch (waitStatus) {
          case MatchingParameter.MATCHING_WAIT:
          case MatchingParameter.MATCHING_DISPATCH:
          case MatchingParameter.MATCHING_1:
          case MatchingParameter.MATCHING_2:
          case MatchingParameter.MATCHING_3:
          case MatchingParameter.MATCHING_4:
          case MatchingParameter.MATCHING_5:
          {
            Intent intent = new Intent(webView.getContext(), WaitActivity.class);
            intent.putExtra("intent_start_time", startTime);
            webView.getContext().startActivity(intent);
          }

          break;
          case MatchingParameter.MATCHING_6:
          case MatchingParameter.MATCHING_OVER: {
            Intent intent = new Intent(webView.getContext(), MateReslutActivity.class);
            webView.getContext().startActivity(intent);
          }

          break;
        }
      }


      /**
       * 1v1服务 发起服务方面的语音沟通
       *
       * @param webView
       * @param userId
       */
      public static void consultAtOnce (final WebView webView, final int userId){
        // Refuses only when the active call involves userId on either side. A call with someone
        // else does not block the request.
        if (MyApplication.sMediaObject.firstLine != null &&
            (MyApplication.sMediaObject.firstLine.getDnHostUserId() == userId ||
                MyApplication.sMediaObject.firstLine.getDnDirUserId() == userId)) {
          MyApplication.makeShortToast("正在语音通话中，请先挂断再进行咨询！");
        } else {
          // Sends the current user's id and token with the target id to the accurate/ring
          // endpoint.
          final ReqCall reqCall = new ReqCall();
          reqCall.dnUserId = AppConfig.userBean.dnUserId;
          reqCall.dnToken = AppConfig.userBean.dnToken;
          reqCall.dnDoctorId = userId;

          OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "accurate/ring", new TransToJson(reqCall).toString(), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int i, Response response) {
              // errCode 113 carries an order id. Identities are set with the other side as 1,
              // ChatActivity opens with chatRelationship 1 and that orderId, and the hosting
              // Activity is finished, which needs an Activity context.
              if (trans.errCode == 113) {
                Resp113 resp113 = trans.toJavaObj(Resp113.class);
                MyApplication.getInstance().otherIdentity = 1;
                MyApplication.getInstance().myIdentity = AppConfig.userBean.isGuider()? 1:0;
                MyApplication.chatTo = userId;
                Intent intent = new Intent(webView.getContext(), ChatActivity.class);
                intent.putExtra("chatRelationship", 1);
                intent.putExtra("orderId", resp113.dnOrderId);
                webView.getContext().startActivity(intent);
                ((Activity) webView.getContext()).finish();
              } else {
                // Any other successful reply only closes the current page, and a failure shows the
                // server's message.
                if (trans.isOk()) {
                  ((Activity) webView.getContext()).finish();
                } else {
                  MyApplication.makeShortToast(trans.errMsg);
                }
              }
            }
          });
        }
      }


      /**
       * Created when the class loads, so it binds to the Looper of the thread that loads
       * JsInterface. It serves inChat and reads its context from sWebView.
       */
      private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {

            // For what == 1, msg.obj must be an Integer user id. The user is loaded from the
            // cache, and the chat fields are set with tempRelationship true and both identities 0
            // before ChatActivity opens; other values are ignored.
            case 1:
              int userId = (Integer) msg.obj;
              MyApplication.chatTo = userId;
              ChatUtils.checkUserCard();
              UserBean toUser = UserCache.getInstance().getUser(userId);
              MyApplication.chatToUser = toUser;
              MyApplication.tempRelationship = true;
              MyApplication.getInstance().myIdentity = 0;
              MyApplication.getInstance().otherIdentity = 0;
              Intent intent = new Intent(sWebView.getContext(), ChatActivity.class);
              sWebView.getContext().startActivity(intent);
              break;
          }
        }
      };
      /**
       * Serves toMessage: msg.obj is unboxed to an int, so it must hold an Integer whenever what
       * is 1.
       */
      private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (msg.what != 1) return; // the counsellor could not be fetched
          int userId = (int) msg.obj;
          _toMessage(userId);
        }
      };

      public static void toMessage (WebView webView,int userId){
        // sWebView is stored before any branch so that _toMessage has a context both on the direct
        // path and after the network lookup.
        sWebView = webView;
        if (userId == AppConfig.userBean.dnUserId) {
          MyApplication.makeShortToast("不能给自己留言");
        } else {
          // COUNT returns a single row, so the loop leaves rowsCount1 at that count. Zero means
          // the user is not in the local table yet.
          String sql1 = "SELECT COUNT(1) FROM user WHERE id=" + userId;
          Cursor c1 = SQLiteUtil.getInstance().getResultSet(sql1);
          int rowsCount1 = 0;
          while (c1.moveToNext()) {
            rowsCount1 = c1.getInt(0);
          }
          c1.close();

          // An unknown user is fetched over the network first and reaches _toMessage through
          // sHandler; a known user goes there straight away.
          if (rowsCount1 == 0) {
            UserCache.getInstance().getUserByNetwork(userId, sHandler);
          } else {
            _toMessage(userId);

          }
        }
      }

      private static void _toMessage ( final int userId){

        // The id travels as a String extra named "guiderId"; for example, 42 becomes "42".
        Intent intent = new Intent(sWebView.getContext(), MessageBoardActivity.class);
        intent.putExtra("guiderId", "" + userId);
        sWebView.getContext().startActivity(intent);
      }


      public static void skipToOrderInfo (WebView webView){
        Intent intent = new Intent(webView.getContext(), AddOrderInfoActivity.class);
        webView.getContext().startActivity(intent);
      }

      /**
       * 返回上一页
       */
      public static void finsh (WebView webView){
        ((Activity) webView.getContext()).finish();
      }

      public static void talkAboutYourWorry (WebView webView){
        // Guider accounts get a long toast and return early, and only other accounts reach the
        // leave-message screen.
        if (AppConfig.userBean.isGuider()) {
          Toast.makeText(webView.getContext(), "该功能只对普通用户开放,心灵师请到工作台的帮帮帮页面回答用户的烦恼问题！", Toast.LENGTH_LONG).show();
          return;
        }
        Intent intent = new Intent(webView.getContext(), HelpLeaveMessageActivity.class);
        webView.getContext().startActivity(intent);
      }


      public static void skipToFreeHelp (WebView webView){
        Intent intent = new Intent(webView.getContext(), FreeHelpActivity.class);
        webView.getContext().startActivity(intent);
      }

      public static void skipToFreeHelpList (WebView webView){
        Intent intent = new Intent(webView.getContext(), HelpQuestListActivity.class);
        webView.getContext().startActivity(intent);
      }

      public static void shareFreeHelpToWeChat (WebView webView){
          String url = Services.SERVER_URL_H5 + "freeHelp/freeHelp.html";
          // Passes share code 2 with the fixed free-help URL, image and title. The context is cast
          // to Activity.
          ShareUtils.share((Activity)webView. getContext(),2,
              url,
              R.mipmap.bangbangbang, "免费解忧 马上消灭不开心！");
      }


      public static void shareFreeHelpToPYQ (WebView webView){
          String url = Services.SERVER_URL_H5 + "freeHelp/freeHelp.html";
          // Same share as shareFreeHelpToWeChat, except it uses share code 1.
          ShareUtils.share((Activity)webView. getContext(),1,
              url,
              R.mipmap.bangbangbang, "免费解忧 马上消灭不开心！");
      }

      /**
       * 互动详情
       *
       * @param webView
       * @param toUserId
       */
      public static void inChat (WebView webView, String toUserId){
        // sWebView must be set before the fetch because handler opens the chat with its context.
        // Integer.valueOf throws NumberFormatException on non-numeric text.
        sWebView = webView;
        UserCache.getInstance().getUserByNetwork(Integer.valueOf(toUserId), handler);
      }


      /**
       * @param shareInfoStr 分享信息 json
       */
      public static void shareWX (WebView webView, String shareInfoStr){
        // shareType 1 maps to share code 2 and any other value to 1, matching the codes used by
        // the two free-help share methods. The URL, image URL, title and description all come from
        // the page's JSON.
        ShareBean shareBean = JSON.parseObject(shareInfoStr, ShareBean.class);
        ShareUtils.share((Activity) webView.getContext(), shareBean.shareType == 1 ? 2 : 1
            , shareBean.url
            , shareBean.shareImgUrl
            , shareBean.shareTitle
            , shareBean.shareDesc);
      }
    }
