/*
 * Lists mic-link applicants in a ListView whose header is titled for applicants, backed by
 * MicroListAdapter in apply mode. Views are inflated in onCreateView; the adapter is built and
 * attached only in onActivityCreated, and initListener runs after that, because it needs the
 * adapter to exist. When a row's operate view is tapped, that view is marked done, disabled and a
 * toast is shown. refresh and scrollToTop do nothing.
 */
package com.quanomex.Quanomex.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.adapter.MicroListAdapter;
import com.gardeno.base.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 连麦申请
 */

public class MicroApplyFragment extends BaseFragment{

    private SmartRefreshLayout mSrl_micro_apply;

    private ListView mLv_micro_apply;

    private MicroListAdapter microListAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout_ attributes have no parent to
        // resolve against.
        View view = inflater.inflate(R.layout.fragment_micro_apply, null);
        mSrl_micro_apply = view.findViewById(R.id.srl_micro_apply);
        mLv_micro_apply = view.findViewById(R.id.lv_micro_apply);
        View header_view = inflater.inflate(R.layout.header_micro,null);
        TextView tv_title = header_view.findViewById(R.id.tv_micro_title);

        tv_title.setText("申请人");
        // The header goes on in onCreateView, before setAdapter runs in onActivityCreated; older
        // Android versions throw if a header is added after the adapter is set.
        mLv_micro_apply.addHeaderView(header_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() is safe to use here because the fragment is attached to its activity by
        // onActivityCreated.
        microListAdapter = new MicroListAdapter(getActivity(),MicroListAdapter.MICRO_APPLY);
        mLv_micro_apply.setAdapter(microListAdapter);

        initListener();
    }

    private void initListener() {
        microListAdapter.setOnOperateListener(new MicroListAdapter.OnOperateListener() {
            @Override
            public void onOperate(TextView operate_view) {
                // Only the tapped view is changed; the adapter and its data are left as they were.
                operate_view.setText("已操作");
                operate_view.setEnabled(false);
                makeShortToast("asdas");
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
}
