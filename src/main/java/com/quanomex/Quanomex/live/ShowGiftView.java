/*
 * Bottom popup that lists the users who sent gifts in one live room. The constructor inflates the
 * layout, attaches the adapter and immediately requests usergiftlist for the room's id. A
 * successful response fills the adapter and hides the empty-state text, while an empty or null
 * list shows that text. Tapping a row passes that row's dnUserId to an optional listener.
 */
package com.quanomex.Quanomex.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.live.adapter.ShowGiftAdapter;
import com.quanomex.Quanomex.live.req.ReqGiftList;
import com.quanomex.Quanomex.live.resp.RespGiftList;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.ui.PopupView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

//显示赠送礼物的用户列表
public class ShowGiftView extends PopupView {

    private TextView mTv_no_gift;
    private ListView mLv_gift;
    /**
     * Read by initGifts inside the constructor, so it is assigned before that call and must not be
     * null.
     */
    private RespMyLiveList.DnTVlistBean liveInfo;
    public OnGiftItemClickListener onGiftItemClickListener;
    /**
     * Reassigned to the response list, which may be null; item clicks index into it and assume it
     * matches the adapter's rows.
     */
    private List<RespGiftList.DnOrderListBean> dnOrderList;
    private final ShowGiftAdapter adapter;

    public ShowGiftView(Context context, RespMyLiveList.DnTVlistBean liveInfo) {
        super(context);
        this.liveInfo = liveInfo;
        inflate(R.layout.layout_show_gift);
        dnOrderList = new ArrayList<RespGiftList.DnOrderListBean>();
        mLv_gift = (ListView) findViewById(R.id.lv_show_gift);
        mTv_no_gift = (TextView) findViewById(R.id.tv_no_gift);
        params.gravity = Gravity.BOTTOM;
        // The adapter is attached before initGifts, because the response handler fills it.
        adapter = new ShowGiftAdapter(context);
        mLv_gift.setAdapter(adapter);
        initGifts();
        initListener();
    }

    private void initListener() {
        mLv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onGiftItemClickListener != null) {
                    // The position indexes dnOrderList, the same list given to the adapter, so
                    // rows and user ids stay aligned.
                    onGiftItemClickListener.onGiftItemClick(dnOrderList.get(position).dnUserId);
                }
            }
        });
    }

    //获取赠送礼物的用户列表
    private void initGifts() {
        ReqGiftList reqGiftList = new ReqGiftList();
        reqGiftList.dnToken = AppConfig.userBean.dnToken;
        reqGiftList.dnUserId = AppConfig.userBean.dnUserId;
        // Requests orders for this one room only, identified by the id of the live info passed in.
        reqGiftList.dnTVId = liveInfo.id;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "usergiftlist", new TransToJson(reqGiftList), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    RespGiftList respGiftList = trans.toJavaObj(RespGiftList.class);
                    // A null response or list sets dnOrderList to null and falls through to the
                    // empty-state text below.
                    dnOrderList = respGiftList != null ? respGiftList.dnOrderList : null;
                    if (respGiftList != null && dnOrderList != null && dnOrderList.size() > 0) {
                        adapter.setData(dnOrderList);
                        mTv_no_gift.setVisibility(View.GONE);
                    } else {
                        // On an empty result the adapter keeps whatever data it already had; only
                        // the text's visibility changes.
                        mTv_no_gift.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener onGiftItemClickListener) {
        this.onGiftItemClickListener = onGiftItemClickListener;
    }

    public interface OnGiftItemClickListener {
        /**
         * Receives the gift sender's user id, not the row position.
         */
        void onGiftItemClick(int userId);
    }

}
