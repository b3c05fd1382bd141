/*
 * Shows the account's transaction history as a list, with month header rows inserted among the
 * entries. onCreate builds an adapter that picks one of two row layouts for each item, wires the
 * views, starts the request and then binds mDatas to the list. The POST to "amountdetail" answers
 * asynchronously. processData then appends headers and entries to the same mDatas list the adapter
 * holds and notifies it, so rows appear only after that callback.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.RespTransList;
import com.quanomex.Quanomex.bean.TransDetailBean;
import com.quanomex.Quanomex.bean.base.ReqListBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class AccountDetailActivity extends BaseActivity {

	private ListView mListView;
	private CommonAdapter mAdapter;
	/**
	 * Single list shared with the adapter through setItems; processData appends to it in place, so
	 * replacing this reference would leave the adapter showing the old list.
	 */
	private List<TransDetailBean> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		mDatas = new ArrayList<TransDetailBean>();
		mAdapter = new CommonAdapter(this) {
			@Override
			protected void convert(ViewHolder viewHolder, int position,
					Object item) {

			}

			/**
			 * 保留ViewHolder
			 */
			protected ViewHolder getViewHolder(int position, View convertView,
					ViewGroup parent, int layoutId) {
				// Fails fast on -1 instead of handing that id to ViewHolder.get.
				if (layoutId == -1)
					throw new IllegalArgumentException("layoutId == -1");
				return ViewHolder.get(mContext, convertView, parent, layoutId,
						position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// isTitle picks the header layout, which shows only dnDetailTitle, or the entry
				// layout, which shows action, amount, date and pay channel.
				TransDetailBean bean = (TransDetailBean) getItem(position);
				ViewHolder viewHolder;
				if (bean.isTitle) {
					viewHolder = getViewHolder(position, convertView, parent,
							R.layout.account_detail_item_title);
					viewHolder.setText(R.id.account_detail_item_title,
							bean.dnDetailTitle);
				} else {
					viewHolder = getViewHolder(position, convertView, parent,
							R.layout.account_detail_item);
					viewHolder.setText(R.id.account_detail_item_action,
							bean.dnDetailTitle);
					// Negative amounts are coloured red, zero and positive ones blue; the text
					// comes from getAmount in both cases.
					if (bean.dnAmount < 0) {
						viewHolder.setText(R.id.account_detail_item_amount, bean.getAmount());
						viewHolder.setTextColor(R.id.account_detail_item_amount,
								mContext.getResources().getColor(R.color.color_red));

					} else {
						viewHolder.setText(R.id.account_detail_item_amount,
								bean.getAmount());
						viewHolder.setTextColor(R.id.account_detail_item_amount,
								mContext.getResources().getColor(R.color.blue));
					}
					viewHolder.setText(R.id.account_detail_item_date,
							bean.getDetailTime());
					// dnPayChannel must not be null here. Channels other than these three clear
					// the text on the result view.
					if (bean.dnPayChannel.equals("wx")) {
						viewHolder.setText(R.id.account_detail_item_result,
								"微信");
					} else if (bean.dnPayChannel.equals("alipay")) {
						viewHolder.setText(R.id.account_detail_item_result,
								"支付宝");
					} else if (bean.dnPayChannel.equals("yue")) {
						viewHolder.setText(R.id.account_detail_item_result,
								"账户余额");
					} else {
						viewHolder.setText(R.id.account_detail_item_result,
								"");
					}

				}
				return viewHolder.getConvertView();

			}
		};
		// initView must run before setAdapter because it assigns mListView. initData only starts
		// the request, so the adapter is attached to a still-empty mDatas and filled later.
		initView();
		initData();
		mAdapter.setItems(mDatas);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		// Posts an empty ReqListBase as JSON; only onSuccessL is overridden, so a failed request
		// adds no rows.
		OkHttpUtils
				.getInstance()
				.postJson(Services.SERVER_URL + "amountdetail",
						new TransToJson(new ReqListBase()),
						new StringCallback() {

							@Override
							public void onSuccessL(String response, RespTrans trans, int requestCode, Response response2) {
								RespTransList resp = trans.toJavaObj(RespTransList.class);
								// Rows are added only when the response is ok and detailList has
								// at least one entry; otherwise the screen stays empty.
								if (trans.isOk()) {
									if(resp.detailList.size() > 0)
										processData(resp.detailList);
								}
							}

						});
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.account_detail_list);
		findViewById(R.id.account_detail_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
	}

	/**
	 * Copies entries in order and puts a header before an entry when needed: the first one only if
	 * its title equals getCurrentMonth, later ones when newTitle against the previous entry is
	 * true. For entries A, B, C where only C.newTitle(B) holds, the list becomes [A, B, header(C),
	 * C], plus a header before A if A is in the current month. Nothing is cleared first, so a
	 * second call would append after the existing rows.
	 */
	private void processData(List<TransDetailBean> datas) {
		for (int i = 0; i < datas.size(); i++) {
			TransDetailBean bean = datas.get(i);
			if (i == 0) {
				if (bean.getTitle().equals(bean.getCurrentMonth()))
					mDatas.add(new TransDetailBean(bean.getTitle()));
			} else {
				TransDetailBean bean1 = datas.get(i - 1);
				if (bean.newTitle(bean1)) {
					mDatas.add(new TransDetailBean(bean.getTitle()));
				}
			}
			mDatas.add(bean);
		}
		// One notification after the whole batch redraws the list once.
		mAdapter.notifyDataSetChanged();

	}
}
