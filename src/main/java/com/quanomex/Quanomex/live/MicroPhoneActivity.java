/*
 * Screen with two tabs, each backed by a fragment, switched through a radio group, plus a back
 * button that closes the activity. onCreate first finds the views, then creates the two fragments
 * and shows the first one, and only then attaches the listeners. setIndexSelected hides the
 * current fragment and adds or shows the chosen one, with mIndex recording which fragment is
 * visible.
 */
package com.quanomex.Quanomex.live;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.fragment.MicroApplyFragment;
import com.quanomex.Quanomex.live.fragment.MicroListFragemnt;
import com.gardeno.base.BaseActivity;
import com.gardeno.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

//麦克风界面
public class MicroPhoneActivity extends BaseActivity {

    private ImageView mActivity_back;
    private RadioGroup mRg_micro;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager manager;
    /**
     * Index 0 is the list fragment and index 1 the apply fragment, matching the radio ids in
     * initListener.
     */
    private List<BaseFragment> fragments;
    private RadioButton mMicro_list;
    private RadioButton mMicro_apply;
    /**
     * Starts at 1 rather than 0, so the first setIndexSelected(0) call is not swallowed by the
     * equal-index guard.
     */
    private int mIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_phone);
        initView();
        bindViews();
        // Runs after bindViews, so the setChecked(true) done there does not reach the radio
        // listener.
        initListener();
    }

    private void initListener() {
        mRg_micro.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id is ignored.
                switch (checkedId) {
                    case R.id.micro_list:
                        setIndexSelected(0);
                        break;
                    case R.id.micro_apply:
                        setIndexSelected(1);
                        break;
                }
            }
        });

        mActivity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new MicroListFragemnt());
        fragments.add(new MicroApplyFragment());
        // The radio listener is not attached yet, so this only updates the button state.
        mMicro_list.setChecked(true);
        manager = getSupportFragmentManager();
        fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(R.id.fl_frgament, fragments.get(0), fragments.get(0).getClass().getName());
        fragmentTransaction.add(R.id.fl_frgament, fragments.get(1), fragments.get(1).getClass().getName());
        // Trace: mIndex is 1, so the guard passes, fragment 1 is hidden, fragment 0 is added and
        // shown, and mIndex becomes 0.
        setIndexSelected(0);
    }

    @Override
    protected void initView() {
        mActivity_back = (ImageView) findViewById(R.id.activity_back);
        mRg_micro = (RadioGroup) findViewById(R.id.rg_micro);
        mMicro_list = (RadioButton) findViewById(R.id.micro_list);
        mMicro_apply = (RadioButton) findViewById(R.id.micro_apply);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    private void setIndexSelected(int index) {
        // Re-selecting the visible tab does nothing.
        if (mIndex == index) {
            return;
        }
        // 隐藏当前Fragment，显示选中的Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.hide(fragments.get(mIndex));

        // A fragment is added to the container only the first time it is selected; after that it
        // is only shown again.
        if (fragments.get(index).isAdded() == false) {
            ft.add(R.id.fl_frgament,fragments.get(index)).show(fragments.get(index));
        } else {
            ft.show(fragments.get(index));
        }

        ft.commit();

        // Updated only after the commit, so the next call hides the fragment shown now.
        mIndex = index;
    }
}
