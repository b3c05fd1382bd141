/*
 * Lists current mic-link users in a ListView with an untitled header, backed by MicroListAdapter
 * in list mode. Setup matches MicroApplyFragment: views are inflated in onCreateView, and the
 * adapter is attached in onActivityCreated before the operate listener is set, since initListener
 * needs the adapter. A tapped operate view is marked done and disabled, with no toast. rtcEngine
 * reaches the app-wide RTC engine through the application's worker video thread.
 */
package com.quanomex.Quanomex.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.adapter.MicroListAdapter;
import com.gardeno.base.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.bugly.beta.tinker.TinkerManager;

import io.agora.rtc.RtcEngine;

/**
 * 连麦列表
 */
public class MicroListFragemnt extends BaseFragment {

    private SmartRefreshLayout mSrl_micro_list;

    private ListView mLv_micro_list;

    private MicroListAdapter microListAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout_ attributes have no parent to
        // resolve against.
        View view = inflater.inflate(R.layout.fragment_micro_list, null);
        mSrl_micro_list = view.findViewById(R.id.srl_micro_list);
        mLv_micro_list = view.findViewById(R.id.lv_micro_list);
        View header_view = inflater.inflate(R.layout.header_micro, null);
        // The header keeps whatever text its layout defines, because no title is set here, unlike
        // in the applicant list.
        mLv_micro_list.addHeaderView(header_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() is available here because the fragment is attached to its activity by
        // onActivityCreated.
        microListAdapter = new MicroListAdapter(getActivity(),MicroListAdapter.MICRO_LIST);
        mLv_micro_list.setAdapter(microListAdapter);
        initListener();
    }

    private void initListener() {
        microListAdapter.setOnOperateListener(new MicroListAdapter.OnOperateListener() {
            @Override
            public void onOperate(TextView operate_view) {
                // Only the tapped view is changed; the adapter and its data are left as they were.
                operate_view.setText("已操作");
                operate_view.setEnabled(false);
            }
        });
    }

    @Override
    public void refresh() {

    }

    @Override
    public void scrollToTop() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    protected RtcEngine rtcEngine() {
        // The cast throws ClassCastException if the application is not a MyApplication, and a null
        // worker thread would throw NullPointerException here.
        return ((MyApplication) TinkerManager.getApplication()).getWorkerVideoThread().getRtcEngine();
    }

}
