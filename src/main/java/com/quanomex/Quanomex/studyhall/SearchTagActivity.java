/*
 * Lets the user pick tags for one field, whose id arrives as the "selectId" intent extra, and
 * hands them back as a comma-joined string in StudyInputActivity.tagArr. Hot tags from
 * "areaelements", debounced keyword results from "searchareaelements" and custom tags saved
 * through "addareaitems" all go into hotlist. getHotData redraws hot_layout from that list each
 * time, with a heading at position 0 and an add button after the last tag. Selection lives in
 * selectTextList, which the tag click handlers and the custom-tag callback update. add_btn turns
 * that list into the result string and closes the screen.
 */
package com.quanomex.Quanomex.studyhall;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqAddSkillDetail;
import com.quanomex.Quanomex.bean.ReqSearchAreaElements;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for add_btn, which is the only view id onClick handles.
 */
public class SearchTagActivity extends BaseActivity implements View.OnClickListener{
	
	FlowLayout hot_layout;
	LayoutInflater inflater;
	TextView add_btn;
	LinearLayout hot_base_layout,mince_layout;
	private List<String> selectTextList = new ArrayList<String>();  //选中的标签集合
	private int maxCount = 6;	//最多选择的标签个数
	EditText search_edit;	//搜索框
	ImageView clear_btn;	//清除文字按钮
	private String selectId = "";	//领域id
	private String searchText = "";	//搜索词
	
	/**
	 * Tags laid out three per row by setMince; searchList clears it before each request.
	 */
	List<String> minceList = new ArrayList<String>();
	/**
	 * Position 0 holds the heading text; getHotData draws it without background or listener and
	 * draws entries from 1 on as selectable tags.
	 */
	List<String> hotlist = new ArrayList<String>();	//热搜集合
	private List<String> searchResults = new ArrayList<String>();	//上次搜索插入的标签
	private final Handler searchHandler = new Handler();	//延迟搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tag);

		// Used as the request's areas value, and parsed as an integer when a custom tag is saved.
		selectId  = getIntent().getStringExtra("selectId");
		initView();
	}

	@Override
	protected void initView() {
		inflater = LayoutInflater.from(this);	//实例化布局加载器
		
		Display mDisplay = getWindowManager().getDefaultDisplay(); 
		 screenWidth = mDisplay.getWidth();
		hot_layout = (FlowLayout) findViewById(R.id.hot_layout);	//热搜
		hot_base_layout = (LinearLayout) findViewById(R.id.hot_base_layout);
		mince_layout = (LinearLayout) findViewById(R.id.mince_layout);
		
		search_edit = (EditText) findViewById(R.id.search_edit);
		clear_btn = (ImageView) findViewById(R.id.clear_btn);
		
		add_btn = (TextView) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		
		//设置输入框的文字变化时监听文字变化
		//搜索输入框文字变化发生变化时
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text hides the hot area and shows the clear button; empty text does the reverse.
				if (s.length() > 0){
					clear_btn.setVisibility(View.VISIBLE);
					hot_base_layout.setVisibility(View.GONE);	//热门标签不可见
				}else {
					clear_btn.setVisibility(View.GONE);
					hot_base_layout.setVisibility(View.VISIBLE);	//热门标签可见
				}

				String newText = s.toString().trim();

				/**
				 * 判断是否有文字改变
				 */
				if (!searchText.equals(newText)) {

					// Clearing the box never resets searchText, so typing the same word again
					// after clearing it starts no new search.
					if (newText.length() > 0) {
						searchText = newText;

						//监听发生文字改变时延迟1秒执行搜索操作
						onSearchDelay(1000);
					}
				}
			}
		});
		//搜索输入框文字变化获取焦点
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus shows the hot area again even when the box still holds text.
				if (hasFocus && search_edit.getText().toString().trim().length()>0){
					clear_btn.setVisibility(View.VISIBLE);
					hot_base_layout.setVisibility(View.GONE);	//热门标签不可见
				}else {
					clear_btn.setVisibility(View.GONE);
					hot_base_layout.setVisibility(View.VISIBLE);	//热门标签可见
				}
			}

		});
		search_edit.setImeActionLabel("搜索", KeyEvent.KEYCODE_ENTER);
		/**
		 * 监控键盘按下
		 */
		search_edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled = false;
				// Enter searches at once with the untrimmed text and does not cancel a delayed
				// search that is still waiting.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					searchText = TextUtils.StringValueOf(search_edit.getText());

					//执行搜索
					searchList();
					// Returning true consumes the Enter key, so the EditText does not also act on
					// it.
					isHandled = true;
				}
				return isHandled;
			}
		});


		// Hot tags load once, when the screen opens; later searches only insert into and remove
		// from the same list.
		getHotareasList();	//请求热门标签

	}

	private int screenWidth;

	/**
	 * 调用线性布局，
	 */
	private void setMince() {
		// Rebuilding starts with an empty selection, so highlights from an earlier layout are
		// dropped.
		selectTextList.clear();
		mince_layout.setVisibility(View.VISIBLE);
		mince_layout.removeAllViews();	//清除所有之前继承过的view

		//标签数量（含添加按钮）
		int firstCount = minceList.size() + 1;
		// One slot more than there are tags, for the add button, split into rows of three. With 4
		// tags, firstCount is 5 and allRow is ceil(5/3) = 2. Row 1 then shows minceList[3], then
		// the add button at slot index 4, and leaves the third slot unset.
		int allRow = (int) Math.ceil(firstCount / 3.0f);
		for (int i = 0; i < allRow; i++) {
			//调用已设计好的线性布局
			View rowView = inflater.inflate(R.layout.activity_verify_base_info_custom_item, mince_layout, false);
			RelativeLayout lable_relative1 = (RelativeLayout) rowView.findViewById(R.id.lable_relative1);
			RelativeLayout lable_relative2 = (RelativeLayout) rowView.findViewById(R.id.lable_relative2);
			RelativeLayout lable_relative3 = (RelativeLayout) rowView.findViewById(R.id.lable_relative3);
			final TextView lable1 = (TextView) rowView.findViewById(R.id.lable1);
			final TextView lable2 = (TextView) rowView.findViewById(R.id.lable2);
			final TextView lable3 = (TextView) rowView.findViewById(R.id.lable3);
			ImageView delete1 = (ImageView) rowView.findViewById(R.id.delete1);
			ImageView delete2 = (ImageView) rowView.findViewById(R.id.delete2);
			ImageView delete3 = (ImageView) rowView.findViewById(R.id.delete3);

			delete1.setVisibility(View.GONE);
			delete2.setVisibility(View.GONE);
			delete3.setVisibility(View.GONE);

			//第一列有数据时才显示
			if ((i * 3) < firstCount) {
				//当为最后一个添加标签按钮
				if ((i * 3 + 1) == firstCount) {
					// The slot right after the last tag becomes the add button; its click opens
					// the custom-tag dialog.
					lable1.setText("");
					lable1.setBackgroundResource(R.mipmap.btn_sh_addtag);	//加边框
					lable_relative1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//增加自定义标签
							add_tag_dialog();
						}
					});
				} else {
					lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
					lable1.setText(minceList.get((i * 3)));	//取出第一列的数据
					delete1.setTag(minceList.get((i * 3)));	//删除按钮的标签设置为数据
					// Selection state is kept in the label's tag, "1" for selected and anything
					// else (null at first) for unselected. The text is then added to or removed
					// from selectTextList.
					lable1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (lable1.getTag() != null && "1".equals(lable1.getTag().toString())) {
								lable1.setTag("0");
								lable1.setTextColor(Color.parseColor("#bdbdbd"));
								lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
								//移除选中集合
								selectTextList.remove(lable1.getText().toString());
							} else {
								lable1.setTag("1");
								lable1.setTextColor(Color.parseColor("#50b4ff"));
								lable1.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
								//添加到选中集合
								selectTextList.add(lable1.getText().toString());
							}
							// add_btn reads "确认" while anything is selected and "取消" otherwise;
							// the same rule follows every toggle below.
							if (selectTextList != null && selectTextList.size() > 0) {
								add_btn.setText("确认");
							} else {
								add_btn.setText("取消");
							}
						}
					});

				}

				lable_relative1.setVisibility(View.VISIBLE);
			}

			// Second and third slots follow the first: shown if their index is below firstCount,
			// and turned into the add button when index + 1 equals firstCount.
			if ((i * 3 + 1) < firstCount) {

				if ((i * 3 + 2) == firstCount) {
					lable2.setText("");
					lable2.setBackgroundResource(R.mipmap.btn_sh_addtag);
					lable_relative2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//增加自定义标签
							add_tag_dialog();
						}
					});

				} else {
					lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
					lable2.setText(minceList.get((i * 3 + 1)));
					delete2.setTag(minceList.get((i * 3 + 1)));
					lable2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (lable2.getTag() != null && "1".equals(lable2.getTag().toString())) {
								lable2.setTag("0");
								lable2.setTextColor(Color.parseColor("#bdbdbd"));
								lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
								//移除选中集合
								selectTextList.remove(lable2.getText().toString());
							} else {
								lable2.setTag("1");
								lable2.setTextColor(Color.parseColor("#50b4ff"));
								lable2.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
								//添加到选中集合
								selectTextList.add(lable2.getText().toString());
							}
							if (selectTextList != null && selectTextList.size() > 0) {
								add_btn.setText("确认");
							} else {
								add_btn.setText("取消");
							}
						}
					});
				}

				lable_relative2.setVisibility(View.VISIBLE);
			}
			//第三列有数据时才显示
			if ((i * 3 + 2) < firstCount) {

				if ((i * 3 + 3) == firstCount) {
					lable3.setText("");
					lable3.setBackgroundResource(R.mipmap.btn_sh_addtag);
					lable_relative3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//增加自定义标签
							add_tag_dialog();
						}
					});
				} else {
					lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
					lable3.setText(minceList.get((i * 3 + 2)));
					delete3.setTag(minceList.get((i * 3 + 2)));
					lable3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (lable3.getTag() != null && "1".equals(lable3.getTag().toString())) {
								lable3.setTag("0");
								lable3.setTextColor(Color.parseColor("#bdbdbd"));
								lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
								//移除选中集合
								selectTextList.remove(lable3.getText().toString());
							} else {
								lable3.setTag("1");
								lable3.setTextColor(Color.parseColor("#50b4ff"));
								lable3.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
								//添加到选中集合
								selectTextList.add(lable3.getText().toString());
							}
							if (selectTextList != null && selectTextList.size() > 0) {
								add_btn.setText("确认");
							} else {
								add_btn.setText("取消");
							}
						}
					});
				}

				lable_relative3.setVisibility(View.VISIBLE);
			}
			//将线性布局加入线性布局中
			mince_layout.addView(rowView);
		}

	}
	
	/**
	 * 延迟搜索
	 * @param delayTime
	 */
	private void onSearchDelay(long delayTime){
		// A newer keystroke replaces the search still waiting, so only the last text is searched.
		searchHandler.removeCallbacksAndMessages(null);
		// The Handler was created with the activity, so searchList runs on that thread's looper
		// after the delay.
		searchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchList();
			}
		}, delayTime);
	}

	/**
	 * 根据领域搜索标签列表
	 */
	private void searchList(){
		// Empties minceList, which is not filled again anywhere here; results go into hotlist
		// instead.
		minceList.clear();
		final ReqSearchAreaElements req = new ReqSearchAreaElements();
		req.dnToken = AppConfig.userBean.dnToken;
		req.dnUserId = AppConfig.userBean.dnUserId;
		req.areas = selectId;
		req.dnKeyWord =searchText;
		// Only the first page of up to 10 matches is asked for.
		req.dnPage =1;
		req.dnPageSize =10;

		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "searchareaelements", new TransToJson(req), new StringCallback() {
			@Override
			public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
				try {
					//查询成功
					JSONObject ob = new JSONObject(s);
					// respTrans.isOk() decides success; a failed result leaves hotlist and the
					// display as they were.
					if(respTrans.isOk()){
						JSONObject dnData = ob.getJSONObject("dnData");

						if(dnData != null){
							JSONArray arr = dnData.getJSONArray("list");
							//搜索结果插入热搜标题之后
							if (hotlist.isEmpty()) hotlist.add("热搜");
							// The last search's results give way to these; a selected tag stays selected.
							for (String old : searchResults) hotlist.remove(old);
							// searchResults now tracks only this response, so the next search can
							// remove exactly these entries.
							searchResults.clear();
							for (int k = 0; k < arr.length(); k++) {
								JSONObject js = arr.getJSONObject(k);
								// add(1, …) needs the heading at 0: getHotareasList's, or the one
								// added above while the hot tags have not come. Each result goes
								// directly after the heading, so results show in reverse order: [x, y]
								// gives [热搜, y, x, …].
								hotlist.add(1,js.getString("dnAreaElename"));
								searchResults.add(js.getString("dnAreaElename"));
							}
							// Redraws everything, so tags already in selectTextList come back
							// highlighted.
							getHotData(hotlist);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorL(int i, Response response) {
				super.onErrorL(i, response);
				Toast.makeText(mContext,"连接服务器失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取热门标签
	 */
	private void getHotareasList(){
		ReqSearchAreaElements req = new ReqSearchAreaElements();
		req.dnToken = AppConfig.userBean.dnToken;
		req.dnUserId = AppConfig.userBean.dnUserId;
		req.areas = selectId;
		req.dnPage =1;
		req.dnPageSize =10;

		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "areaelements", new TransToJson(req), new StringCallback() {
			@Override
			public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
				try {
					//查询成功
					JSONObject ob = new JSONObject(s);
					if(respTrans.isOk()){
						JSONObject dnData = ob.getJSONObject("dnData");

						if(dnData != null){
							JSONArray arr = dnData.getJSONArray("list");
							//取出热搜
							if (hotlist.isEmpty()) hotlist.add("热搜");
							for (int k = 0; k < arr.length(); k++) {
								JSONObject js = arr.getJSONObject(k);
								hotlist.add(js.getString("dnAreaElename"));
							}
							// A JSONException from a missing "list" or name skips the redraw, but
							// entries already added stay in hotlist.
							getHotData(hotlist);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorL(int i, Response response) {
				super.onErrorL(i, response);
				Toast.makeText(mContext,"连接服务器失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 *自定义搜索标签
	 * @param item   标签内容
	 */
	private void addareaitems(final String item) {
		ReqAddSkillDetail req = new ReqAddSkillDetail();
		req.dnAreaItems.add(item);	//自定义内容
		// selectId must be a decimal integer string; otherwise Integer.parseInt throws before the
		// request is sent.
		req.dnAreaId = Integer.parseInt(selectId);	//领域id
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "addareaitems", new TransToJson(req), new StringCallback() {
			@Override
			public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
				//添加成功
				if(respTrans.isOk()){
					// The new tag goes right after the heading and straight into the selection, so
					// the redraw shows it highlighted.
					if (hotlist.isEmpty()) hotlist.add("热搜");
					hotlist.add(1, item);
					selectTextList.add(item);	//自定义标签存入选中集合
					getHotData(hotlist);

					Toast.makeText(mContext, "自定义成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorL(int i, Response response) {
				super.onErrorL(i, response);
				Toast.makeText(mContext,"连接服务器失败",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 调用线性布局，展示热点标签
	 * @param list
	 */
	private void getHotData(List<String> list){
		// Rebuilt from scratch on every call, so all click listeners are recreated from the
		// current selectTextList.
		hot_layout.removeAllViews();
		
		// Runs one step past the last index: s == list.size() adds the trailing add button. A list
		// [热搜, a, b] gives four views: heading, a, b, add button.
		for (int s = 0; s <= list.size(); s++) {
			final TextView item = new TextView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(15,10,15,10);

			item.setTextColor(Color.parseColor("#666666"));
			item.setTextSize(13);
			item.setPadding(20, 10, 20, 10);
			item.setLayoutParams(params);
			// The heading gets text only, with no background and no listener.
			if (s == 0) {
				item.setText(list.get(s));
			}else if(s == list.size()){
				item.setText("");
				item.setBackgroundResource(R.mipmap.btn_sh_addtag_2);
				item.setOnClickListener(new View.OnClickListener() {	//自定义标签
					@Override
					public void onClick(View v) {
						//增加自定标签
						add_tag_dialog();
					}
				});
			}else {
				item.setText(list.get(s));
				item.setBackgroundResource(R.drawable.verfy_base_info_select_bg);

				//如果数组中包含该数据，就选中
				if (selectTextList.contains(list.get(s))){
					// Any highlighted tag sets add_btn to "确认", matching what the click handler
					// would show.
					item.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
					item.setTextColor(Color.parseColor("#50b4ff"));

					add_btn.setText("确认");	//更新确认按钮
				}

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selection is read from the text color, not from selectTextList. The
						// color is written as a decimal int string and compared with the literal.
						// Selecting sets #50b4ff, so the next click takes the deselect branch.
						if("-10066330".equals("" + item.getCurrentTextColor())) { //选择

							// The limit is checked here, on the hot-tag click path only.
							if(selectTextList.size() < maxCount) {	//不大于最大选择数
								item.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
								item.setTextColor(Color.parseColor("#50b4ff"));
								//加入选择集合
								selectTextList.add(item.getText().toString());
							}else {	//大于最大选择
								makeShortToast("最多选" + maxCount + "个");
							}

						}else{ //取消选择

							item.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
							item.setTextColor(Color.parseColor("#666666"));
							//移除选择集合中该字符串
							selectTextList.remove(item.getText().toString());
						}
						// selectTextList is never reassigned, so the null check always passes;
						// only the size decides the label.
						if (selectTextList != null && selectTextList.size() > 0){
							add_btn.setText("确认");
						}else {
							add_btn.setText("取消");
						}
					}
				});
			}
			hot_layout.addView(item);
		}
	}
	
	/**
	 * 自定义标签 弹框
	 */
	private void add_tag_dialog(){
		// A fresh view is inflated on every call, so text typed in an earlier dialog is not kept.
		View dialogview = inflater.inflate(R.layout.add_tag_dialog_view, null);
		final EditText et = (EditText) dialogview.findViewById(R.id.prescribe_edittext);
		TextView title = (TextView) dialogview.findViewById(R.id.prescribe_title_text);

		title.setText("自定义标签");
		// Moves the cursor to the end only when the inflated layout already holds text.
		if (et.getText().toString() != null && !"".equals(et.getText().toString())) {
			et.setSelection(et.getText().toString().length());
		}

		final Dialog dialog = new Dialog(mContext, R.style.privatedialog);
		LinearLayout m_to_d_layout_view_sure = (LinearLayout) dialogview.findViewById(R.id.m_to_d_layout_view_sure);
		LinearLayout m_to_d_layout_view_cancle = (LinearLayout) dialogview.findViewById(R.id.m_to_d_layout_view_cancle);
		m_to_d_layout_view_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String prescribeName = et.getText().toString();
				// Empty input is rejected, but spaces alone pass, since the text is not trimmed.
				if(prescribeName != null && !"".equals(prescribeName)) {
					if(dialog != null) {
						dialog.dismiss();
					}

					// The dialog closes before the request, so a failed save shows only the error
					// toast.
					addareaitems(et.getText().toString());	//添加标签
				}else {
					Toast.makeText(mContext, "输入内容不可为空",Toast.LENGTH_SHORT).show();
				}
			}
		});
		m_to_d_layout_view_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setTitle(null);
		dialog.setContentView(dialogview);
		dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
		// The dialog takes 70% of the screen width, set after show(); with a 1080-pixel screen,
		// p.width becomes 756.
		p.width=(int)(d.getWidth()*0.7);    //宽度为屏幕的0.7
		dialog.getWindow().setAttributes(p);     //设置生效

		et.setFocusable(true);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Limits the custom tag to five characters by restoring the text saved in
		// beforeTextChanged. That setText fires the watcher again with the old text, which is at
		// most five long, so it stops after one round.
		TextWatcher share_text = new TextWatcher() {
			private String old_text;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				old_text = arg0.toString();
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 5) {
					et.setText(old_text);
					Toast.makeText(mContext, "自定义标签最多五个字", Toast.LENGTH_SHORT).show();
				}
			}
		};
		et.addTextChangedListener(share_text);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_btn:	//确认选中的标签
			// tagArr is reset only when something is selected, so an empty selection leaves the
			// caller's earlier value as it was.
			if (selectTextList.size() > 0){
				StudyInputActivity.tagArr= "";
			}
			// Joins with commas and no trailing comma: [a, b, c] gives "a,b,c".
			for (int i = 0; i < selectTextList.size(); i++) {
				if (i == selectTextList.size() -1){
					StudyInputActivity.tagArr += selectTextList.get(i);
				}else{
					StudyInputActivity.tagArr += selectTextList.get(i) + ",";
				}
			}
			// Finishes with or without a selection; the result travels through the static tagArr,
			// not an activity result.
			SearchTagActivity.this.finish();
			break;
		default:
			break;
		}
	}


}
