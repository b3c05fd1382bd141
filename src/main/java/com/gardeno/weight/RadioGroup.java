package com.gardeno.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * LinearLayout that keeps the RadioButtons found anywhere inside it (not only direct children,
 * unlike android.widget.RadioGroup) mutually exclusive: checking one unchecks the others.
 */
public class RadioGroup extends LinearLayout {

    private boolean mUpdating;

    private final CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked || mUpdating) {
                return;
            }
            mUpdating = true;
            uncheckOthers(RadioGroup.this, buttonView);
            mUpdating = false;
        }
    };

    private final OnHierarchyChangeListener mHierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            bind(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    public RadioGroup(Context context) {
        super(context);
        super.setOnHierarchyChangeListener(mHierarchyListener);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(mHierarchyListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind(this);
    }

    /** Watches every RadioButton in the subtree of view, and nested groups for later additions. */
    private void bind(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mCheckedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group != this) {
                group.setOnHierarchyChangeListener(mHierarchyListener);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton) {
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }
}
