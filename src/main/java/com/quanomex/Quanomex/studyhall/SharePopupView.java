/*
 * Shows a bottom share popup for one StudyBlogBean and sends that post to WeChat as a web-page
 * link. Its two buttons call share with a chat or timeline scene. share picks a thumbnail source:
 * an image or video URL is loaded through Glide, otherwise the bundled logo is used. Each path
 * builds the same message (link with the blog id, shortened content as title, nickname in the
 * description) and ends in sendImageReqToWX. That method attaches the thumbnail bytes and sends
 * the request through the IWXAPI handle made in the constructor.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.gardeno.ui.PopupView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class SharePopupView extends PopupView {
    private Context context;
    private final IWXAPI api;
    private StudyBlogBean dnBlog ;
    public SharePopupView(Context context, StudyBlogBean dnBlog) {
        super(context);
        this.context = context;
        this.dnBlog = dnBlog;
        inflate(R.layout.layout_popup_share);
        params.gravity = Gravity.BOTTOM;
        // Created once per popup. share uses it for the install check and sendImageReqToWX uses it
        // to send, so both see the same registration.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        initView();

    }

    /**
     * Both buttons dismiss right after share returns. On the image and video paths share only
     * starts a Glide load, so the request is sent from a callback that can run after the popup has
     * closed.
     */
    private void initView() {
        findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
                dismiss();
            }
        });
        findViewById(R.id.ll_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
            }
        });
    }


    /**
     * Returns early with a toast when WeChat is not installed, so no image is loaded and nothing
     * is sent. Otherwise the thumbnail source is tried in this order: first image, then video,
     * then logo.
     */
    private void share(int scene){
        if (!api.isWXAppInstalled()) {
            makeShortToast("用户没有安装微信");
            return;
        }
        // A post with images wins even if it also has a video. The URL gets a query suffix and is
        // passed on as is. An empty image list with an empty video URL falls through to the logo
        // branch.
        if(dnBlog.dnImageUrls.size()>0) {
            String thumbUrl = dnBlog.dnImageUrls.get(0) + "?imageView2/1/w/55/h/55/format/jpg";
            loadBitmap(scene,thumbUrl);
       }else if(!TextUtils.isEmpty(dnBlog.dnVideoUrl)){
            String filepath = dnBlog.dnVideoUrl+"?vframe/jpg/offset/1/w/55";
            loadBitmap(scene, filepath);
        } else {
            // The logo is decoded synchronously at its resource size and sent without the square
            // crop that the Glide paths apply.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo);
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = "http://www.share-site.example/static/heart/share/speak.html?dnBlogId="+dnBlog.dnBlogId;

            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            // For content of 40 characters the title is the first 29 characters plus "...".
            // Content of exactly 30 characters is kept whole.
            if(dnBlog.dnContent.length()>30) {
                msg.title = dnBlog.dnContent.substring(0, 29) + "...";
            }else{
                msg.title = dnBlog.dnContent;
            }
            msg.description = "分享 "+dnBlog.dnUserInfo.dnNickName+" 的说说";
            sendImageReqToWX(msg,bitmap, scene);
        }
    }

    /**
     * Both callbacks build the same message and differ only in the thumbnail. A loaded bitmap is
     * used on success and the logo on failure, so a failed download still sends the share.
     */
    private void loadBitmap(final int scene,String thumbUrl) {
        Glide.with(mContext).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                final WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = "http://www.share-site.example/static/heart/share/speak.html?dnBlogId="+dnBlog.dnBlogId;

                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                if(dnBlog.dnContent.length()>30) {
                    msg.title = dnBlog.dnContent.substring(0, 29) + "...";
                }else{
                    msg.title = dnBlog.dnContent;
                }
                msg.description = "分享 "+dnBlog.dnUserInfo.dnNickName+" 的说说";
                ((ImageView)findViewById(R.id.shiyao)).setImageBitmap(resource);
                // The bitmap is read back from the shiyao ImageView as a BitmapDrawable and
                // cropped to 55x55 by centerSquareScaleBitmap. The cast depends on setImageBitmap
                // having just placed a BitmapDrawable there.
                Bitmap bitMap = centerSquareScaleBitmap(((BitmapDrawable) ((ImageView) findViewById(R.id.shiyao)).getDrawable()).getBitmap(),55);
                sendImageReqToWX(msg,bitMap, scene);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // The failure path puts the logo into the same ImageView and reads it back the
                // same way, so the thumbnail goes through the same crop as a downloaded one.
                final WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = "http://www.share-site.example/static/heart/share/speak.html?dnBlogId="+dnBlog.dnBlogId;

                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                if(dnBlog.dnContent.length()>30) {
                    msg.title = dnBlog.dnContent.substring(0, 29) + "...";
                }else{
                    msg.title = dnBlog.dnContent;
                }
                msg.description = "分享 "+dnBlog.dnUserInfo.dnNickName+" 的说说";
                ((ImageView)findViewById(R.id.shiyao)).setImageResource(R.mipmap.logo);
                Bitmap bitMap = centerSquareScaleBitmap(((BitmapDrawable) ((ImageView) findViewById(R.id.shiyao)).getDrawable()).getBitmap(),55);
                sendImageReqToWX(msg,bitMap, scene);
            }
        });

    }

    /**
     * Compresses the bitmap to PNG bytes for thumbData. PNG is lossless, so the quality argument
     * of 0 has no effect. The blog id, as a string, is the transaction tag sent back with WeChat's
     * response.
     */
    private void sendImageReqToWX(WXMediaMessage msg, Bitmap bitmap, int scene) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] bytes = stream.toByteArray();
        msg.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = dnBlog.dnBlogId+"";
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }


    /**
     * Scales the bitmap so its shorter side equals edgeLength, then crops the centred square. It
     * returns null for a null bitmap, for a non-positive edge, or if either bitmap call throws.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength)
    {
        if(null == bitmap || edgeLength <= 0)
        {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // If either side is already at or below edgeLength, the input bitmap is returned unchanged
        // and uncropped.
        if(widthOrg > edgeLength && heightOrg > edgeLength)
        {
            // Example: a 200x100 bitmap with edge 55 gives longerEdge = 55*200/100 = 110, so it is
            // scaled to 110x55.
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch(Exception e){
                return null;
            }

            // Continuing that example, xTopLeft = (110-55)/2 = 27 and yTopLeft = 0, so the crop
            // takes the middle 55x55 block.
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The intermediate scaled bitmap is recycled only after the crop has copied from
                // it. The caller's original bitmap is not recycled.
                scaledBitmap.recycle();
            }
            catch(Exception e){
                return null;
            }
        }

        return result;
    }
}
