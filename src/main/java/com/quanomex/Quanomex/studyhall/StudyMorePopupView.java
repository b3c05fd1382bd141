/*
 * A popup anchored to the bottom of the screen offers actions on one study post: cancel, report,
 * open favorites, share to a WeChat chat or the timeline, and delete, which is shown only to the
 * owner. Callers must set the post id and report type through the setters before the user taps.
 * Report, delete and both share targets read dnBlogId. Report and delete post JSON carrying the
 * current user's id and token from AppConfig.userBean. Sharing picks a thumbnail (first image,
 * else a video frame, else the bundled logo), cuts remote images to a 55-pixel square, PNG-encodes
 * it and attaches it to a webpage message for the post.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqDeleteFeed;
import com.quanomex.Quanomex.bean.ReqSubReport;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.fragment.MainStudyFragment;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.ui.PopupView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyMorePopupView extends PopupView {
    /**
     * The constructor never fills this from dnBlog, so it stays null until setDnBlogId is called.
     */
    private String dnBlogId;
    /**
     * Sent unchanged as the report category.
     */
    private String dnReportType;
    private Activity mContext;
    private boolean isOwner;
    private StudyBlogBean dnBlog;
    /**
     * Shown only while a delete request is in flight, and dismissed in both the success and error
     * callbacks.
     */
    private HTBaseLoadingProgressDialog dialog;
    /**
     * Handle to the WeChat SDK, used both for the install check and to send share requests.
     */
    private IWXAPI api;

    public StudyMorePopupView(Activity context, boolean isOwner, StudyBlogBean dnBlog) {
        super(context);
        this.mContext = context;
        inflate(R.layout.layout_popup_study_more);
        // params comes from PopupView, and this setting pins the popup to the bottom edge.
        params.gravity = Gravity.BOTTOM;
        this.isOwner = isOwner;
        this.dnBlog = dnBlog;
        dialog = new HTBaseLoadingProgressDialog(context);
        dialog.setMessage("正在删除");
        // The user can close the loading dialog with Back, but a tap outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        api = WXAPIFactory.createWXAPI(this.mContext, "YOUR_WECHAT_APP_ID");
        initView();
    }

    public String getDnBlogId() {
        return dnBlogId;
    }

    public void setDnBlogId(String dnBlogId) {
        this.dnBlogId = dnBlogId;
    }

    public String getDnReportType() {
        return dnReportType;
    }

    public void setDnReportType(String dnReportType) {
        this.dnReportType = dnReportType;
    }

    private void initView() {
        // The delete row is hidden rather than left without a listener. The listener below is
        // still attached, but a GONE view receives no clicks.
        if (!isOwner)
            findViewById(R.id.delete).setVisibility(View.GONE);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.jubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        findViewById(R.id.collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the favorites screen, then closes this popup.
                mContext.startActivity(new Intent(mContext, StudyFavoritesActivity.class));
                dismiss();
            }
        });
        findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WXSceneSession sends to a single chat, while the pyq row below uses
                // WXSceneTimeline.
                share(SendMessageToWX.Req.WXSceneSession);
                dismiss();
            }
        });
        findViewById(R.id.pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.show();
                ReqDeleteFeed dnFeed = new ReqDeleteFeed();
                // dnBlogId must be a decimal integer string here, or Integer.parseInt throws
                // NumberFormatException before any request is sent.
                dnFeed.dnFeedId = Integer.parseInt(dnBlogId);
                dnFeed.dnUserId = AppConfig.userBean.dnUserId;
                dnFeed.dnToken = AppConfig.userBean.dnToken;
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"feed/rem", new TransToJson(dnFeed), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        // When the server accepts the delete, flags the study list to reload, then closes the host activity.
                        if (trans.isOk()) {
                            MainStudyFragment.refresh = true;
                            mContext.finish();
                        } else {
                            makeShortToast("删除失败");
                        }
                        // Runs after either branch, so the dialog closes whether or not the delete
                        // succeeded.
                        dialog.dismiss();
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        makeShortToast("连接服务器失败");
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void sendImageReqToWX(WXMediaMessage msg, Bitmap bitmap, int scene) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality argument is ignored for lossless PNG, so the thumbnail bytes depend only on
        // the bitmap's pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        byte[] bytes = baos.toByteArray();
        msg.thumbData = bytes;

        //分享消息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the post id as its transaction string.
        req.transaction = dnBlogId;
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private void report() {
        ReqSubReport reqSubReport = new ReqSubReport();
        reqSubReport.dnToken = AppConfig.userBean.dnToken;
        reqSubReport.dnUserId = AppConfig.userBean.dnUserId;
        reqSubReport.dnBlogId = dnBlogId;
        reqSubReport.dnReportType = dnReportType;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subreport", new TransToJson(reqSubReport), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                try {
                    // The body is parsed only to check that it is JSON. If parsing fails, the
                    // JSONException is caught, and no toast appears for either outcome.
                    new JSONObject(s);
                    if (trans.isOk()) {
                        Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(mContext, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void share(int scene) {
        // Without WeChat installed, only a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            makeShortToast("用户没有安装微信");
        } else {
            if (dnBlog.dnImageUrls.size() > 0) {
                // A URL like ".../a.png" becomes ".../a.png?imageView2/1/w/55/h/55/format/jpg".
                // The query asks the image host for a 55x55 JPEG, and a post with images always
                // takes this branch before the video check.
                final String thumbUrl = dnBlog.dnImageUrls.get(0)
                        + "?imageView2/1/w/" + 55 + "/h/" + 55 + "/format/jpg";//第一张图片进行缩略
                loadBitmap(scene, thumbUrl);
            } else if (!TextUtils.isEmpty(dnBlog.dnVideoUrl)) {
                // A video-only post appends a frame-grab query, for example
                // ".../v.mp4?vframe/jpg/offset/1/w/55".
                final String filepath = dnBlog.dnVideoUrl + "?vframe/jpg/offset/1/w/" + 55;
                loadBitmap(scene, filepath);
            } else {
                WXMediaMessage msg;
                // The logo is decoded at its full resource size and does not pass through
                // centerSquareScaleBitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo);

                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = "http://www.share.example/static/heart/share/speak.html?dnBlogId=" + dnBlogId;
                //初始化WXMediaMessage对象
                msg = new WXMediaMessage(wxWebpageObject);
                // Content longer than 30 characters is cut to its first 29 plus "...". For
                // example, 40 characters give a 32-character title, while exactly 30 characters
                // are kept whole.
                if (dnBlog.dnContent.length() > 30)
                    msg.title = dnBlog.dnContent.substring(0, 29) + "...";
                else
                    msg.title = dnBlog.dnContent;
                // The description carries the author's nickname, so dnUserInfo must be non-null.
                msg.description = "分享 " + dnBlog.dnUserInfo.dnNickName + " 的说说";
                sendImageReqToWX(msg, bitmap, scene);
            }
        }
    }

    private void loadBitmap(final int scene, final String thumbUrl) {
        // Glide delivers the bitmap asynchronously, so share() returns and the popup is dismissed
        // before either callback builds and sends the message.
        Glide.with(mContext)
                .load(thumbUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        WXMediaMessage msg;
                        WXWebpageObject wxWebpageObject = new WXWebpageObject();
                        wxWebpageObject.webpageUrl = "http://www.share.example/static/heart/share/speak.html?dnBlogId=" + dnBlogId;
                        //初始化WXMediaMessage对象
                        msg = new WXMediaMessage(wxWebpageObject);
                        if (dnBlog.dnContent.length() > 30)
                            msg.title = dnBlog.dnContent.substring(0, 29) + "...";
                        else
                            msg.title = dnBlog.dnContent;
                        msg.description = "分享 " + dnBlog.dnUserInfo.dnNickName + " 的说说";

                        ((ImageView) findViewById(R.id.shiyao)).setImageBitmap(resource);
                        Bitmap bitMap = centerSquareScaleBitmap(((BitmapDrawable)((ImageView) findViewById(R.id.shiyao))
                                .getDrawable()).getBitmap(), 55);
                        sendImageReqToWX(msg, bitMap, scene);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        WXMediaMessage msg;
                        WXWebpageObject wxWebpageObject = new WXWebpageObject();
                        wxWebpageObject.webpageUrl = "http://www.share.example/static/heart/share/speak.html?dnBlogId=" + dnBlogId;
                        //初始化WXMediaMessage对象
                        msg = new WXMediaMessage(wxWebpageObject);
                        if (dnBlog.dnContent.length() > 30)
                            msg.title = dnBlog.dnContent.substring(0, 29) + "...";
                        else
                            msg.title = dnBlog.dnContent;
                        msg.description = "分享 " + dnBlog.dnUserInfo.dnNickName + " 的说说";
                        ((ImageView) findViewById(R.id.shiyao)).setImageResource(R.mipmap.logo);
                        Bitmap bitMap = centerSquareScaleBitmap(((BitmapDrawable)
                                ((ImageView) findViewById(R.id.shiyao)).getDrawable()).getBitmap(), 55);
                        sendImageReqToWX(msg, bitMap, scene);
                    }
                });
    }


    /**
     * Returns null for a null bitmap, a non-positive edge, or a scaling or cropping exception.
     * Scaling and cropping happen only when both sides exceed edgeLength.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }
        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }
            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;
            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // Only the intermediate scaled copy is recycled. The caller's input bitmap is left
                // alone.
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        // When either side is at most edgeLength, the input is returned as-is and may not be
        // square. A 40x100 bitmap, for example, comes back unchanged.
        return result;
    }
}
