/*
 * Shows mood tags as selectable chips in a RecyclerView. Each chip is drawn highlighted or grey
 * from its MoodBean's selected flag. The adapter itself is the click listener for every chip:
 * onBindViewHolder stores the position as the chip's tag, and onClick reads it back for
 * onItemClickListener. Binding only reads selected, so after changing a bean the caller has to
 * call setTags or notify before the colours update.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.MoodBean;

import java.util.List;

/**
* 心情标签选择adapter
*/
public class LiveTagAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<MoodBean> tags;// 数据源
    /**
     * Stays null until setOnItemClickListener; clicks are ignored until then.
     */
    private onItemClickListener listener;

    public LiveTagAdapter(Context context, List<MoodBean> beanList) {
        this.context = context;
        // Keeps the caller's list by reference; changes made through it appear after the next
        // notify.
        tags = beanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_mood_tag, null);

        TagViewHolder viewHolder = new TagViewHolder(view);
        // One listener is set when the holder is created; the position is read from the view tag,
        // so no new listener is needed per bind.
        viewHolder.rlTag.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind rewrites the tag with the position, so a recycled chip reports its new
        // position when clicked.
        MoodBean moodBean = tags.get(position);
        // 绑定数据
        ((TagViewHolder)holder).tvTag.setText(moodBean.moodDetail);
        ((TagViewHolder)holder).rlTag.setTag(position);

        // 设置颜色
        ((TagViewHolder)holder).tvTag.setTextColor(moodBean.selected ? ContextCompat.getColor(context, R.color.chromeColor)
                : Color.parseColor("#BDBDBD"));
        // 设置背景色
        ((TagViewHolder)holder).tvTag.setBackgroundResource(moodBean.selected ? R.drawable.study_mood_tag_select
                : R.drawable.study_mood_tag_gray);
    }


    @Override
    public int getItemCount() {
        return tags.size();
    }

    // 定义recyclerview的viewholder
    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;// 用于显示文本的TextView
        RelativeLayout rlTag;// 添加点击事件

        public TagViewHolder(View itemView) {
            super(itemView);

            tvTag = (TextView) itemView.findViewById(R.id.tag_text);
            rlTag = (RelativeLayout) itemView.findViewById(R.id.rl_tag);
        }
    }

    // 为item添加点击事件
    public interface onItemClickListener {
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(onItemClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is always the Integer position written in onBindViewHolder.
            listener.onItemClick((Integer) v.getTag());
        }
    }

    // 替换数据并刷新
    public void setTags(List<MoodBean> tags) {
        // Replaces the list reference outright and redraws every chip.
        this.tags = tags;
        notifyDataSetChanged();
    }
}
