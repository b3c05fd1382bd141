/*
 * Lists the gifts that can be sent in a live room, using a RecyclerView. Each item shows the
 * gift's name, its price and an image loaded with Glide. setData swaps in the caller's list
 * reference and redraws everything.
 */
package com.quanomex.Quanomex.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间打赏
 */

public class GiftAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Package-private; starts empty and after setData is the caller's list itself.
     */
    List<RespMyLiveList.GifylistBean> gifylist;

    public GiftAdapter(Activity context) {
        this.context = context;
        gifylist = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item layout's root layout_ attributes are not resolved
        // against the RecyclerView.
        GiftViewHolder viewHolder = new GiftViewHolder(View.inflate(context, R.layout.item_gift, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RespMyLiveList.GifylistBean gifylistBean = gifylist.get(position);
        GiftViewHolder viewHolder = (GiftViewHolder) holder;
        viewHolder.mTv_gift_name.setText(gifylistBean.getDnName());
        // The price is stored in hundredths; float division turns getDnCent 1550 into 15.5 and
        // 1500 into 15.0, followed by the currency text.
        viewHolder.mTv_gift_price.setText(gifylistBean.getDnCent() / 100.0f + "懂心币");
        Glide.with(context).load(gifylistBean.getDnImg()).into(viewHolder.mIv_gift_icon);
    }

    @Override
    public int getItemCount() {
        return gifylist.size();
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView mIv_gift_icon;
        TextView mTv_gift_name;
        TextView mTv_gift_price;

        public GiftViewHolder(View view) {
            super(view);
            mIv_gift_icon = (ImageView) view.findViewById(R.id.iv_gift_icon);
            mTv_gift_name = (TextView) view.findViewById(R.id.tv_gift_name);
            mTv_gift_price = (TextView) view.findViewById(R.id.tv_gift_price);
        }
    }

    public void setData(List<RespMyLiveList.GifylistBean> gifylist) {
        this.gifylist = gifylist;
        notifyDataSetChanged();
    }
}
