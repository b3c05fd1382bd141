/*
 * Shows the signed-in user's live/TV items as a two-column grid, fetched one page at a time from
 * the server's "usertv" endpoint through initData. Pull-to-refresh, load-more and the refresh()
 * hook all share the page and loadMore fields: they set them first, then call initData, whose
 * callbacks either replace or append the adapter's data. Tapping an item posts "gettv" for that
 * item's id. The reply's dnTv opens PlayVideoActivity when dnCourseStatue is 0 and
 * ShowLiveActivity otherwise. Grid position 0 spans both columns, so item positions are one ahead
 * of the adapter's list indexes.
 */
package com.quanomex.Quanomex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.live.PlayVideoActivity;
import com.quanomex.Quanomex.live.ShowLiveActivity;
import com.quanomex.Quanomex.live.adapter.RecyclerListAdapter;
import com.quanomex.Quanomex.live.req.ReqLiveInfo;
import com.quanomex.Quanomex.live.req.ReqUserLiveList;
import com.quanomex.Quanomex.live.resp.RespBannedList;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.utils.S;
import com.gardeno.base.BaseFragment;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.Response;

public class MainLiveFragment extends BaseFragment {

    /**
     * 直播列表Recycler
     */
    private RecyclerView mRv_live_list;

    /**
     * 刷新控件
     */
    private SmartRefreshLayout mSrl_my_live;

    /**
     * 页码
     *
     */
    private int page = 1;

    /**
     * 是否加载更多
     */
    private boolean loadMore = false;

    /**
     * 布局
     */
    private View mView;

    /**
     * 适配器
     */
    private RecyclerListAdapter adapter;

    /**
     * Stops repeat taps on items. It is set before the "gettv" request is sent and cleared in
     * that request's success and error callbacks.
     */
    private boolean isClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates and looks up views. The layout manager, adapter and listeners are set in
        // onActivityCreated.
        mView = inflater.inflate(R.layout.fragment_live, container, false);
        mSrl_my_live = (SmartRefreshLayout) mView.findViewById(R.id.srl_my_live);
        mRv_live_list = (RecyclerView) mView.findViewById(R.id.rv_live_list);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final GridLayoutManager mgr = new GridLayoutManager(getActivity(), 2);
        // Position 0 takes the full span count of 2, and every other position takes 1, so items
        // sit two per row below a full-width first cell.
        mgr.setSpanSizeLookup(new HeaderSpanSizeLookup(mgr));
        mRv_live_list.setLayoutManager(mgr);
        adapter = new RecyclerListAdapter(getActivity());
        mRv_live_list.setAdapter(adapter);
        // The adapter must already be set here, because initData's callback writes into it. The
        // first page is requested before the listeners exist.
        initData();
        initListener();
    }

    private void initListener() {
        mSrl_my_live.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadMore = false;
                initData();
            }
        });

        mSrl_my_live.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page counter moves before the request. If the request fails, onErrorL undoes
                // the step, so the next load-more asks for the same page again.
                page++;
                loadMore = true;
                initData();
            }
        });

        adapter.setOnItemClickListener(new RecyclerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // A tap while a "gettv" request is still pending is dropped.
                if (!isClick){
                    isClick = true;
                    ReqLiveInfo reqLiveInfo = new ReqLiveInfo();
                    // Subtracts 1 because grid position 0 is the full-width first cell. For
                    // example, a tap at position 3 reads list index 2.
                    reqLiveInfo.dnTVId = adapter.getLivelist().get(position - 1).id;
                    reqLiveInfo.dnToken = AppConfig.userBean.dnToken;
                    reqLiveInfo.dnUserId = AppConfig.userBean.dnUserId;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "gettv", new TransToJson(reqLiveInfo),
                            new StringCallback() {
                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                                    // Cleared before the result is checked, so a reply that is not
                                    // ok still lets the user tap again.
                                    isClick = false;
                                    if (trans.isOk()) {
                                        RespBannedList respBannedList = trans.toJavaObj(RespBannedList.class);
                                        if (respBannedList != null && respBannedList.dnTv != null) {

                                            ((MainFragmentActivity) getActivity()).leaveLiveRoom(respBannedList.dnTv);

                                            // If the shared player is playing, its current
                                            // position is passed to S.set, keyed by the host
                                            // activity's current liveInfo id as a string. This
                                            // happens before the next screen starts.
                                            if (PlayVideoActivity.mediaPlayer != null && PlayVideoActivity.mediaPlayer.isPlaying()) {
                                                int position = PlayVideoActivity.mediaPlayer.getCurrentPosition();
                                                S.set(getContext(), ((MainFragmentActivity) getActivity()).liveInfo.id + "", position);
                                            }

                                            // dnCourseStatue 0 goes to the video player. Any other
                                            // value goes to ShowLiveActivity, which gets no
                                            // "continue" extra.
                                            if (respBannedList.dnTv.dnCourseStatue == 0) {
                                                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                                                intent.putExtra("LiveInfo", respBannedList.dnTv);
                                                // "continue" is added only when the tapped item has
                                                // the same id as the host's current liveInfo. The
                                                // value comes from the host's aContinue.
                                                if (((MainFragmentActivity) getActivity()).liveInfo != null) {
                                                    if (respBannedList.dnTv.id == ((MainFragmentActivity) getActivity()).liveInfo.id) {
                                                        intent.putExtra("continue", ((MainFragmentActivity) getActivity()).aContinue);
                                                    }
                                                }
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(getActivity(), ShowLiveActivity.class);
                                                intent.putExtra("LiveInfo", respBannedList.dnTv);
                                                startActivity(intent);
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onErrorL(int i, Response response) {
                                    super.onErrorL(i, response);
                                    // A network failure also clears the tap guard, so the list
                                    // stays tappable.
                                    isClick = false;
                                }
                            });
                }

            }
        });
    }

    /**
     * Sends the token, the user id and the current page. On success, a non-empty dnTVlist replaces
     * the adapter data on refresh, or is appended on load-more. Either way, both indicators are
     * finished.
     */
    private void initData() {
        ReqUserLiveList reqUserLiveList = new ReqUserLiveList();
        reqUserLiveList.dnToken = AppConfig.userBean.dnToken;
        reqUserLiveList.dnUserId = AppConfig.userBean.dnUserId;
        reqUserLiveList.dnPage = page;

        OkHttpUtils.getInstance().
                postJson(Services.SERVER_URL + "/usertv", new TransToJson(reqUserLiveList), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
                        if (respTrans.isOk()) {
                            RespMyLiveList respMyLiveList = respTrans.toJavaObj(RespMyLiveList.class);
                            if (respMyLiveList != null) {
                                // An empty or null list neither replaces nor appends, so a refresh
                                // that returns nothing keeps the items already shown.
                                if (respMyLiveList != null && respMyLiveList.dnTVlist != null && respMyLiveList.dnTVlist.size() > 0) {
                                    if (!loadMore) {
                                        adapter.setData(respMyLiveList.dnTVlist);
                                    } else {
                                        adapter.addData(respMyLiveList.dnTVlist);
                                    }
                                    loadMore = false;
                                }
                            }
                        }
                        // Both indicators are finished whichever gesture started the request. The
                        // 0 means no delay.
                        mSrl_my_live.finishRefresh(0);
                        mSrl_my_live.finishLoadmore(0);
                    }

                    @Override
                    public void onErrorL(int i, Response response) {
                        super.onErrorL(i, response);
                        // A failed request also finishes both indicators. A failed load-more rolls
                        // page back.
                        if (loadMore) {
                            page--;
                        }
                        mSrl_my_live.finishRefresh(0);
                        mSrl_my_live.finishLoadmore(0);
                    }
                });
    }

    @Override
    public void scrollToTop() {

    }


    @Override
    public void refresh() {
        page = 1;
        loadMore = false;
        initData();
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    /**
     * Gives grid position 0 the whole row by returning the layout manager's span count. Every
     * other position gets one span.
     */
    private class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager layoutManager;

        public HeaderSpanSizeLookup(GridLayoutManager manager) {
            layoutManager = manager;
        }

        @Override
        public int getSpanSize(int position) {
            return position == 0 ? layoutManager.getSpanCount() : 1; // Span width is 1 if not a header
        }
    }

}
