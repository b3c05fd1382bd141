/*
 * Renders the live-room barrage feed in a ListView. Each row shows an optional gift icon picked by
 * giftType, plus styled text and an optional tag icon picked by danmuType, coloured through
 * SpannableStringUtils. Entries only accumulate: both setData overloads append and notify.
 * getDanmus hands out the backing list itself, so changes made through it show on the next
 * refresh. Clicking the name reports the row position to an OnNameClickListener.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.DanmuBean;
import com.quanomex.Quanomex.live.PlayVideoActivity;
import com.quanomex.Quanomex.utils.SpannableStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间弹幕
 */

public class DanmuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Grows without limit; nothing in this adapter removes entries.
     */
    private List<DanmuBean> danmus;

    public DanmuAdapter(Context context) {
        this.context = context;
        danmus = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return danmus.size();
    }

    @Override
    public Object getItem(int position) {
        return danmus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DanmuBean danmuBean = danmus.get(position);

        DanmuViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_danmu, null);
            holder = new DanmuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DanmuViewHolder) convertView.getTag();
        }
        //礼物
        switch (danmuBean.giftType) {
            // Every branch sets visibility explicitly because a recycled row may still carry the
            // previous entry's gift icon.
            case DanmuBean.GIFT_XIN: //心
                holder.mIv_danmu_gift.setVisibility(View.VISIBLE);
                holder.mIv_danmu_gift.setImageResource(R.mipmap.icon_heart_14);
                break;
            case DanmuBean.GIFT_ZAN: //赞
                holder.mIv_danmu_gift.setVisibility(View.VISIBLE);
                holder.mIv_danmu_gift.setImageResource(R.mipmap.icon_like_14);
                break;
            case DanmuBean.GIFT_BAO: //拥抱
                holder.mIv_danmu_gift.setVisibility(View.VISIBLE);
                holder.mIv_danmu_gift.setImageResource(R.mipmap.icon_hug_14);
                break;
            case DanmuBean.GIFT_QIN: //亲亲
                holder.mIv_danmu_gift.setVisibility(View.VISIBLE);
                holder.mIv_danmu_gift.setImageResource(R.mipmap.icon_kiss_14);
                break;
            // Any giftType without its own case, including a plain message, hides the gift icon.
            default:
                holder.mIv_danmu_gift.setVisibility(View.GONE);
                break;
        }

        //Danmu_type 弹幕类型 (1,系统,2,送礼,3,提问[id]回答,4,进入)
        //tag图标
        SpannableStringBuilder ssb;
        // danmuType decides, for each of four kinds of entry, whether the name view shows, how the
        // text is coloured and which tag icon appears.
        switch (danmuBean.danmuType) {
            case DanmuBean.GUANFANG:
                holder.mTV_danmu_name.setVisibility(View.GONE);
                // System messages hide the name and show only the content in #50b4ff with the
                // system tag icon; a trailing space is appended to the content.
                ssb = SpannableStringUtils.getBuilder(danmuBean.content + " ", context).setForegroundColor(Color.parseColor("#50b4ff")).create();// 系统青蓝色50b4ff
                holder.mTv_danmu.setText(ssb);
                holder.mIv_danmu_tag.setImageResource(R.drawable.icon_zhibo_system);
                holder.mIv_danmu_tag.setVisibility(View.VISIBLE);
                break;
            // Gift entries show the sender name plus 送出 in #ffd161 and hide the tag; the gift
            // picture itself comes from the giftType switch above.
            case DanmuBean.GIFT:
                holder.mTV_danmu_name.setVisibility(View.VISIBLE);
                holder.mTV_danmu_name.setText(danmuBean.name);
                //送礼
                SpannableStringBuilder ssb2 = SpannableStringUtils.getBuilder(danmuBean.name + "送出", context)
                        .setForegroundColor(Color.parseColor("#ffd161")).create();//ffd161
                holder.mTv_danmu.setText(ssb2);
                holder.mIv_danmu_tag.setVisibility(View.GONE);
                break;
            case DanmuBean.DANMU:
                holder.mTV_danmu_name.setVisibility(View.VISIBLE);
                holder.mTV_danmu_name.setText(danmuBean.name);
                // Within a normal barrage, the separate danmu_type field, not danmuType, marks a
                // question when it equals PlayVideoActivity.DANMU_TYPE_ASK. The text is then built
                // as name then content, with #ffd161 and #46d991 applied in turn, and the question
                // icon is shown.
                if (danmuBean.danmu_type == PlayVideoActivity.DANMU_TYPE_ASK) {
                    ssb = SpannableStringUtils.getBuilder(danmuBean.name + " ", context)
                            .setForegroundColor(Color.parseColor("#ffd161")).append(danmuBean.content).setForegroundColor(Color.parseColor("#46d991")).create();
                    holder.mTv_danmu.setText(ssb);
                    holder.mIv_danmu_tag.setImageResource(R.drawable.icon_zhibo_question);
                    holder.mIv_danmu_tag.setVisibility(View.VISIBLE);//提问
                } else {
                    // Ordinary barrage: same name-then-content build, with the content part
                    // coloured white and no tag icon.
                    ssb = SpannableStringUtils.getBuilder(danmuBean.name + " ", context)
                            .setForegroundColor(Color.parseColor("#ffd161")).append(danmuBean.content).setForegroundColor(Color.parseColor("#FFFFFF")).create();//FFFFFF
                    holder.mTv_danmu.setText(ssb);
                    holder.mIv_danmu_tag.setVisibility(View.GONE);//什么图标不显示
                }
                break;
            // Join notices show the name followed by 进入直播间, all in #ffd161.
            case DanmuBean.JOIN:
                holder.mTV_danmu_name.setVisibility(View.VISIBLE);
                holder.mTV_danmu_name.setText(danmuBean.name);
                ssb = SpannableStringUtils.getBuilder(danmuBean.name + " 进入直播间", context).setForegroundColor(Color.parseColor("#ffd161")).create();//ffd161
                holder.mTv_danmu.setText(ssb);
                holder.mIv_danmu_tag.setVisibility(View.GONE);
                break;
        }
        // Re-attached on each bind so a recycled row reports its current position.
        holder.mTV_danmu_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击名字
                if (onNameClickListener != null) {
                    onNameClickListener.onNameClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Appends a single entry, despite the name, and refreshes at once.
     */
    public void setData(DanmuBean data) {
        danmus.add(data);
        notifyDataSetChanged();
    }

    public void setData(List<DanmuBean> list) {
        // A null or empty list returns without triggering a redraw.
        if (list == null || list.size() <= 0) {
            return;
        }
        danmus.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<DanmuBean> getDanmus() {
        return danmus;
    }

    class DanmuViewHolder {
        TextView mTV_danmu_name;
        TextView mTv_danmu;
        ImageView mIv_danmu_gift;
        ImageView mIv_danmu_tag;

        public DanmuViewHolder(View view) {
            mTV_danmu_name = (TextView) view.findViewById(R.id.danmu_name);
            mTv_danmu = (TextView) view.findViewById(R.id.tv_danmu);
            mIv_danmu_gift = (ImageView) view.findViewById(R.id.iv_danmu_gift);
            mIv_danmu_tag = (ImageView) view.findViewById(R.id.iv_danmu_tag);
        }
    }

    public OnNameClickListener onNameClickListener;

    public interface OnNameClickListener {
        void onNameClick(int position);
    }

    public void setOnNameClickListener(OnNameClickListener onNameClickListener) {
        this.onNameClickListener = onNameClickListener;
    }
}
