/*
 * Supplies rows for an AdapterView listing received gifts, one row per order in list. getView
 * reuses a recycled row when it gets one, keeping its GiftViewHolder in the view tag. It then
 * fills in the sender's nickname from UserCache, the gift count, the raw order time and an icon
 * chosen by gift name. setData swaps in a new list and triggers a redraw.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.live.resp.RespGiftList;

import java.util.ArrayList;
import java.util.List;

public class ShowGiftAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<RespGiftList.DnOrderListBean> list;

    public ShowGiftAdapter( Context context) {
        this.context=context;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id does not follow its order when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RespGiftList.DnOrderListBean dnOrderListBean = list.get(position);
        GiftViewHolder giftViewHolder;
        // A new row is inflated and its holder stored in the tag once; recycled rows read the
        // holder back instead of repeating the view lookups.
        if(convertView==null){
             convertView= View.inflate(parent.getContext(), R.layout.item_show_gift,null);
              giftViewHolder = new GiftViewHolder(convertView);
             convertView.setTag(giftViewHolder);
        }else{
             giftViewHolder = (GiftViewHolder) convertView.getTag();
        }
               int senderId = dnOrderListBean.dnUserId;

                // The nickname is looked up in the local cache by the sender's user id.
                UserBean user = UserCache.getInstance().getUser(senderId);
                  giftViewHolder.mTv_send_gift_name.setText(user.dnNickName+"");
                  // For example, a gift count of 3 is shown as x3.
                  giftViewHolder.mTv_gift_number.setText("x"+dnOrderListBean.dnGiftNum);
             // The time value is shown as stored, with no date formatting.
             giftViewHolder.mTv_gift_time.setText(""+dnOrderListBean.dnCtime);
                  // Only these four exact names set an icon. Any other name clears the
                  // row's image.
                  if ("爱心".equals(dnOrderListBean.dnGiftName)){
                     giftViewHolder.mIv_gift.setImageResource(R.mipmap.icon_heart_big);
                 }else if ("亲亲".equals(dnOrderListBean.dnGiftName)){
                     giftViewHolder.mIv_gift.setImageResource(R.mipmap.icon_kiss_50);
                 }else if ("抱抱".equals(dnOrderListBean.dnGiftName)){
                     giftViewHolder.mIv_gift.setImageResource(R.mipmap.icon_hug_big);
                 }else if ("点赞".equals(dnOrderListBean.dnGiftName)){
                     giftViewHolder.mIv_gift.setImageResource(R.mipmap.icon_like_50);
                 }else {
                     // A recycled row would otherwise keep the icon of the gift it showed before.
                     giftViewHolder.mIv_gift.setImageDrawable(null);
                 }


             return convertView;

    }

    public void setData(List<RespGiftList.DnOrderListBean> dnOrderList) {
        // Stores the given list reference itself; passing null would make getCount throw.
        list=dnOrderList;
        notifyDataSetChanged();

    }

    class GiftViewHolder {
        TextView mTv_send_gift_name;
        ImageView mIv_gift;
        TextView mTv_gift_number;
        TextView mTv_gift_time;

        public GiftViewHolder(View view){
             mTv_send_gift_name = (TextView) view.findViewById(R.id.tv_send_gift_name);
             mIv_gift = (ImageView) view.findViewById(R.id.iv_gift);
            mTv_gift_number = (TextView) view.findViewById(R.id.tv_gift_number);
            mTv_gift_time = (TextView) view.findViewById(R.id.tv_gift_time);

        }

    }
}
