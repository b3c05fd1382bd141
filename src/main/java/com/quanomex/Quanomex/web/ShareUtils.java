/*
 * Shares a web page link to WeChat. Each share overload creates the IWXAPI into a static field,
 * maps shareTo 1 to the timeline scene and 2 to a chat session, and hands off to a loadBitmap
 * overload that builds a WXWebpageObject message. sendImageReqToWX then attaches a PNG thumbnail
 * and sends the request through that stored api, so a share call must run before it.
 */
package com.quanomex.Quanomex.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.quanomex.Quanomex.utils.ImageFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtils {

	private static IWXAPI api;


	public static void share(Activity mContext, int shareTo, String url, int image, String title) {

		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");

		// Any shareTo other than 1 or 2 does nothing beyond creating the api.
		if (shareTo == 1) {

			loadBitmap(mContext, SendMessageToWX.Req.WXSceneTimeline, url,image,title);

		} else if (shareTo == 2) {

			loadBitmap(mContext, SendMessageToWX.Req.WXSceneSession, url,image,title);
		}

	}

	public static void share(Activity mContext, int shareTo, String url,String image,String title,String desc) {

		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");

		if (shareTo == 1) {

			loadBitmap(mContext, SendMessageToWX.Req.WXSceneTimeline, url,image,title,desc);

		} else if (shareTo == 2) {

			loadBitmap(mContext, SendMessageToWX.Req.WXSceneSession, url,image,title,desc);
		}

	}

	private static void sendImageReqToWX(WXMediaMessage msg,Bitmap bitmap,int WXSceneTimeline){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG,0,baos);
		byte[] bytes = baos.toByteArray();
		msg.thumbData = bytes;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = WXSceneTimeline;
		req.transaction = "1";
		api.sendReq(req);
	}

	private static void loadBitmap(Context mContext,int WXSceneTimeline,String url,int image,String title) {
		// Decoded synchronously from a resource id; the thumbnail is the whole decoded bitmap, and
		// no description is set.
		final Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), image);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;

		sendImageReqToWX(msg,b,WXSceneTimeline);
	}

	private static void loadBitmap(final Context mContext, final int WXSceneTimeline, final String url, String image, final String title, final String desc) {

		// The image is fetched asynchronously by URL; the message is sent only in
		// onLoadingComplete, so a failed or cancelled load sends nothing.
		ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				// The loaded bitmap goes through ImageFactory.centerSquareScaleBitmap with 55
				// before it becomes the thumbnail.
				Bitmap b = ImageFactory.centerSquareScaleBitmap (bitmap,55);
				sendImageReqToWX(msg,b,WXSceneTimeline);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}
}
