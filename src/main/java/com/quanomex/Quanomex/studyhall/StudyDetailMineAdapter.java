/*
 * Adapter for the user's own posts. It renders each StudyBlogBean as a row with text, a relative
 * publish time, a new-rate badge and an optional media preview. It shares its list instance with
 * the activity, which fills and clears it, so the activity must call notifyDataSetChanged after
 * changes. Tapping a video thumbnail opens VideoActivity, and tapping the row opens
 * StudyDetailActivity for that post.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.utils.DateUtils;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.TextUtils;

import java.util.List;

public class StudyDetailMineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, so getCount and getView always reflect the activity's
     * current contents.
     */
    private List<StudyBlogBean> blogsList;
    private String TAG = getClass().getSimpleName();
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {

        ImageView content_header;
        public TextView content_text;
        public TextView tv_times;
        public TextView Tv_Read;
        private RelativeLayout mood_layout;
        ImageView palyer;
    }
    private Context ctx;
    public StudyDetailMineAdapter(Context context, List<StudyBlogBean> list) {
        ctx = context;
        inflater = LayoutInflater.from(context);
        blogsList = list;
    }

    @Override
    public int getCount() {
        return blogsList.size();
    }

    @Override
    public Object getItem(int i) {
        return blogsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    /**
     * Holds the count for the row being bound and is overwritten on every getView call.
     */
    private int values;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final StudyBlogBean entry = blogsList.get(i);
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.study_list_mine_item, viewGroup, false);
            holder.content_text= (TextView) view.findViewById(R.id.content_text);
            holder.tv_times= (TextView) view.findViewById(R.id.tv_times);
            holder.mood_layout= (RelativeLayout) view.findViewById(R.id.mood_layout);
            holder.Tv_Read= (TextView) view.findViewById(R.id.tv_read);
            holder.content_header= (ImageView) view.findViewById(R.id.content_header);
            holder.palyer= (ImageView) view.findViewById(R.id.palyer);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each branch below resets the visibility of the media views and the player icon, because
        // a recycled row may still show state from a previous post.
        holder.content_text.setTag(i);

        holder.content_text.setText(entry.dnContent+"");
        values=entry.dnNewRateCount;
        // The badge has three styles: 0 is shown as " 0" in grey with a border, 1 to 99 show the
        // number in white on blue, and 100 or more show "99".
        if (values==0){

            holder.Tv_Read.setText(" "+values);
            holder.Tv_Read.setTextColor(ctx.getResources().getColor(R.color.ebpay_gray2));
            holder.Tv_Read.setBackground(ctx.getResources().getDrawable(R.drawable.biankuang));

        }else if ( values < 100) {

            holder.Tv_Read.setText(values + "");
            holder.Tv_Read.setTextColor(ctx.getResources().getColor(R.color.cmbkb_white));
            holder.Tv_Read.setBackground(ctx.getResources().getDrawable(R.drawable.shixin_blue));

        } else {

            holder.Tv_Read.setText("99");
            holder.Tv_Read.setTextColor(ctx.getResources().getColor(R.color.cmbkb_white));
            holder.Tv_Read.setBackground(ctx.getResources().getDrawable(R.drawable.shixin_blue));
        }

        holder.tv_times.setText(DateUtils.getIntervalTimeString(entry.dnPublishTime)+"");
        if(TextUtils.isNotEmpty(entry.dnVideoUrl)) {
            // The video URL is kept in the tag, and the click handler reads it from the clicked
            // view, so a recycled row opens the video of the post currently bound to it.
            holder.content_header.setTag(entry.dnVideoUrl);
            String filepath = entry.dnVideoUrl + "?vframe/jpg/offset/1/w/200/h/200";
            ImageUtils.displayImage(filepath, MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", holder.content_header);
            holder.content_header.setVisibility(View.VISIBLE);
            holder.mood_layout.setVisibility(View.VISIBLE);
            holder.content_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent startVideo = new Intent(ctx, VideoActivity.class);
                    startVideo.putExtra("url", view.getTag().toString());
                    ctx.startActivity(startVideo);
                }
            });
            holder.palyer.setVisibility(View.VISIBLE);
        }else {
            // Image posts remove the video click listener and mark the thumbnail as not clickable,
            // so a row reused from a video post no longer opens VideoActivity.
            if(entry.dnImageUrls != null && entry.dnImageUrls.size()>0) {
                holder.mood_layout.setVisibility(View.VISIBLE);
                holder.palyer.setVisibility(View.GONE);
                holder.content_header.setVisibility(View.VISIBLE);
                holder.content_header.setOnClickListener(null);
                holder.content_header.setClickable(false);
                holder.content_header.setTag(entry.dnImageUrls);
                if (holder.content_header.getTag() != null){
                    if(holder.content_header.getTag().equals(entry.dnImageUrls)) {
                        ImageUtils.displayImage(entry.dnImageUrls.get(0), MyApplication.BASE_CACHE_DIR, System.currentTimeMillis() + ".gif", holder.content_header);
                    }
                }

            } else {
                // Text-only posts hide the whole media area along with the player icon and the
                // thumbnail.
                holder.mood_layout.setVisibility(View.GONE);
                holder.palyer.setVisibility(View.GONE);
                holder.content_header.setVisibility(View.GONE);
            }
        }

        // The click handler looks up the post by position when clicked, so it reads whatever post
        // is at that index in the shared list at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent start= new Intent(ctx, StudyDetailActivity.class);
                start.putExtra("dnBlogId",""+blogsList.get(i).dnBlogId);
                ctx.startActivity(start);
            }
        });
        return view;
    }
 }
