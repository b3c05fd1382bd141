/*
 * Lets the user pick skill-detail tags under one parent skill id, up to a cap on new picks, and
 * hands the picks back through the shared MyApplication.selectSkillDetail list. onCreate reads the
 * parent id and the cap from the intent and records the names already chosen; initData then posts
 * to "areaelements", and updateData draws one toggleable tag per markList item plus a trailing "+"
 * tag. Enter in the search box replaces markList with results from "searchareaelements", and the
 * "+" tag opens a dialog whose text goes to "addareaitems". Every change to markList is followed
 * by updateData, because tag views hold indexes into markList and count is recomputed there. The
 * add button publishes the selected beans and returns RESULT_OK; back returns RESULT_CANCELED.
 */
package com.quanomex.Quanomex.verify;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqAddSkillDetail;
import com.quanomex.Quanomex.bean.ReqSkillDetail;
import com.quanomex.Quanomex.bean.ReqSkillDetailSearch;
import com.quanomex.Quanomex.bean.RespAddSkillDetail;
import com.quanomex.Quanomex.bean.RespSkillDetailBean;
import com.quanomex.Quanomex.bean.RespSkillDetailSearch;
import com.quanomex.Quanomex.bean.SkillDetailBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class VerifyActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText search_edit;
	private ImageView clear_btn;
	private TextView add_btn;
	private LinearLayout searchresult_layout;
	
	private FlowLayout flowLayout;//流式布局
	
	/**
	 * Backing list for the tag views: each tag's view tag is its index here, so the list is only
	 * replaced or appended to right before updateData rebuilds the views.
	 */
	private List<SkillDetailBean> markList = new ArrayList<SkillDetailBean>();//关键字列表
	
	private LayoutInflater mInflater;
	
	/**
	 * Parent skill id sent as the area id in all three requests; parsed from a string extra, so a
	 * non-numeric "skills" value makes Integer.parseInt throw during onCreate.
	 */
	private int skills;//专业技能id
	
	/**
	 * Net number of picks made on this visit: tags selected here add one, and names chosen on an
	 * earlier visit that are deselected here take one away. For example, deselecting one earlier
	 * name from count 0 gives -1, which frees one more slot against canAddCount.
	 */
	private int count;
	
	/**
	 * How many new picks are allowed, taken from the "canAdd" extra. Both the tag click and the
	 * "+" tag compare count against it, so a value of 0 blocks every new selection.
	 */
	private int canAddCount;
	
	/**
	 * Names (dnAreaElename) chosen on an earlier visit; updateData matches beans to them by name,
	 * not by object, so they survive markList being refilled by a search.
	 */
	private List<String> markListSelected=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		// The parent id arrives as a string and falls back to "0" when absent; the cap below is
		// read as an int.
		skills=Integer.parseInt(getIntent().getExtras().getString("skills","0"));//获取父级一级字符串id
		this.canAddCount = getIntent().getExtras().getInt("canAdd", 0);
		// A negative cap closes the screen before any view or request is set up.
		if(this.canAddCount<0) {
			makeShortToast("最多添加 6 个擅长细分");
			finish();
		} else {
			initView();
			// The earlier picks are copied as names before initData, so the first updateData can
			// mark them selected.
			if (MyApplication.selectSkillDetail != null && MyApplication.selectSkillDetail.size()>0) {
				for(SkillDetailBean bean : MyApplication.selectSkillDetail) {
					markListSelected.add(bean.dnAreaElename);
				}
			}
			initData();
		}
	}

	@Override
	protected void initView() {
		mInflater = LayoutInflater.from(this);
		search_edit = (EditText) findViewById(R.id.search_edit);
		clear_btn = (ImageView) findViewById(R.id.clear_btn);
		add_btn = (TextView) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		searchresult_layout = (LinearLayout) findViewById(R.id.searchresult_layout);
		flowLayout = (FlowLayout) findViewById(R.id.verify_skill_flow);
		clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_edit.setText("");
			}
		});
		// Enter is consumed on both key-down and key-up so the EditText never receives it, while
		// the search runs only on key-down, so one press sends one request.
		search_edit.setOnKeyListener(new View.OnKeyListener() {  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        // If the event is a key-down event on the "enter" button  
		        if ((keyCode == KeyEvent.KEYCODE_ENTER)) 
		        {  
		        	if (event.getAction() == KeyEvent.ACTION_DOWN) {
		        		searchData();
		        	}
		            return true;  
		        }  
		       return false;  
		    }  
		});
	}
	
	
	
	/**
	 * description：加载技能细分标签
	 */
	private void initData(){
	    ReqSkillDetail req=new ReqSkillDetail();
	    req.areas = skills;	
	    // The reply is handled only when it is OK and its data is non-empty; otherwise the flow
	    // layout stays empty, without even the "+" tag.
	    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "areaelements", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String json, RespTrans respTrans, final int flag, Response response) {
                if (respTrans.isOk()&&!TextUtils.isEmpty(respTrans.dnData.toString())) {
                    RespSkillDetailBean skillDetailbean =respTrans.toJavaObj(RespSkillDetailBean.class);
                    // With no items, only a "+" tag is shown, so the user can still create a
                    // custom tag; its handler matches the one built in updateData.
                    if(skillDetailbean==null||skillDetailbean.list==null || skillDetailbean.list.size()<=0) {
                    	final View addView = mInflater.inflate(R.layout.common_tag, flowLayout, false);
            			
            			final TextView mTag = (TextView) addView.findViewById(R.id.common_tag_text);
            	    	mTag.setSelected(true);
                        mTag.setText("   +   ");
                        mTag.setTextColor(ContextCompat.getColor(VerifyActivity.this,R.color.chromeColor));
            	    	addView.setOnClickListener(new View.OnClickListener() {
            	    		@SuppressWarnings("deprecation")
            				@Override
            	    		public void onClick(View v) {
            	    			// count starts at 0 here, so this only blocks when canAddCount is
            	    			// 0.
            	    			if(count >= canAddCount) {
            	    				makeShortToast("最多添加 6 个擅长细分");
            	    				return;
            	    			}
            	    			View view = LayoutInflater.from(VerifyActivity.this).inflate(R.layout.add_tag_dialog_view, null);
            	            	
            	            	final EditText et = (EditText) view.findViewById(R.id.prescribe_edittext);
            	            	TextView prescribe_title_text = (TextView) view.findViewById(R.id.prescribe_title_text);
            	            	prescribe_title_text.setText("自定义标签");
            	    			
            	    			// The dialog view is freshly inflated, so this moves the cursor to
            	    			// the end only when the layout supplies starting text.
            	    			if(et.getText().toString()!=null&&!("").equals(et.getText().toString())){
            	    				et.setSelection(et.getText().toString().length());	
            	    			}
            			    	final Dialog dialog = new Dialog(mContext,R.style.privatedialog);//创建自定义样式dialog 
            			    	LinearLayout m_to_d_layout_view_sure=(LinearLayout)view.findViewById(R.id.m_to_d_layout_view_sure);
            			    	LinearLayout m_to_d_layout_view_cancle=(LinearLayout)view.findViewById(R.id.m_to_d_layout_view_cancle);
            			    	m_to_d_layout_view_sure.setOnClickListener(new android.view.View.OnClickListener() {
            			    		@Override
            			    		public void onClick(View v) {
            			    			String prescribeName = et.getText().toString();
            			    			// Empty input keeps the dialog open with a toast;
            			    			// non-empty input closes it and sends the text to the
            			    			// server.
            			    			if (null == prescribeName || "".equals(prescribeName)) {
            			    				Toast.makeText(VerifyActivity.this.mContext, "输入内容不可为空", Toast.LENGTH_SHORT).show();
            			    			} else {
            								if (dialog != null) {
            									dialog.dismiss();
            								}
            								addAreaItems(et.getText().toString());
            			    			}
            			    		}
            			    	});
            			    	
            			    	m_to_d_layout_view_cancle.setOnClickListener(new android.view.View.OnClickListener() {
            			    		@Override
            			    		public void onClick(View v) {
            			    			if (dialog != null) {
            			    				dialog.dismiss();
            			    			}
            			    		}
            			    	});
            			    	dialog.setTitle(null);
            			    	dialog.setContentView(view);
            			    	dialog.show();
            			    	WindowManager m = VerifyActivity.this.getWindowManager();
            			    	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            			    	android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            			    	// The width is set after show(), at 70% of the display width, e.g.
            			    	// 756 px on a 1080 px wide screen.
            			    	p.width = (int) (d.getWidth() * 0.7);    //宽度为屏幕的0.7
            			    	dialog.getWindow().setAttributes(p);     //设置生效
            	    			et.setFocusable(true);
            					// Keeps the soft keyboard up so the user can type the tag name
            					// right away.
            					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            	    		}
            	    	});
            	    	flowLayout.addView(addView);
                    }else {
                        // The list is replaced in place, not reassigned, so the adapter and the
                        // click handlers keep reading the same object.
                        markList.clear();
                        markList.addAll(skillDetailbean.list);
                        updateData();
                    }
                }
                
            }
        });
	}
	
	private void updateData() {
		// Rebuilds every tag from markList; count is reset here and recomputed from the selected
		// flags. Names chosen on an earlier visit are already left out of canAddCount, so they net
		// to zero here; tags selected or added on this visit count.
		flowLayout.removeAllViews();
		count = 0;
		for(int i=0;i<markList.size();i++){
			final View tagView = mInflater.inflate(R.layout.common_tag, flowLayout, false);
			SkillDetailBean bean = markList.get(i);
			// A bean can arrive with selected already true, for example one appended by
			// addAreaItems; it then counts +1 below unless its name is also in markListSelected.
			if (markListSelected.contains(bean.dnAreaElename)) {
				bean.selected = true;
				count--;
			}
			final TextView mTag = (TextView) tagView.findViewById(R.id.common_tag_text);
			mTag.setText(bean.dnAreaElename);
			mTag.setSelected(bean.selected);
			if(bean.selected) {
				mTag.setTextColor(ContextCompat.getColor(VerifyActivity.this,R.color.chromeColor));
			}else {
				mTag.setTextColor(Color.parseColor("#BDBDBD"));
			}
			// The index stored here is how the click handler finds the bean; it stays valid only
			// until markList changes, which is always followed by a rebuild.
			tagView.setTag(i);
			flowLayout.addView(tagView);
			if (bean.selected) {
				count++;
			}
			
	    	tagView.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// Selecting first raises count, then checks it. For example, with canAddCount
	    			// 2 and count 2, clicking an unselected tag makes count 3, which is over the
	    			// cap, so a toast appears, count drops back to 2 and the tag stays unselected.
	    			SkillDetailBean _bean = markList.get(Integer.parseInt(TextUtils.StringValueOf(v.getTag())));
	    			if (_bean.selected) {
	    				count--;
	    			} else {
	    				count++;
	    			}
	    			if (count > canAddCount) {
	    				makeShortToast("最多添加 6 个擅长细分");
	    				count--;
	    			} else {
	    				// The flag is flipped only within the cap, so bean.selected, the view's
	    				// selected state and its color stay in step.
	    				_bean.selected = !_bean.selected;
	    				TextView _tag =  (TextView) v.findViewById(R.id.common_tag_text);
	    				_tag.setSelected(_bean.selected);
	    				if (_bean.selected) {
	    					_tag.setTextColor(ContextCompat.getColor(VerifyActivity.this,R.color.chromeColor));
	    				} else {
	    					_tag.setTextColor(Color.parseColor("#BDBDBD"));
	    					// A deselected item leaves the selected-name list but stays in markList,
	    					// so every view's index still matches and it can be selected again.
	    					markListSelected.remove(_bean.dnAreaElename);
	    					
	    				}
	    			}
	    		}
	    	});
		}
		
		// The "+" tag is always added last, after every item tag.
		final View addView = mInflater.inflate(R.layout.common_tag, flowLayout, false);
		
		final TextView mTag = (TextView) addView.findViewById(R.id.common_tag_text);
    	mTag.setSelected(true);
        mTag.setText("   +   ");
        mTag.setTextColor(ContextCompat.getColor(VerifyActivity.this,R.color.chromeColor));
    	addView.setOnClickListener(new View.OnClickListener() {
    		@SuppressWarnings("deprecation")
			@Override
    		public void onClick(View v) {
    			// At or over the cap no dialog opens, since a new custom tag would be added
    			// already selected.
    			if(count >= canAddCount) {
    				makeShortToast("最多添加 6 个擅长细分");
    				return;
    			}
    			View view = LayoutInflater.from(VerifyActivity.this).inflate(R.layout.add_tag_dialog_view, null);
            	
            	final EditText et = (EditText) view.findViewById(R.id.prescribe_edittext);
            	TextView prescribe_title_text = (TextView) view.findViewById(R.id.prescribe_title_text);
            	prescribe_title_text.setText("自定义标签");
    			
    			if(et.getText().toString()!=null&&!("").equals(et.getText().toString())){
    				et.setSelection(et.getText().toString().length());	
    			}
		    	final Dialog dialog = new Dialog(mContext,R.style.privatedialog);//创建自定义样式dialog 
		    	LinearLayout m_to_d_layout_view_sure=(LinearLayout)view.findViewById(R.id.m_to_d_layout_view_sure);
		    	LinearLayout m_to_d_layout_view_cancle=(LinearLayout)view.findViewById(R.id.m_to_d_layout_view_cancle);
		    	m_to_d_layout_view_sure.setOnClickListener(new android.view.View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			String prescribeName = et.getText().toString();
		    			if (null == prescribeName || "".equals(prescribeName)) {
		    				Toast.makeText(VerifyActivity.this.mContext, "输入内容不可为空", Toast.LENGTH_SHORT).show();
		    			} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Only the trimmed-of-nothing raw text is sent; text of only spaces
							// passes the empty check.
							addAreaItems(et.getText().toString());
		    			}
		    		}
		    	});
		    	
		    	m_to_d_layout_view_cancle.setOnClickListener(new android.view.View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			if (dialog != null) {
		    				dialog.dismiss();
		    			}
		    		}
		    	});
		    	dialog.setTitle(null);
		    	dialog.setContentView(view);
		    	dialog.show();
		    	WindowManager m = VerifyActivity.this.getWindowManager();
		    	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		    	android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		    	p.width = (int) (d.getWidth() * 0.7);    //宽度为屏幕的0.7
		    	dialog.getWindow().setAttributes(p);     //设置生效
    			et.setFocusable(true);
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    		}
    	});
    	flowLayout.addView(addView);
	}
	
	
	private void searchData() {
		ReqSkillDetailSearch req = new ReqSkillDetailSearch();
		// The same parent id fills both dnAreaId and areas in the search request.
		req.dnAreaId = req.areas = skills;
		req.dnKeyWord = TextUtils.StringValueOf(search_edit.getText());
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL+ "searchareaelements", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String json, RespTrans respTrans, int type, Response response) {
                if(respTrans.isOk()){
                	RespSkillDetailSearch resp = respTrans.toJavaObj(RespSkillDetailSearch.class);
                	markList.clear();
                	// Search results replace the whole list. Picks made on this visit come back
                	// only through markListSelected names or a selected flag already set on the
                	// returned beans.
                	markList.addAll(resp.list);
                	updateData();
            	}

            }
            
        });
	}
	
	
	@Override
	public void onBackPressed() {
		// Leaves MyApplication.selectSkillDetail untouched, so the caller keeps its earlier
		// selection.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	
	/**
	 * Caches the row's TextView in the row view's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView item ;
	}
	
	/**
	 * List adapter over the same markList, showing each item's dnAreaElename in an
	 * activity_verify_search_item row.
	 */
	public class MarkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return markList.size();
		}

		@Override
		public Object getItem(int position) {
			return markList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row is inflated and given a holder; otherwise the
			// recycled row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_verify_search_item, parent, false);

				holder.item = (TextView) convertView.findViewById(R.id.item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item.setText(markList.get(position).dnAreaElename);
			return convertView;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// A fresh list replaces the shared one and is built only from markList. An earlier
			// pick that is not among the tags shown now, for example after a search, is not
			// carried back.
			MyApplication.selectSkillDetail = new ArrayList<SkillDetailBean>();
			for (SkillDetailBean bean : markList) {
				if (bean.selected) {
					MyApplication.selectSkillDetail.add(bean);
				}
			}
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void addAreaItems(String item) {
		ReqAddSkillDetail req = new ReqAddSkillDetail();
		// One custom name is sent per request, under the current parent id.
		req.dnAreaItems.add(item);
		req.dnAreaId = skills;
		OkHttpUtils.getInstance().postJson(Services.SERVER_URL+ "addareaitems", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String json, RespTrans respTrans, int type, Response response) {
                if(respTrans.isOk()){
                	RespAddSkillDetail skillDetailBean  =respTrans.toJavaObj(RespAddSkillDetail.class);
                	// A reply that is OK but does not parse gives a failure toast, and markList
                	// stays unchanged.
                	if(skillDetailBean==null){
                		makeShortToast("添加失败");
                		return;
                	}
                	// The cap is checked again when the reply arrives, and only the first returned
                	// item is appended already selected. updateData then counts it as one new
                	// pick.
                	if (count < canAddCount && skillDetailBean.dnAreaItems.size() > 0) {
	    				SkillDetailBean bean = skillDetailBean.dnAreaItems.get(0);
	    				bean.selected = true;
						markList.add(bean);
						updateData();
                	}
            	} else {
            		// A failed reply shows the server's error message, and markList stays
            		// unchanged.
            		makeShortToast(respTrans.errMsg);
            	}

            }
            
        });
	}
}
