/*
 * Draws a fixed set of five co-host rows for a live room, numbered 1 to 5. The constructor picks
 * one of two modes: MICRO_LIST labels each row's action text 连麦 and MICRO_APPLY labels it 同意. No
 * item data is bound into the rows, and getItem returns null. A click on the action text hands
 * that TextView itself to an OnOperateListener, not a row position.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间连麦
 */

public class MicroListAdapter extends BaseAdapter {
    public static final int MICRO_APPLY = 1;//申请连麦
    public static final int MICRO_LIST = 2;//连麦列表
    private Context context;
    /**
     * Any value other than MICRO_APPLY or MICRO_LIST leaves the action text as the layout inflated
     * it.
     */
    private int micro_type;
    private List<String> list; //随便定义个

    public MicroListAdapter(Context context, int micro_type) {
        this.context = context;
        this.micro_type = micro_type;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // The row count is fixed at 5 regardless of what the list holds.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_micro_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because recycled rows keep their earlier text.
        if (micro_type == MICRO_LIST) {
            holder.mTv_micro_oper.setText("连麦");
        } else if (micro_type == MICRO_APPLY) {
            holder.mTv_micro_oper.setText("同意");
        }

        // The listener receives the clicked label view, so the caller can tell which row was
        // pressed only from that view.
        holder.mTv_micro_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOperate((TextView) v);
                }
            }
        });

        // The expression is evaluated left to right: position 2 becomes 2+1 = 3, then the string
        // 3, so rows are numbered from 1.
        holder.mTv_micro_number.setText(position+1 + "");
        return convertView;
    }


    class ViewHolder {
        public TextView mTv_micro_number;

        public RelativeLayout mRl_avatar;
        public MoodRing mCommon_mood_ring;
        public ImageView mCommon_avatar_bg;
        public ImageView mCommon_avatar;
        public ImageView mCommon_level;

        public TextView mTv_micro_name;
        public TextView mTv_micro_oper;

        public ViewHolder(View view) {
            mTv_micro_number = (TextView) view.findViewById(R.id.tv_micro_number);
            mRl_avatar = (RelativeLayout) view.findViewById(R.id.rl_avatar);
            mCommon_mood_ring = (MoodRing) view.findViewById(R.id.common_mood_ring);
            mCommon_avatar_bg = (ImageView) view.findViewById(R.id.common_avatar_bg);
            mCommon_avatar = (ImageView) view.findViewById(R.id.common_avatar);
            mCommon_level = (ImageView) view.findViewById(R.id.common_level);
            mTv_micro_name = (TextView) view.findViewById(R.id.tv_micro_name);
            mTv_micro_oper = (TextView) view.findViewById(R.id.tv_micro_oper);
        }
    }

    /**
     * Null until setOnOperateListener; clicks before then are dropped.
     */
    private OnOperateListener listener;

    public interface OnOperateListener {
        void onOperate(TextView textView);
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }
}
