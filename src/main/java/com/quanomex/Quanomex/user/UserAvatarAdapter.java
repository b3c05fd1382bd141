/*
 * Supplies avatar bitmaps to a CoverFlowView: the constructor decodes twelve drawable resources
 * once and groups the same Bitmap objects into an all-avatars list, boy and girl lists, and
 * three-item guide subsets. The list held in datas is what getCount and getImage read, and the
 * show methods change it and call notifyDataSetChanged. getIndexBySelect maps a displayed bitmap
 * back to a position by object identity.
 */
package com.quanomex.Quanomex.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanomex.Quanomex.R;
import com.gardeno.weight.picture.coverflow.CoverFlowAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserAvatarAdapter extends CoverFlowAdapter {

	/**
	 * Each decoded bitmap is shared by reference across several lists, which is what lets
	 * getIndexBySelect match by identity.
	 */
	private Bitmap image_b_1_u = null;
	private Bitmap image_b_2_g = null;
	private Bitmap image_b_3 = null;
	private Bitmap image_b_4 = null;
	private Bitmap image_b_5 = null;
	private Bitmap image_b_6 = null;

	private Bitmap image_g_1_u = null;
	private Bitmap image_g_2_u = null;
	private Bitmap image_g_3_u = null;
	private Bitmap imager_g_4_g = null;
	private Bitmap image_g_5_g = null;
	private Bitmap image_g_6 = null;

	/**
	 * The active list read by getCount and getImage.
	 */
	private List<Bitmap> datas = new ArrayList<Bitmap>();
	private List<Bitmap> userAvatar = new ArrayList<Bitmap>();
	private List<Bitmap> userBoyAvatar = new ArrayList<Bitmap>();
	private List<Bitmap> userGirlAvatar = new ArrayList<Bitmap>();
	private List<Bitmap> guideBoyAvatar = new ArrayList<Bitmap>();
	private List<Bitmap> guideGirlAvatar = new ArrayList<Bitmap>();

	/**
	 * All twelve resources are decoded synchronously on the calling thread when the adapter is
	 * built.
	 */
	public UserAvatarAdapter(Context context) {
		image_b_1_u = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_1_u);
		image_b_2_g = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_2_g);
		image_b_3 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_3);
		image_b_4 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_4);
		image_b_5 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_5);
		image_b_6 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_b_6);

		image_g_1_u = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_1_u);
		image_g_2_u = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_2_u);
		image_g_3_u = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_3_u);
		imager_g_4_g = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_4_g);
		image_g_5_g = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_5_g);
		image_g_6 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.avatar_g_6);

		// 用户男、女头像
		userAvatar.add(image_b_1_u);
		userAvatar.add(image_b_2_g);
		userAvatar.add(image_b_3);
		userAvatar.add(image_b_4);
		userAvatar.add(image_b_5);
		userAvatar.add(image_b_6);
		userAvatar.add(image_g_1_u);
		userAvatar.add(image_g_2_u);
		userAvatar.add(image_g_3_u);
		userAvatar.add(imager_g_4_g);
		userAvatar.add(image_g_5_g);
		userAvatar.add(image_g_6);

		// 待显示的头像列表
		userBoyAvatar.add(image_b_1_u);
		userBoyAvatar.add(image_b_2_g);
		userBoyAvatar.add(image_b_3);
		userBoyAvatar.add(image_b_4);
		userBoyAvatar.add(image_b_5);
		userBoyAvatar.add(image_b_6);

		userGirlAvatar.add(image_g_1_u);
		userGirlAvatar.add(image_g_2_u);
		userGirlAvatar.add(image_g_3_u);
		userGirlAvatar.add(imager_g_4_g);
		userGirlAvatar.add(image_g_5_g);
		userGirlAvatar.add(image_g_6);

		// Each guide set holds three of the six bitmaps of its sex.
		guideBoyAvatar.add(image_b_2_g);
		guideBoyAvatar.add(image_b_4);
		guideBoyAvatar.add(image_b_5);

		guideGirlAvatar.add(imager_g_4_g);
		guideGirlAvatar.add(image_g_5_g);
		guideGirlAvatar.add(image_g_6);

		// 默认显示用户头像
		datas = userAvatar;
	}

	/**
	 * Only asks the view to redraw from the current datas; no list changes.
	 */
	public void changeBitmap() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents of whatever list datas currently refers to, in place, then tells the
	 * view to redraw.
	 */
	public void showUserBoy() {
		datas.clear();
		datas.addAll(userBoyAvatar);
		notifyDataSetChanged();
	}

	public void showUserGirl() {
		datas.clear();
		datas.addAll(userGirlAvatar);
		notifyDataSetChanged();
	}

	/**
	 * Unlike the user variants, this points datas at the guide list itself instead of copying into
	 * it.
	 */
	public void showGuideBoy() {
		datas = guideBoyAvatar;
		notifyDataSetChanged();
	}

	public void showGuideGirl() {
		datas = guideGirlAvatar;
		notifyDataSetChanged();
	}

	/**
	 * Linear search of userAvatar using ==, so only the same Bitmap object matches; if nothing
	 * matches the result is 0, the same value a match at the first position gives.
	 */
	public int getIndexBySelect(Bitmap select) {
		int index = 0;
		for (int i = 0; i < userAvatar.size(); i++) {
			Bitmap b = userAvatar.get(i);
			if (b == select) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Bitmap getImage(int position) {
		// Wraps the position around the list, e.g. position 7 over 6 avatars gives index 1; with
		// an empty list the modulo throws ArithmeticException.
		int i = position % datas.size();
		return datas.get(i);
	}

}
