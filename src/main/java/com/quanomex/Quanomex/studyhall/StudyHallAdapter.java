/*
 * Binds a list of study-hall blog posts to list rows and handles the actions on each row. getView
 * fills a recycled row through its ViewHolder: the author header, the text (plain, forwarded, or
 * with a clickable link), a tag strip, and either a video header or an image grid. It also wires
 * clicks to the detail, forward, share, image viewer, video and chat screens. Likes go to the
 * server through sendZan, which flips the item's state and count in the shared data list only when
 * the response is OK, then refreshes. The constructor registers ShareSuccessReceicer, which
 * updates the item whose index a share tap stored in share_position, so unRegister must later be
 * called to release it from the context.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqDofavorite;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.quanomex.Quanomex.views.HorizontalListView;
import com.quanomex.Quanomex.web.GuiderActivity;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.AndroidDeprecated;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;
import com.tencent.smtt.sdk.TbsVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items are read straight from the list passed in, and the adapter keeps that same list reference.
 * Changes made to it by the caller, by sendZan or by the receiver show after notifyDataSetChanged.
 */
public class StudyHallAdapter extends BaseAdapter {

	/**
	 * Index of the row whose share button was tapped last, read by ShareSuccessReceicer to know
	 * which item a share broadcast belongs to. It starts at 0, so a broadcast before any tap
	 * updates the first item.
	 */
	private int share_position;
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Optional; a tap on the avatar of another, non-guider user only calls it when it has been
	 * set.
	 */
	private OnClickUserListener mUserListener;
	private ShareSuccessReceicer receicer;
	private String TAG = getClass().getSimpleName();
	List<StudyBlogBean> data = new ArrayList<StudyBlogBean>();
	/**
	 * One dialog shared by all rows for the more icon.
	 */
	StudyAlertDialog privatePhotoDialog;

	Context ctx;
	LayoutInflater inflater;

	/**
	 * The share receiver is registered here at once, so each adapter instance must be paired with
	 * an unRegister call on the same context.
	 */
	public StudyHallAdapter(Context ctx, List<StudyBlogBean> list, StudyAlertDialog privatePhotoDialog) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.data = list;
		this.privatePhotoDialog = privatePhotoDialog;
		receicer = new ShareSuccessReceicer();
		IntentFilter intentFilter  = new IntentFilter();
		intentFilter.addAction("com.quanomex.sharesuccess");
		// From API 33 a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			ctx.registerReceiver(receicer, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(receicer,intentFilter);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		final StudyBlogBean entry = data.get(position);
		// A fresh row is inflated and its child views looked up once; when the row is reused they
		// are read back from its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.study_list_item, viewGroup, false);

			holder.moodRing = (MoodRing) view.findViewById(R.id.common_mood_ring);
			holder.user_avatar = (ImageView) view
					.findViewById(R.id.common_avatar);
			holder.user_avatar_bg = (ImageView) view
					.findViewById(R.id.common_avatar_bg);
			holder.user_level = (ImageView) view
					.findViewById(R.id.common_level);
			holder.user_name = (TextView) view.findViewById(R.id.user_name);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.content = (ExpandableTextView) view.findViewById(R.id.content);
			holder.share_icon = (ImageView) view.findViewById(R.id.share_icon);
			holder.share_count_txt = (TextView) view.findViewById(R.id.share_count_txt);
			holder.eye_count_txt = (TextView) view.findViewById(R.id.eye_count_txt);
			holder.zan_icon = (ImageView) view.findViewById(R.id.zan_icon);
			holder.zan_count_txt = (TextView) view.findViewById(R.id.zan_count_txt);
			holder.iv_share = (ImageView) view.findViewById(R.id.iv_item_share);
			holder.tv_share_txt = (TextView) view.findViewById(R.id.tv_share_txt);
			holder.msg_icon = (ImageView) view.findViewById(R.id.msg_icon);
			holder.msg_count_txt = (TextView) view.findViewById(R.id.msg_count_txt);
			holder.more_icon = (ImageView) view.findViewById(R.id.more_icon);
			holder.grid_img = (LinearLayout) view
					.findViewById(R.id.grid_img);
			holder.second_tag_view = (HorizontalListView)view.findViewById(R.id.second_tag_view);
			holder.forward_feel = (TextView)view.findViewById(R.id.forward_feel);
			holder.forward_content_bg = (LinearLayout)view.findViewById(R.id.forward_content_bg);
			holder.mood_layout = (RelativeLayout)view.findViewById(R.id.mood_layout1);
			holder.content_header = (ImageView)view.findViewById(R.id.content_header);
			holder.palyer = (ImageView)view.findViewById(R.id.palyer);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// dnAgreeStatus true draws the grey normal icon and false the blue pressed one; sendZan
		// flips this flag after a successful request.
		if (entry.dnAgreeStatus) {
			holder.zan_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
			holder.zan_icon.setImageResource(R.mipmap.icon_zxs_like);
		} else {
			holder.zan_count_txt.setTextColor(Color.parseColor("#50b4ff"));
			holder.zan_icon.setImageResource(R.mipmap.icon_zxs_like_pre);
		}
		// The blog id travels in the tag as a String because sendZan takes it that way; the
		// position comes from the captured parameter.
		holder.zan_icon.setTag(""+entry.dnBlogId);
		holder.zan_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendZan((String) view.getTag(),position);
			}
		});
		// The whole bean is tagged so the forward screen receives it serialized in the bundle
		// under blogBean.
		holder.share_icon.setTag(entry);
		holder.share_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("blogBean", (StudyBlogBean)v.getTag());
				Intent intent = new Intent(ctx,ForwardBlogActivity.class);
				intent.putExtras(bundle);
				ctx.startActivity(intent);

			}
		});
		holder.share_count_txt.setText(TextUtils.StringValueOf(entry.dnForwardCount));

		// Same scheme as the like icon: dnShareStatus true is grey, false is blue, and
		// ShareSuccessReceicer sets it false after a share.
		if(entry.dnShareStatus){
			holder.tv_share_txt.setTextColor(Color.parseColor("#bdbdbd"));
			holder.iv_share.setImageResource(R.mipmap.icon_share_normal);
		}else{
			holder.tv_share_txt.setTextColor(Color.parseColor("#50b4ff"));
			holder.iv_share.setImageResource(R.mipmap.icon_share_click);
		}
		holder.tv_share_txt.setText(TextUtils.StringValueOf(entry.dnShareCount));
		holder.iv_share.setTag(position);
		holder.iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Remembers the tapped row so ShareSuccessReceicer can update that item when the
				// share broadcast arrives.
				share_position = (int) view.getTag();
				SharePopupView sharePopupView = new SharePopupView(ctx,entry);
				sharePopupView.show();

			}

		});
		holder.time.setText(DateUtils.getIntervalTimeString(entry.dnPublishTime));
		if (entry.getUserBean() != null) {
			holder.user_name.setText(entry.getUserBean().getStudyDisplayName());
			holder.user_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("TAG","点击了头像");
					// The global chat target and both identities are set on every avatar tap,
					// including a tap on one's own avatar, before choosing where to go.
					MyApplication.chatTo=entry.getUserBean().dnUserId;
					MyApplication.chatToUser = entry.getUserBean();
					MyApplication.getInstance().myIdentity=0;
					MyApplication.getInstance().otherIdentity=0;
					// Another user who is not a guider is saved locally and handed to the
					// listener. Another user who is a guider opens GuiderActivity instead. One's
					// own avatar opens nothing.
					if(entry.getUserBean().dnUserId!= AppConfig.userBean.dnUserId&&!entry.getUserBean().isGuider()){
						entry.getUserBean().deleteAndSaveToDB();
						Log.e("TAG","跳转");
						if(mUserListener!=null){
							mUserListener.toChat(entry.getUserBean());

						}
					}else if (entry.getUserBean().dnUserId!= AppConfig.userBean.dnUserId&&entry.getUserBean().isGuider()){
						final Intent intent = new Intent(ctx,GuiderActivity.class);
						intent.putExtra("doctorId",entry.getUserBean().dnUserId);
						intent.putExtra("pipei",0);
						ctx.startActivity(intent);
					}
				}
			});
			entry.getUserBean().displayAvatar(holder.user_avatar, ctx, true);
			entry.getUserBean().displayAvatarBg(holder.user_avatar_bg);
			holder.moodRing.setRingArray(UserInfo.getInstance().getUserMoodColor(entry.getUserBean().dnArea));

			entry.getUserBean().displayLevel(holder.user_level);
		}

		// Needed so the ClickableSpan on the link label receives taps.
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		if(TextUtils.isEmpty(entry.dnContent)){
			holder.content.setVisibility(View.GONE);
		}else{

			holder.content.setVisibility(View.VISIBLE);

			// For a forwarded post, the body is prefixed with the source author's name in blue.
			// The forwarder's own text, if any, is shown above it in a tinted box that opens the
			// source post.
			if(entry.isForward()){
				if(TextUtils.isEmpty(entry.getDnForwardFeeling())){
					holder.forward_feel.setVisibility(View.GONE);
					holder.forward_content_bg.setOnClickListener(null);
					holder.forward_content_bg.setClickable(false);
					// Alpha 00 makes this background fully transparent, so the box looks like a
					// plain post. Text is 14sp here and 13sp when a feeling is shown.
					holder.forward_content_bg.setBackgroundColor(Color.parseColor("#00F7F8F9"));
					holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				}else{
					holder.forward_feel.setVisibility(View.VISIBLE);
					entry.updateForwardFeeling(holder.forward_feel);
					holder.forward_content_bg.setBackgroundColor(Color.parseColor("#F7F8F9"));
					holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

					// The tag holds the source blog id; the listener parses it back and only opens
					// the detail screen for ids above 0.
					holder.forward_content_bg.setTag(entry.dnSrcBlogId);
					holder.forward_content_bg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int blogId = Integer.parseInt(TextUtils.StringValueOf(v.getTag()));
							if(blogId>0){
								Intent intent = new Intent(ctx,StudyDetailActivity.class);
								intent.putExtra("dnBlogId",blogId+"");
								ctx.startActivity(intent);
							}
						}
					});
				}


				if(TextUtils.isEmpty(entry.dnLink)){
					// Both the name and the content are HTML-escaped, so characters such as < or &
					// in user text show as written instead of being read as markup inside the font
					// tag.
					AndroidDeprecated.Html.fromHtml(holder.content,"<font color='#4EABEB'>@" + android.text.TextUtils.htmlEncode(String.valueOf(entry.getDnSrcUserInfo().getStudyDisplayName())) + ": </font>" + android.text.TextUtils.htmlEncode(entry.dnContent));
				}else{

					// the trailing "*" is replaced by the link icon
					String str = entry.dnContent+"*";
					SpannableStringBuilder spannableStringBuilder1 = SpannableStringUtils.getBuilder(entry.getDnSrcUserInfo().getStudyDisplayName(), ctx)
							.setForegroundColor(Color.parseColor("#4EABEB"))
							.create();

					SpannableStringBuilder ssb = new SpannableStringBuilder(str);
					Drawable d = ctx.getResources().getDrawable(R.mipmap.icon_bluelink);
					d.setBounds(0,0,(int)ctx.getResources().getDimension(R.dimen.y14),(int)ctx.getResources().getDimension(R.dimen.y14));
					ImageSpan imageSpan = new ImageSpan(d);
					// The span covers only the last character. For example, content "ab" becomes
					// "ab*" of length 3, and the icon covers index 2 to 3.
					ssb.setSpan(imageSpan,str.length()-1,str.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


					// The label is the link name, cut to its first 15 characters plus ... when
					// longer, or a fixed default when empty. A 20-character name shows 15
					// characters plus ..., while a name of exactly 15 shows whole.
					SpannableStringBuilder spannableStringBuilder2 = SpannableStringUtils.getBuilder(TextUtils.isEmpty(entry.dnLinkName)?"网页链接":(entry.dnLinkName.length()>15?(entry.dnLinkName.substring(0,15)+"..."):entry.dnLinkName), ctx)
							.setForegroundColor(Color.parseColor("#4EABEB"))
							.setClickSpan(new ClickableSpan() {
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									// Keeps the label coloured but drops the default underline of
									// a clickable span.
									ds.setUnderlineText(false);
								}

								@Override
								public void onClick(View widget) {
									// Opens the link in the in-app web screen, titled with the
									// link name or a fixed default when that is empty.
									Intent intent = new Intent(ctx, WebX5Activity.class);
									intent.putExtra("intent_url",entry.dnLink);
									intent.putExtra("intent_from_type",1);
									intent.putExtra("intent_title",TextUtils.isEmpty(entry.dnLinkName)?"内容来自第三方":entry.dnLinkName);
									ctx.startActivity(intent);
								}
							})
							.create();

					// Final order: author name, then the content with its icon, then the clickable
					// label.
					holder.content.setText(spannableStringBuilder1.append(ssb).append(spannableStringBuilder2));
				}
			}else{
				holder.forward_feel.setVisibility(View.GONE);

				// Same icon and clickable label as the forwarded case, without the author prefix.
				if(TextUtils.isNotEmpty(entry.dnLink)){

					String str = entry.dnContent+"*";

					SpannableStringBuilder ssb = new SpannableStringBuilder(str);
					Drawable d = ctx.getResources().getDrawable(R.mipmap.icon_bluelink);
					d.setBounds(0,0,(int)ctx.getResources().getDimension(R.dimen.y14),(int)ctx.getResources().getDimension(R.dimen.y14));
					ImageSpan imageSpan = new ImageSpan(d);
					ssb.setSpan(imageSpan,str.length()-1,str.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					SpannableStringBuilder spannableStringBuilder2 = SpannableStringUtils.getBuilder(TextUtils.isEmpty(entry.dnLinkName)?"网页链接":(entry.dnLinkName.length()>15?(entry.dnLinkName.substring(0,15)+"..."):entry.dnLinkName), ctx)
							.setForegroundColor(Color.parseColor("#4EABEB"))
							.setClickSpan(new ClickableSpan() {
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setUnderlineText(false);
								}

								@Override
								public void onClick(View widget) {
									Intent intent = new Intent(ctx, WebX5Activity.class);
									intent.putExtra("intent_url",entry.dnLink);
									intent.putExtra("intent_from_type",1);
									intent.putExtra("intent_title",TextUtils.isEmpty(entry.dnLinkName)?"内容来自第三方":entry.dnLinkName);
									ctx.startActivity(intent);
								}
							})
							.create();
					holder.content.setText(ssb.append(spannableStringBuilder2));

				}else{
					holder.content.setText(entry.dnContent);
				}

				Log.e("TAG",holder.content.getText().toString());
				// The tag is reset to this post's own id, and the box is made transparent at 14sp
				// as for a forward without a feeling.
				holder.forward_content_bg.setTag(entry.dnBlogId);
				holder.forward_content_bg.setBackgroundColor(Color.parseColor("#00F7F8F9"));
				holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			}
		}
		holder.eye_count_txt.setText("" + entry.dnReadCount);
		holder.zan_count_txt.setText("" + entry.dnAgreeCount);
		holder.msg_count_txt.setText("" + entry.dnRateCount);
		// A new tag adapter is made on each bind; a null or empty tag list hides the strip.
		if(entry.dnTabs!=null&&entry.dnTabs.size()>0){
			final SecondTagAdapter studyTagAdapter = new SecondTagAdapter(ctx,entry.dnTabs);
			holder.second_tag_view.setAdapter(studyTagAdapter);
			holder.second_tag_view.setVisibility(View.VISIBLE);
		}else{
			holder.second_tag_view.setVisibility(View.GONE);
		}
		holder.more_icon.setTag(""+entry.dnBlogId);
		holder.more_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is shared by all rows, so the blog id must be set before show to
				// point it at this post.
				privatePhotoDialog.setIndex((String) view.getTag());
				privatePhotoDialog.show();

			}

		});
		// Cleared first because a recycled row may still hold image rows from another post.
		holder.grid_img.removeAllViews();
		// A video takes precedence over images: when a video URL exists, the image list is not
		// read.
		if(TextUtils.isNotEmpty(entry.dnVideoUrl)){

			holder.content_header.setTag(entry.dnVideoUrl);
				// A query suffix is appended to the video URL, and the result is loaded as the
				// header thumbnail.
				String filepath = entry.dnVideoUrl+ "?vframe/jpg/offset/1/w/200/h/200";

				ImageUtils.displayImage(filepath, MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",holder.content_header);

			holder.content_header.setVisibility(View.VISIBLE);
			holder.mood_layout.setVisibility(View.VISIBLE);
			holder.content_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Plays with TbsVideo when that player is usable on the device; otherwise it
					// falls back to VideoActivity with the same URL.
					if(TbsVideo.canUseTbsPlayer(ctx)){
						TbsVideo.openVideo(ctx,view.getTag().toString());
					}else{
						Intent it = new Intent(ctx,VideoActivity.class);
						it.putExtra("url",view.getTag().toString());
						ctx.startActivity(it);
					}

				}
			});
			holder.palyer.setVisibility(View.VISIBLE);
		}else{
			// Two or more images are laid out as rows of a three-slot item layout, one inflated
			// row per step.
			if (entry.dnImageUrls.size()>1) {
				View grid_view = null;

				ImageView grid_img1 = null;
				ImageView grid_img2 = null;
				ImageView grid_img3 = null;

				int btnCount = entry.dnImageUrls.size();
				int row = 0;

				holder.mood_layout.setVisibility(View.GONE);
				// Two or four images go two per row. For example, 4 images give ceil(4/2)=2 rows
				// holding indexes 0,1 and 2,3, and the third slot is always hidden.
				if(entry.dnImageUrls.size()==2||entry.dnImageUrls.size()==4){
					row = (int)Math.ceil(btnCount/2f);
					for(int i=0; i<row; i++) {
						grid_view = inflater.inflate(R.layout.study_grid_img_item, null);

						grid_img1 = (ImageView)grid_view.findViewById(R.id.img1);
						grid_img2 = (ImageView)grid_view.findViewById(R.id.img2);

						// Index i*2 fills the left slot and i*2+1 the right one. Slots past the
						// end are set INVISIBLE rather than GONE, so they still take up space in
						// the row.
						if(i*2 < btnCount){
							ImageUtils.displayImage(entry.dnImageUrls.get(i*2), MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",grid_img1);
							grid_img1.setVisibility(View.VISIBLE);
							// The image's index is tagged so the click opens the viewer at this
							// image.
							grid_img1.setTag(i*2);
							grid_img1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									startBigImage(entry.dnImageUrls,(int)view.getTag());

								}
							});
						}
						else{
							grid_img1.setVisibility(View.INVISIBLE);
						}
						if(i*2 + 1 < btnCount){
							ImageUtils.displayImage(entry.dnImageUrls.get(i*2+1), MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",grid_img2);
							grid_img2.setVisibility(View.VISIBLE);
							grid_img2.setTag(i*2+1);
							grid_img2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									startBigImage(entry.dnImageUrls,(int)view.getTag());

								}
							});
						}
						else{
							grid_img2.setVisibility(View.INVISIBLE);
						}
						grid_view.findViewById(R.id.img3).setVisibility(View.INVISIBLE);

						holder.grid_img.addView(grid_view);
						holder.grid_img.setVisibility(View.VISIBLE);
					}
				}else {
					// Any other count of two or more goes three per row. For example, 5 images
					// give ceil(5/3)=2 rows, and the second row shows indexes 3 and 4 with its
					// third slot hidden.
					row = (int)Math.ceil(btnCount/3f);
					for(int i=0; i<row; i++) {
						grid_view = inflater.inflate(R.layout.study_grid_img_item, null);

						grid_img1 = (ImageView)grid_view.findViewById(R.id.img1);
						grid_img2 = (ImageView)grid_view.findViewById(R.id.img2);
						grid_img3 = (ImageView)grid_view.findViewById(R.id.img3);

						if(i*3 < btnCount){
							ImageUtils.displayImage(entry.dnImageUrls.get(i*3), MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",grid_img1);
							grid_img1.setVisibility(View.VISIBLE);
							grid_img1.setTag(i*3);
							grid_img1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									startBigImage(entry.dnImageUrls,(int)view.getTag());

								}
							});
						}
						else{
							grid_img1.setVisibility(View.INVISIBLE);
						}
						if(i*3 + 1 < btnCount){
							ImageUtils.displayImage(entry.dnImageUrls.get(i*3+1), MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",grid_img2);
							grid_img2.setVisibility(View.VISIBLE);
							grid_img2.setTag(i*3+1);
							grid_img2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									startBigImage(entry.dnImageUrls,(int)view.getTag());

								}
							});
						}
						else{
							grid_img2.setVisibility(View.INVISIBLE);
						}
						if(i*3 + 2 < btnCount){
							ImageUtils.displayImage(entry.dnImageUrls.get(i*3+2), MyApplication.BASE_CACHE_DIR,System.currentTimeMillis()+".gif",grid_img3);
							grid_img3.setVisibility(View.VISIBLE);
							grid_img3.setTag(i*3+2);
							grid_img3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									startBigImage(entry.dnImageUrls,(int)view.getTag());

								}
							});
						}
						else{
							grid_img3.setVisibility(View.INVISIBLE);
						}
						holder.grid_img.addView(grid_view);
						holder.grid_img.setVisibility(View.VISIBLE);
					}
				}
				holder.content_header.setVisibility(View.GONE);
				holder.palyer.setVisibility(View.GONE);
				holder.mood_layout.setVisibility(View.GONE);

			}else if (entry.dnImageUrls.size() == 1) {
				holder.mood_layout.setVisibility(View.GONE);
				View img_view = null;
				ImageView img1 = null;
				img_view = inflater.inflate(R.layout.study_img_item, null);

				img1 = (ImageView) img_view.findViewById(R.id.img1);
				img1.setVisibility(View.VISIBLE);
				img1.setTag(0);
				int width = (int) ctx.getResources().getDimension(R.dimen.x196);
				int heigh = (int) ctx.getResources().getDimension(R.dimen.x261);

				ImageUtils.displayImage(entry.dnImageUrls.get(0),
						MyApplication.BASE_CACHE_DIR,
						System.currentTimeMillis() + ".gif", img1,width, heigh);
				img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						startBigImage(entry.dnImageUrls,(int)view.getTag());

					}
				});
				holder.grid_img.addView(img_view);
				holder.grid_img.setVisibility(View.VISIBLE);
				holder.content_header.setVisibility(View.GONE);
				holder.palyer.setVisibility(View.GONE);
				holder.mood_layout.setVisibility(View.GONE);
			}else{
				holder.content_header.setVisibility(View.GONE);
				holder.palyer.setVisibility(View.GONE);
				holder.mood_layout.setVisibility(View.GONE);
				holder.grid_img.setVisibility(View.GONE);
			}
		}


		// Looks the post up in data at click time using the captured position, rather than using
		// the entry bound here.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, StudyDetailActivity.class);
				intent.putExtra("dnBlogId", "" + data.get(position).dnBlogId);
				ctx.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Opens the image viewer on the full list, starting at the tapped index phoneNum. The list
	 * must be an ArrayList at runtime, because it is cast for putStringArrayListExtra; any other
	 * List type throws ClassCastException.
	 */
	private void startBigImage(List<String> imgs,int phoneNum){

		Intent it = new Intent(ctx,BigImageActivity.class);
		String imageUrl = "";
		for (int i = 0;i<imgs.size();i++) {
			if(i==imgs.size()-1){
				imageUrl += imgs.get(i);
			}else{
				imageUrl +=imgs.get(i) + ",";
			}

		}
		it.putExtra("flag","2");
		it.putStringArrayListExtra("imageUrl", (ArrayList<String>) imgs);
		it.putExtra("photoNum",phoneNum);
		ctx.startActivity(it);
	}

	/**
	 * Posts the blog id with the current user's token and id to the agreeblog endpoint. The local
	 * item only changes when the server answers OK; a connection error leaves the row as it was
	 * and shows a toast.
	 */
	private void sendZan(String dnBlogId, final int position){
		JSONObject ob = new JSONObject();
		try {
			ob.put("dnToken", AppConfig.userBean.dnToken);
			ob.put("dnUserId", AppConfig.userBean.dnUserId);
			ob.put("dnBlogId", dnBlogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ReqDofavorite reqForwardBlog = new ReqDofavorite();
		reqForwardBlog.dnToken = AppConfig.userBean.dnToken;
		reqForwardBlog.dnUserId = AppConfig.userBean.dnUserId;
		reqForwardBlog.dnBlogId = String.valueOf(dnBlogId);
		TransToJson transToJson = new TransToJson(reqForwardBlog);
		OkHttpUtils
				.getInstance()
				.postJson(Services.SERVER_URL + "agreeblog",transToJson,
						new StringCallback() {

							@Override
							public void onSuccessL(String response, RespTrans trans, int requestCode, Response resp) {
								try{
									JSONObject jsonObject = new JSONObject(response);
									if (trans.isOk()) {
										// The count moves opposite to the new flag: flag false
										// with count 5 becomes true with 4, and flag true with
										// count 5 becomes false with 6. The position is the one
										// captured at tap time, so it assumes the list has not
										// shifted since.
										data.get(position).dnAgreeStatus =	!data.get(position).dnAgreeStatus;
										data.get(position).dnAgreeCount = data.get(position).dnAgreeStatus?data.get(position).dnAgreeCount-1:data.get(position).dnAgreeCount+1;
										notifyDataSetChanged();
										}
								}catch (JSONException e){
									e.printStackTrace();
								}
							}

							@Override
							public void onErrorL(int requestCode, Response resp) {
								super.onErrorL(requestCode, resp);
								Toast.makeText(ctx,"连接服务器失败",Toast.LENGTH_SHORT).show();
							}
						});
	}
	/**
	 * Holds a row's child views and is stored in the row's tag, so the lookups happen once per
	 * inflated row.
	 */
	static public class ViewHolder {
		ImageView user_avatar;
		ImageView user_avatar_bg;

		TextView tv_share_txt;
		ImageView iv_share;

		MoodRing moodRing;

		ImageView user_level;
		TextView user_name;
		TextView time;
		ExpandableTextView content;
		ImageView share_icon;
		ImageView zan_icon;
		TextView share_count_txt;
		TextView eye_count_txt;
		TextView zan_count_txt;

		ImageView msg_icon;
		TextView msg_count_txt;
		ImageView more_icon;


		ImageView mIv_add_top;
		ImageView mIv_add_jx;


		LinearLayout grid_img;

		HorizontalListView second_tag_view;

		TextView forward_feel;
		LinearLayout forward_content_bg;
		RelativeLayout mood_layout;
		ImageView content_header;
		ImageView palyer;
	}
	public void setUserClickListener(OnClickUserListener listener){
		this.mUserListener = listener;
	}
	/**
	 * Implemented by the owner of the adapter to open a chat with the tapped user.
	 */
	public interface OnClickUserListener {
		void toChat(UserBean userBean);
	}
	/**
	 * Handles the share-success broadcast. It sets the item at share_position to the broadcast
	 * count (0 when the extra is missing) and clears its share flag, which getView then draws in
	 * blue.
	 */
	public class ShareSuccessReceicer extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			data.get(share_position).dnShareCount = intent.getIntExtra("count",0);
			data.get(share_position).dnShareStatus = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * Must be called once the adapter is no longer used, on the same context the constructor
	 * registered with. Calling it a second time makes unregisterReceiver throw
	 * IllegalArgumentException.
	 */
	public void unRegister(){
		ctx.unregisterReceiver(receicer);
	}
}
