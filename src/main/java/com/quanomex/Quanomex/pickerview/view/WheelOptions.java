package com.quanomex.Quanomex.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanomex.Quanomex.pickerview.adapter.WheelAdapter;
import com.quanomex.Quanomex.pickerview.lib.WheelView;
import com.quanomex.Quanomex.pickerview.listener.OnItemSelectedListener;

import java.util.List;

/**
 * Up to three side-by-side wheels for the option pickers. The second and third wheels show the
 * list belonging to the item chosen in the wheel before them when the picker is linked (a list
 * missing for that item falls back to the last one), and always their first list when not.
 */
public class WheelOptions {

    private final LinearLayout mView;
    private final WheelView mWheel1;
    private final WheelView mWheel2;
    private final WheelView mWheel3;
    private List<? extends List<?>> mItems2;
    private List<? extends List<? extends List<?>>> mItems3;
    private boolean mLinkage;

    /** Adapter over a plain list. */
    private static class ListWheelAdapter implements WheelAdapter<Object> {
        private final List<?> mList;

        ListWheelAdapter(List<?> list) {
            mList = list;
        }

        @Override
        public int getItemsCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int index) {
            return index >= 0 && index < getItemsCount() ? mList.get(index) : "";
        }

        @Override
        public int indexOf(Object o) {
            return mList == null ? -1 : mList.indexOf(o);
        }
    }

    public WheelOptions(Context context) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mWheel1 = new WheelView(context);
        mWheel2 = new WheelView(context);
        mWheel3 = new WheelView(context);
        for (WheelView wheel : new WheelView[]{mWheel1, mWheel2, mWheel3}) {
            mView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        mWheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mLinkage && mItems2 != null) {
                    int keep = mWheel2.getCurrentItem();
                    mWheel2.setAdapter(new ListWheelAdapter(pick(mItems2, index)));
                    mWheel2.setCurrentItem(keep);
                    updateThird();
                }
            }
        });
        mWheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mLinkage) {
                    updateThird();
                }
            }
        });
    }

    public View getView() {
        return mView;
    }

    private static <L> L pick(List<L> lists, int index) {
        if (lists == null || lists.isEmpty()) {
            return null;
        }
        return lists.get(Math.max(0, Math.min(index, lists.size() - 1)));
    }

    private void updateThird() {
        if (mItems3 == null) {
            return;
        }
        List<? extends List<?>> forFirst = pick(mItems3, mLinkage ? mWheel1.getCurrentItem() : 0);
        int keep = mWheel3.getCurrentItem();
        mWheel3.setAdapter(new ListWheelAdapter(forFirst == null ? null : pick(forFirst, mLinkage ? mWheel2.getCurrentItem() : 0)));
        mWheel3.setCurrentItem(keep);
    }

    /** Sets the lists of the wheels; null lists hide the second / third wheel. */
    public void setPicker(List<?> items1, List<? extends List<?>> items2,
                          List<? extends List<? extends List<?>>> items3, boolean linkage) {
        mItems2 = items2;
        mItems3 = items3;
        mLinkage = linkage;
        mWheel1.setAdapter(new ListWheelAdapter(items1));
        mWheel1.setCurrentItem(0);
        mWheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        mWheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        if (items2 != null) {
            mWheel2.setAdapter(new ListWheelAdapter(pick(items2, 0)));
            mWheel2.setCurrentItem(0);
        }
        if (items3 != null) {
            mWheel3.setCurrentItem(0);
            updateThird();
        }
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mWheel1.setCyclic(cyclic1);
        mWheel2.setCyclic(cyclic2);
        mWheel3.setCyclic(cyclic3);
    }

    /** Shows the given positions as the current ones. */
    public void setCurrentItems(int option1, int option2, int option3) {
        mWheel1.setCurrentItem(option1);
        if (mItems2 != null) {
            mWheel2.setAdapter(new ListWheelAdapter(pick(mItems2, mLinkage ? mWheel1.getCurrentItem() : 0)));
            mWheel2.setCurrentItem(option2);
        }
        if (mItems3 != null) {
            updateThird();
            mWheel3.setCurrentItem(option3);
        }
    }

    /** Positions of the current items of the three wheels (0 for a hidden wheel). */
    public int[] getCurrentItems() {
        return new int[]{
                mWheel1.getCurrentItem(),
                mItems2 == null ? 0 : mWheel2.getCurrentItem(),
                mItems3 == null ? 0 : mWheel3.getCurrentItem()};
    }
}
