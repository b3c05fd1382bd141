/*
 * Shows a list of mood tags as a RecyclerView row of text labels and lets the user pick one. Each
 * label carries its MoodBean as its view tag. A click clears the previously chosen bean's selected
 * flag, sets the clicked one, records its id and redraws every row. onBindViewHolder then colours
 * the chosen label with the chrome colour and the rest grey. getSelectTagId reads the chosen id
 * back.
 */
package com.quanomex.Quanomex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.MoodBean;

import java.util.List;

public class HorizitalTagAdapter extends RecyclerView.Adapter {

    private List<MoodBean> beanList;
    private MoodBean currentTag;
    private Context mContext;
    /**
     * Stays -1 until a label is clicked; after that it holds the last clicked bean's id, and
     * nothing here sets it back to -1.
     */
    private int tagId = -1;

    public HorizitalTagAdapter(Context mContext, List<MoodBean> beanList) {
        this.beanList = beanList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TagViewHolder tagViewHolder = new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.study_mood_tag, null));
        return tagViewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoodBean moodBean= beanList.get(position);
        ((TagViewHolder)holder).tvTag.setText(moodBean.moodDetail);
        ((TagViewHolder)holder).tvTag.setTag(moodBean);
        ((TagViewHolder)holder).tvTag.setTextColor(moodBean.selected ? ContextCompat.getColor(mContext,R.color.chromeColor) : Color.parseColor("#BDBDBD"));


    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }


    class TagViewHolder extends RecyclerView.ViewHolder{

        TextView tvTag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tag_text);

            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTag != null)
                        currentTag.selected = false;

                    currentTag = (MoodBean) v.getTag();
                    currentTag.selected = true;
                    tagId = currentTag.id;
                    notifyDataSetChanged();



                }
            });
        }
    }


    public int getSelectTagId(){
        return tagId;
    }
}
