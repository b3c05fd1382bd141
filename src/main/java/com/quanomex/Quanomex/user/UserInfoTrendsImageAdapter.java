/*
 * RecyclerView adapter that shows one image per URL in a user's trends list. Every image, whatever
 * its position, opens UserStudyActivity for the same user id given at construction.
 */
package com.quanomex.Quanomex.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.studyhall.UserStudyActivity;
import com.gardeno.tool.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoTrendsImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly and getItemCount follows its size.
     */
    private List<String> urls = new ArrayList<>();
    private Context mContext;
    private int dirUserId;

    public UserInfoTrendsImageAdapter(Context context, List<String> urls,int dirUserId) {
        this.mContext = context;
        this.urls = urls;
        this.dirUserId = dirUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_trends, null);
        PicViewHolder picViewHolder = new PicViewHolder(view);
        return picViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PicViewHolder picHolder = (PicViewHolder) holder;

        // The cache file name comes from the current time, so each bind writes under a new name
        // ending in ".gif".
        ImageUtils.displayImage(urls.get(position), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", picHolder.iv);

        ((PicViewHolder) holder).iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserStudyActivity.class);
                intent.putExtra("userId", dirUserId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size() ;
    }

    /**
     * 图片
     * */
    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public PicViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }



}
