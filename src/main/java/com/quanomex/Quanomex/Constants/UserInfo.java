/*
 * Lazily created singleton that turns user fields (sex, avatar index, emotion or mood id, age,
 * doctor type, skill ids) into drawable resource ids, label strings and colour strings.
 * init(Context) fills fixed avatar, background, colour and level tables. It then posts to the
 * server's "allareas" endpoint. On success formatResp sorts the returned MoodBeans and appends
 * them to the three mood lists and moodMap; on error the bundled string arrays are loaded instead.
 * Mood getters that fall back to _moodList.get(0) depend on one of those callbacks having filled
 * the lists. The nested ServicePrice class and the static getServiceString overloads map service
 * keys to prices and labels.
 */
package com.quanomex.Quanomex.Constants;

import android.content.Context;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.MoodBean;
import com.quanomex.Quanomex.bean.RespMood;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class UserInfo {
	/**
	 * Codes compared against UserBean.dnSex; getUserInfoSex treats any value other than boy as
	 * girl.
	 */
	public static final int girl = 0;
	public static final int boy = 1;

	private List<String> _ageList;
	/**
	 * The three mood lists are parallel: position i in each refers to the same mood, because
	 * formatResp and the error callback fill them in one loop.
	 */
	private List<String> _moodList;
	private List<String> _moodDetailList;
	private List<String> _moodColorList;

	/**
	 * Each avatar and background table holds twelve entries, and callers wrap their index with
	 * modulo so any non-negative number picks an entry.
	 */
	private List<Integer> bigAvatarList;
	private List<Integer> _avatarTransList;
	private List<Integer> _avatarBgList;
	/**
	 * Indexed by a mood's position in _moodList, not by its id, like _avatarBgList.
	 */
	private List<String> avatarBgColors;
	
	private List<Integer> _levelList;
	private Context mContext;

	/**
	 * Keyed by MoodBean.id, which is the server id on success or i + 1 in the error fallback.
	 */
	private Map<Integer, MoodBean> moodMap;

	/**
	 * Stays false after init until the mood request has finished and its callback has put at least
	 * one mood into moodMap.
	 */
	public boolean initialized() {
		return moodMap != null && moodMap.size() > 0;
	}

	@Deprecated
	public int getUserSex(int sex) {
		return sex == boy ? R.mipmap.user_sex_boy
				: R.mipmap.user_sex_girl;
	}

	public int getUserInfoSex(UserBean userBean) {
		return userBean.dnSex == boy ? R.mipmap.chat_user_sex_boy
				: R.mipmap.chat_user_sex_girl;
	}

	/**
	 * Negative values are clamped to 0 and the rest wrap over twelve entries, so 13 picks entry 1
	 * and -5 picks entry 0.
	 */
	public int getTransUserAvatar(int userAvatar) {
		userAvatar = userAvatar < 0 ? 0 : userAvatar;
		return _avatarTransList.get(userAvatar
				% _avatarTransList.size());
	}
	
	public int getBigUserAvatar(int userAvatar) {
		userAvatar = userAvatar < 0 ? 0 : userAvatar;
		return bigAvatarList.get(userAvatar
				% bigAvatarList.size());
	}

	public int getTransUserAvatar(UserBean userBean) {
		return getTransUserAvatar(userBean.dnHeadImg);
	}
	public int getBigAvatar(UserBean userBean) {
		return getBigUserAvatar(userBean.dnHeadImg);
	}

	/**
	 * The mood id is first turned into its position in _moodList, then wrapped over the twelve
	 * backgrounds; unknown ids land on position 0.
	 */
	public int getUserAvatarBg(int mood) {
		mood = mood < 0 ? 0 : mood;
		return _avatarBgList.get(getUserMoodIndex(mood)
				% _avatarBgList.size());
	}
	
	public String getUserAvatarBgColor(UserBean userBean) {
		// Beans for which isUser() is false always get this fixed colour, which is also entry 10
		// of avatarBgColors.
		return userBean.isUser()?getUserAvatarBgColor(userBean.dnEmotion):"#f0d881";
	}
	public String getUserAvatarBgColor(int mood) {
		mood = mood < 0 ? 0 : mood;
		return avatarBgColors.get(getUserMoodIndex(mood)
				%avatarBgColors.size());
	}

	public int getUserAvatarBg(UserBean userBean) {
		return userBean.isUser()?getUserAvatarBg(userBean.dnEmotion):R.mipmap.avatar_bg_mood_00;
	}

	public String getUserAge(UserBean userBean) {
		return getUserAge(userBean.dnAge);
	}

	/**
	 * Wraps the age over the number of entries in R.array.user_age; with eight entries, age 9
	 * would pick entry 1.
	 */
	public String getUserAge(int age) {
		return _ageList.get(age % _ageList.size());
	}

	public String getUserMood(UserBean userBean) {
		// An emotion id missing from moodMap falls back to the first mood name.
		MoodBean bean = moodMap.get(userBean.dnEmotion);
		if (bean == null) {
			return _moodList.get(0);
		} else {
			return moodMap.get(userBean.dnEmotion).mood;
		}
	}

	public String getUserMood(int mood) {
		MoodBean bean = moodMap.get(mood);
		if (bean == null) {
			return _moodList.get(0);
		} else {
			return moodMap.get(mood).mood;
		}
	}

	public String getUserMoodDetail(int moodId) {
		MoodBean bean = moodMap.get(moodId);
		if (bean == null) {
			return _moodDetailList.get(0);
		} else {
			return moodMap.get(moodId).moodDetail;
		}
	}

	public String getUserMoodDetail(UserBean userBean) {
		return getUserMoodDetail(userBean.dnEmotion);
	}

	public int getUserMoodIndex(UserBean userBean) {
		return getUserMoodIndex(userBean.dnEmotion);
	}

	/**
	 * Finds the mood's position by comparing names with _moodList, so positions follow the order
	 * the lists were filled in; an unknown id, or a name not in the list, gives 0.
	 */
	private int getUserMoodIndex(int mood) {
		MoodBean bean = moodMap.get(mood);
		if (bean != null) {
			for (int i = 0; i < _moodList.size(); i++) {
				if (bean.mood.equals(_moodList.get(i))) {

					return i;
				}
			}
		} else {
			return 0;
		}
		return 0;
	}

	/**
	 * Reverse of getUserMoodIndex: it takes the name at the given position and scans moodMap for a
	 * bean with that name, returning its id or 1 if none matches. HashMap iteration order is
	 * unspecified, so if two beans share a name, which id comes back is not fixed.
	 */
	public int getUserMoodByIndex(int index) {
		String moodName = _moodList.get(index);
		int mood = 1;
		for (Map.Entry<Integer, MoodBean> entry : moodMap.entrySet()) {
			MoodBean bean = entry.getValue();
			if (moodName.equals(bean.mood)) {
				mood = bean.id;
				break;
			}
		}
		return mood;
	}

	public String getUserMoodColor(int mood) {
		MoodBean bean = moodMap.get(mood);
		if (bean == null) {
			// Unknown ids give the first colour, or an empty string while the colour list is still
			// empty.
			return _moodColorList.size() > 0 ? _moodColorList.get(0) : "";
		} else {
			return moodMap.get(mood).moodColor;
		}
	}

	public String getUserMoodColor(UserBean userBean) {
		return getUserMoodColor(userBean.dnEmotion);
	}

	/**
	 * Takes one id or a comma-separated list of ids, with empty input treated as "1"; "2,5"
	 * returns the colours of moods 2 and 5. A non-numeric part throws NumberFormatException.
	 */
	public String[] getUserMoodColor(String moodColor) {
		if (TextUtils.isEmpty(moodColor))
			moodColor = "1";
		if (!moodColor.contains(",")) {
			return new String[] { getUserMoodColor(Integer
					.valueOf(moodColor)) };
		} else {
			String[] moodIds = moodColor.split(",");
			List<String> moodColors = new ArrayList<String>();
			for (int i = 0; i < moodIds.length; i++) {
				int moodId = Integer.valueOf(moodIds[i]);
				moodColors.add(getUserMoodColor(moodId));
			}
			String[] moodColorArr = new String[moodColors.size()];
			return moodColors.toArray(moodColorArr);
		}
	}

	/**
	 * Each comma-separated skill id is looked up in moodMap and replaced by that mood's detail
	 * text; an id missing from the map makes get return null, and reading moodDetail from it
	 * throws NullPointerException.
	 */
	public String[] getUserSkill(UserBean userBean) {
		String[] skillStr;
		if (TextUtils.isEmpty(userBean.dnSkill)) {
			skillStr = new String[] {};
		} else {
			String[] skills = userBean.dnSkill.split(",");
			skillStr = new String[skills.length];
			for (int i = 0; i < skills.length; i++) {
				skillStr[i] = moodMap.get(Integer.parseInt(skills[i])).moodDetail;
			}
		}
		return skillStr;
	}

	public String[] getUserSkillColor(UserBean userBean) {
		// dnSkill is split directly, so it must be non-null. Each id is looked up as a moodMap
		// key, like getUserMoodColor.
		String[] skills = userBean.dnSkill.split(",");
		String[] skillColor = new String[skills.length];
		for (int i = 0; i < skills.length; i++) {
			skillColor[i] = getUserMoodColor(Integer.parseInt(skills[i]));
		}
		return skillColor;
	}

	/**
	 * use getGuiderLevelImgID
	 */
	@Deprecated
	public int getUserCertificated(UserBean userBean) {
		int imgID = R.mipmap.chat_user_job_lv_1;
		// Types other than 1 to 3 keep the first image.
		switch (userBean.dnAptitudeType) {
		case 1:
			imgID = R.mipmap.chat_user_job_lv_1;
			break;
		case 2:
			imgID = R.mipmap.chat_user_job_lv_2;
			break;
		case 3:
			imgID = R.mipmap.chat_user_job_lv_3;
			break;
		}
		return imgID;
	}

	/**
	 * use getGuiderLevelImgID
	 */
	@Deprecated
	public int getUserLevel(UserBean userBean) {
		int imgID = R.mipmap.chat_user_lv_g;
		// Types other than 1 to 4 keep the first image.
		switch (userBean.dnDoctorType) {
		case 1:
			imgID = R.mipmap.chat_user_lv_g;
			break;
		case 2:
			imgID = R.mipmap.chat_user_lv_b;
			break;
		case 3:
			imgID = R.mipmap.chat_user_lv_r;
			break;
		case 4:
			imgID = R.mipmap.chat_user_lv_y;
			break;
		}
		return imgID;
	}
	
	/**
	 * Beans for which isUser() is true get the first level image. Other beans map doctor type 1 to
	 * 4 onto indexes 0 to 3, type 0 stays at index 0, and higher types wrap, so type 3 gives index
	 * 2 and type 5 gives index 0.
	 */
	public int getGuiderLevelImgID(UserBean guider){
		int imgID = 0;
		if(guider.isUser()){
			imgID = _levelList.get(0);
		}else{
			int index = guider.dnDoctorType>0?guider.dnDoctorType-1:guider.dnDoctorType;
			imgID = _levelList.get(index % _levelList.size());
		}
		return imgID;
	}

	private static UserInfo instance;

	public UserInfo() {

	}

	/**
	 * Creates the instance on first call; it holds no tables until init(Context) runs.
	 */
	public static UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	/**
	 * Each call rebuilds every table and sends a new mood request. The context is kept because the
	 * error callback reads string arrays from it later.
	 */
	public void init(Context context) {
		mContext = context;
		// A fresh empty map, so initialized() reports false again until the new request's callback
		// fills it.
		moodMap = new HashMap<Integer, MoodBean>();

		_avatarTransList = new ArrayList<Integer>();
		_avatarTransList.add(R.mipmap.avatar_t_b_1_u);
		_avatarTransList.add(R.mipmap.avatar_t_b_2_g);
		_avatarTransList.add(R.mipmap.avatar_t_b_3);
		_avatarTransList.add(R.mipmap.avatar_t_b_4);
		_avatarTransList.add(R.mipmap.avatar_t_b_5);
		_avatarTransList.add(R.mipmap.avatar_t_b_6);
		_avatarTransList.add(R.mipmap.avatar_t_g_1_u);
		_avatarTransList.add(R.mipmap.avatar_t_g_2_u);
		_avatarTransList.add(R.mipmap.avatar_t_g_3_u);
		_avatarTransList.add(R.mipmap.avatar_t_g_4_g);
		_avatarTransList.add(R.mipmap.avatar_t_g_5_g);
		_avatarTransList.add(R.mipmap.avatar_t_g_6);

		bigAvatarList=new ArrayList<Integer>();
		bigAvatarList.add(R.mipmap.lx_avatar_2);
		bigAvatarList.add(R.mipmap.lx_avatar_3);
		bigAvatarList.add(R.mipmap.lx_avatar_5);
		bigAvatarList.add(R.mipmap.lx_avatar_6);
		bigAvatarList.add(R.mipmap.lx_avatar_4);
		bigAvatarList.add(R.mipmap.lx_avatar_1);
		bigAvatarList.add(R.mipmap.lx_avatar_12);
		bigAvatarList.add(R.mipmap.lx_avatar_8);
		bigAvatarList.add(R.mipmap.lx_avatar_11);
		bigAvatarList.add(R.mipmap.lx_avatar_10);
		bigAvatarList.add(R.mipmap.lx_avatar_7);
		bigAvatarList.add(R.mipmap.lx_avatar_9);
		
		_avatarBgList = new ArrayList<Integer>();
		_avatarBgList.add(R.mipmap.avatar_bg_mood_0);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_1);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_2);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_3);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_4);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_5);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_6);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_7);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_8);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_9);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_10);
		_avatarBgList.add(R.mipmap.avatar_bg_mood_11);
		
		avatarBgColors = new ArrayList<String>();
		avatarBgColors.add("#60b4fe");
		avatarBgColors.add("#ffe918");
		avatarBgColors.add("#ff464d");
		avatarBgColors.add("#9e73c4");
		avatarBgColors.add("#ff7982");
		avatarBgColors.add("#6fe6f8");
		avatarBgColors.add("#2e6696");
		avatarBgColors.add("#fe9d2e");
		avatarBgColors.add("#46d991");
		avatarBgColors.add("#93e51a");
		avatarBgColors.add("#f0d881");
		avatarBgColors.add("#ADDDC4");
		
		_levelList=new ArrayList<Integer>();
		_levelList.add(R.mipmap.chat_user_lv_g);
		_levelList.add(R.mipmap.chat_user_lv_b);
		_levelList.add(R.mipmap.chat_user_lv_r);
		_levelList.add(R.mipmap.chat_user_lv_y);

		// Arrays.asList gives a fixed-size list backed by the resource array.
		_ageList = Arrays.asList(context.getResources().getStringArray(
				R.array.user_age));

		// Starts as a growable ArrayList because formatResp appends to it; the error path replaces
		// it with fixed-size lists.
		_moodList = new ArrayList<String>();

		_moodDetailList = new ArrayList<String>();

		_moodColorList = new ArrayList<String>();

		// Keyed by four-letter result codes; getTestResultName returns null for any other key.
		userTestResultName=new HashMap<String,String>();
		userTestResultName.put("INTJ", "实事求是的专家");
		userTestResultName.put("INTP", "一板一眼的学者");
		userTestResultName.put("ENTJ", "外刚内柔的陆军元帅");
		userTestResultName.put("ENTP", "推陈出新的发明家");
		userTestResultName.put("ISTP", "求新求变的冒险家");
		userTestResultName.put("ISFP", "浪漫另类的艺术家");
		userTestResultName.put("ESTP", "魅力四射的挑战者");
		userTestResultName.put("ESFP", "引人瞩目的表演者");
		userTestResultName.put("INFJ", "灵性特质的作家");
		userTestResultName.put("INFP", "知性特质的哲学家");
		userTestResultName.put("ENFJ", "理性特质的教育家");
		userTestResultName.put("ENFP", "冒险特质的记者");
		userTestResultName.put("ISTJ", "按部就班的公务员");
		userTestResultName.put("ISFJ", "让人依靠的照顾者");
		userTestResultName.put("ESTJ", "卓越领导式的大男人");
		userTestResultName.put("ESFJ", "善于照顾人的主人");
		
		// Codes 100 to 108 map to nine emoji drawables; getUserFace unboxes the lookup result.
		userFace=new HashMap<Integer, Integer>();
		userFace.put(100, R.mipmap.emoji_u1);
		userFace.put(101, R.mipmap.emoji_u2);
		userFace.put(102, R.mipmap.emoji_u3);
		userFace.put(103, R.mipmap.emoji_u4);
		userFace.put(104, R.mipmap.emoji_u5);
		userFace.put(105, R.mipmap.emoji_u6);
		userFace.put(106, R.mipmap.emoji_u7);
		userFace.put(107, R.mipmap.emoji_u8);
		userFace.put(108, R.mipmap.emoji_u9);

		// Load moods from the server; fall back to the bundled arrays on error
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "allareas",
				new TransToJson(), new StringCallback() {
					@Override
					public void onSuccessL(String url, RespTrans respTrans,
							int requestCode, Response response) {
						// Runs when the request succeeds and appends the server's moods to the
						// lists created above.
						formatResp(respTrans);
					}

					@Override
					public void onErrorL(int requestCode, Response response) {
						super.onErrorL(requestCode, response);
						// The three arrays are read in step by index, so user_mood_detail and
						// user_mood_color need at least as many entries as user_mood.
						_moodList = Arrays.asList(mContext.getResources()
								.getStringArray(R.array.user_mood));

						_moodDetailList = Arrays.asList(mContext.getResources()
								.getStringArray(R.array.user_mood_detail));

						_moodColorList = Arrays.asList(mContext.getResources()
								.getStringArray(R.array.user_mood_color));

						for (int i = 0; i < _moodList.size(); i++) {
							MoodBean bean = new MoodBean();
							// Ids start at 1, so the third bundled mood gets id 3, and the default
							// id 1 used by getUserMoodColor(String) and getUserMoodByIndex refers
							// to the first bundled mood.
							bean.id = i + 1;
							bean.mood = _moodList.get(i);
							bean.moodDetail = _moodDetailList.get(i);
							bean.moodColor = _moodColorList.get(i);
							moodMap.put(bean.id, bean);
						}

					}
				});
	}

	public List<String> ageList() {
		return _ageList;
	}

	public List<Integer> getBigAvatarList() {
		return bigAvatarList;
	}

	/**
	 * Returns a new ArrayList, so callers can add or remove entries without changing _moodList.
	 */
	public List<String> moodList() {
		String[] strArray = new String[_moodList.size()];
		System.arraycopy(_moodList.toArray(), 0, strArray, 0, _moodList.size());
		List<String> copyList = new ArrayList<String>(Arrays.asList(strArray));
		return copyList;
	}

	public List<String> moodDetailList() {
		String[] strArray = new String[_moodDetailList.size()];
		System.arraycopy(_moodDetailList.toArray(), 0, strArray, 0,
				_moodDetailList.size());
		List<String> copyList = new ArrayList<String>(Arrays.asList(strArray));
		return copyList;
	}

	/**
	 * Clears selected on the same bean objects that moodMap holds, so lists returned by earlier
	 * calls see the reset too. The order follows HashMap iteration, not the sorted mood order.
	 */
	public List<MoodBean> moodBeanList() {
		List<MoodBean> list = new ArrayList<MoodBean>();
		for (MoodBean bean : moodMap.values()) {
			bean.selected = false;
			list.add(bean);
		}
		return list;
	}

	/**
	 * Returns the internal list itself, unlike moodList and moodDetailList, which return copies.
	 */
	public List<String> moodColorList() {
		return _moodColorList;
	}

	/**
	 * The sort uses MoodBean's natural ordering, and that order becomes the _moodList positions
	 * that getUserMoodIndex and the avatar background lookups rely on.
	 */
	private void formatResp(RespTrans respTrans) {
		RespMood respMood = respTrans.toJavaObj(RespMood.class);
		Collections.sort(respMood.areas);
		for (MoodBean moodBean : respMood.areas) {
			_moodList.add(moodBean.mood);
			_moodDetailList.add(moodBean.moodDetail);
			_moodColorList.add(moodBean.moodColor);

			moodMap.put(moodBean.id, moodBean);
		}
	}

	/**
	 * Each service has a short category code, a price key and a state key. The int constants are
	 * separate service type codes used by getServiceString(int).
	 */
	public static class ServicePrice {
		public final static String online = "zx";
		public final static String offline = "mx";
		public final static String listener = "qt";
		public final static String qa = "wd";
		
		public final static String online1 = "dnZx";
		public final static String offline1 = "dnMx";
		public final static String listener1 = "dnQt";
		public final static String qa1 = "dnWd";
		
		public final static String online2 = "dnZxState";
		public final static String offline2 = "dnMxState";
		public final static String listener2 = "dnQtState";
		public final static String qa2 = "dnWdState";
		
		public final static int SERVICE_ONLINE_L = 1;
		public final static int SERVICE_ONLINE_I = 2;
		public final static int SERVICE_FF = 3;
		public final static int SERVICE_5_MINUTES =4;
		public final static int SERVICE_WD = 0;
		public final static int SERVICE_CHAT =5;

		/**
		 * Returns the dnQt price only when both the price and the dnQtState entry exist and the
		 * state is above 0. {dnQt:30, dnQtState:1} gives 30, and a state of 0 or a missing key
		 * gives 0.
		 */
		public static int getListenerPrice(Map<String, Integer> _guiderPrice) {
			return  ((_guiderPrice.get(listener1) != null) && (_guiderPrice
					.get(listener2) != null) && (_guiderPrice.get(listener2) > 0)
					? _guiderPrice.get(listener1) : 0);
		}
		
		/**
		 * Same rule as the listener price, using dnZx and dnZxState.
		 */
		public static int getOnlinePrice(Map<String, Integer> _guiderPrice) {
			return ((_guiderPrice.get(online1) != null) && (_guiderPrice
					.get(online2) != null) && (_guiderPrice.get(online2) > 0))
					? _guiderPrice.get(online1)
					: 0;
		}

		public static int getOfflinePrice(Map<String, Integer> _guiderPrice) {
			return ((_guiderPrice.get(offline1) != null) && (_guiderPrice
					.get(offline2) != null) && (_guiderPrice.get(offline2) > 0))
					? _guiderPrice.get(offline1)
					: 0;
		}
		
		public static int getQaPrice(Map<String, Integer> _guiderPrice) {
			return ((_guiderPrice.get(qa1) != null) && (_guiderPrice
					.get(qa2) != null) && (_guiderPrice.get(qa2) > 0))
					? _guiderPrice.get(qa1)
					:0;
		}
	}

	/**
	 * The short code and the price key of a service map to the same label; any other string gives
	 * an empty string, and a null category throws NullPointerException in the switch.
	 */
	public static String getServiceString(String category) {
		String _serviceString = "";
		switch (category) {
		case ServicePrice.online:
		case ServicePrice.online1:
			_serviceString = "在线咨询";
			break;
		case ServicePrice.offline:
		case ServicePrice.offline1:
			_serviceString = "面对面咨询";
			break;
		case ServicePrice.listener:
		case ServicePrice.listener1:
			_serviceString = "在线倾听";
			break;
		case ServicePrice.qa:
		case ServicePrice.qa1:
			_serviceString = "问答";
			break;
		}
		return _serviceString;
	}

	/**
	 * Type codes with no case give an empty string; SERVICE_5_MINUTES and SERVICE_CHAT have labels
	 * only in this overload.
	 */
	public static String getServiceString(int category) {
		String _serviceString = "";
		switch (category) {
		case ServicePrice.SERVICE_FF:
			_serviceString = "面对面咨询";
			break;
		case ServicePrice.SERVICE_ONLINE_I:
			_serviceString = "在线咨询";
			break;
		case ServicePrice.SERVICE_ONLINE_L:
			_serviceString = "在线倾听";
			break;
		case ServicePrice.SERVICE_WD:
			_serviceString = "问答";
			break;

		case ServicePrice.SERVICE_5_MINUTES:
			_serviceString = "5分钟试聊";
			break;
		case ServicePrice.SERVICE_CHAT:
			_serviceString = "续聊";
			break;
		}
		return _serviceString;
	}

	private Map<String,String> userTestResultName; 
	
	public String getTestResultName(String name){
		return userTestResultName.get(name);
	}
	
	private Map<Integer,Integer> userFace;
	/**
	 * If init was never run, this runs the full init with the application instance, which also
	 * sends the mood request. Codes outside 100 to 108 make get return null, and unboxing that to
	 * int throws NullPointerException.
	 */
	public int getUserFace(int code){
		if(userFace==null){
			init(MyApplication.getInstance());
		}
		return userFace.get(code);
	}
}
