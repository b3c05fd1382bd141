/*
 * Feeds a RecyclerView whose first row is a banner carousel and whose other rows are live-session
 * cards from livelist. Position 0 maps to the banner view type and position n maps to
 * livelist.get(n - 1). Binding the banner row calls getBannerInfo, which fetches hot sessions from
 * the server and fills the carousel. It also keeps dnTVlist aligned with the carousel pages, so a
 * page click opens the matching session. Card clicks reach the registered OnItemClickListener as
 * adapter positions, not list indices.
 */
package com.quanomex.Quanomex.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqUserCard;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.live.PlayVideoActivity;
import com.quanomex.Quanomex.live.ShowLiveActivity;
import com.quanomex.Quanomex.live.req.ReqBannerList;
import com.quanomex.Quanomex.live.resp.RespAdBanner;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.utils.DateUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class RecyclerListAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * Session cards shown after the banner row; setData replaces this list and addData extends it.
     */
    private List<RespMyLiveList.DnTVlistBean> livelist;
    private static final int TYPE_BANNER=1;
    private static final int TYPE_LIST=2;
    public OnItemClickListener onItemClickListener;
    /**
     * Sessions behind the banner pages, filtered so index i matches carousel page i; it is null
     * until the first banner response arrives and is reassigned on every banner bind.
     */
    private List<RespMyLiveList.DnTVlistBean> dnTVlist;
    public RecyclerListAdapter(Context context) {
        this.context=context;
        livelist=new ArrayList<RespMyLiveList.DnTVlistBean>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // The viewType values come from getItemViewType, which only ever returns the two constants
        // handled here.
        switch (viewType){
            case TYPE_BANNER:
                holder=new BannerViewHolder(View.inflate(context, R.layout.item_banner, null));
                break;
            case TYPE_LIST:
                holder=new ListViewHolder(View.inflate(context, R.layout.item_live_grid, null));
                ((ListViewHolder)holder).mLl_live_grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener!=null){
                            // The tag is the adapter position stored at the end of
                            // onBindViewHolder, so position 1 is the first session and the
                            // listener must subtract 1 to index getLivelist().
                            onItemClickListener.onItemClick((Integer)v.getTag());
                        }
                    }
                });
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
       if ( getItemViewType(position)==TYPE_BANNER){

           // Each bind of the banner row sends a new banner request and replaces dnTVlist when the
           // reply arrives.
           getBannerInfo((BannerViewHolder) holder,position);



       }else if (getItemViewType(position)==TYPE_LIST) {
           // list items start after the banner row
           RespMyLiveList.DnTVlistBean dnTVlistBean = livelist.get(position - 1);
           ((ListViewHolder)holder).mTv_wait_live.setText(dnTVlistBean.getLiveStatus()+"");
           // A hot status of 2 takes precedence and shows a red badge whatever the course status;
           // otherwise course status 0 hides the badge, 1 shows it blue and 2 shows it green.
           if (dnTVlistBean.dnHotStatue==2){
               ((ListViewHolder)holder).mTv_wait_live.setBackgroundResource(R.drawable.red_image_bg);
               ((ListViewHolder)holder).mTv_wait_live.setVisibility(View.VISIBLE);
           }else{
               if (dnTVlistBean.dnCourseStatue==0){
                   ((ListViewHolder)holder).mTv_wait_live.setVisibility(View.GONE);
               }else if (dnTVlistBean.dnCourseStatue==1){
                   ((ListViewHolder)holder).mTv_wait_live.setBackgroundResource(R.drawable.blue_image_bg);
                   ((ListViewHolder)holder).mTv_wait_live.setVisibility(View.VISIBLE);
               }else if (dnTVlistBean.dnCourseStatue==2){
                   ((ListViewHolder)holder).mTv_wait_live.setBackgroundResource(R.drawable.green_image_bg);
                   ((ListViewHolder)holder).mTv_wait_live.setVisibility(View.VISIBLE);
               }
           }

           // The name comes from the local user cache; when it is empty or equals the fixed
           // placeholder name, it is fetched from the server instead.
           final UserBean user = UserCache.getInstance().getUser(dnTVlistBean.dnUserId);
           // The boxed id is kept as one object so the callback can check by identity whether this
           // TextView has been rebound to another row since the request was sent.
           final Object nameTag = dnTVlistBean.dnUserId;
           ((ListViewHolder)holder).mTv_name.setTag(nameTag);
           if ("无名氏".equals(user.dnRealName) || TextUtils.isEmpty(user.dnRealName)) {
               ReqUserCard reqUserCard = new ReqUserCard();
               reqUserCard.otherUserId = dnTVlistBean.dnUserId;
               OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(reqUserCard), new StringCallback() {
                   @Override
                   public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                       // The reference comparison fails once a later bind has set a new tag on
                       // this recycled view, so a late reply never writes into another row's name.
                       if (trans.isOk() && ((ListViewHolder)holder).mTv_name.getTag() == nameTag) {
                           UserBean user = trans.toJavaObj(UserBean.class).updateFromInfo();
                           ((ListViewHolder)holder).mTv_name.setText(user.dnRealName+"");
                       }
                   }
               });
           }else{
                   ((ListViewHolder)holder).mTv_name.setText(user.dnRealName+"");
           }
           ((ListViewHolder)holder).mTv_time.setText(DateUtils.convertTime2MMddWithChar(dnTVlistBean.dnTVTime));
           ((ListViewHolder)holder).mTv_live_type.setText(dnTVlistBean.get2TagType()+"");
           ((ListViewHolder)holder).mTv_title.setText(dnTVlistBean.dnCourseTitle+"");
           ((ListViewHolder)holder).mTv_see_number.setText(dnTVlistBean.dnAudience+"");

           // The default picture shows while the cover loads and also replaces it if loading
           // fails.
           Glide.with(context).load(dnTVlistBean.dnCourseImg).error(R.mipmap.img_wk_default_pic).
                   placeholder(R.mipmap.img_wk_default_pic).
                   into(((ListViewHolder)holder).mIv_live_cover);
           ((ListViewHolder)holder).mLl_live_grid.setTag(position);

       }




    }

    /**
     * Posts the signed-in user's token and id from AppConfig.userBean, then attaches the click
     * handler at once. The reply arrives later, so the handler reads dnTVlist at click time, not
     * at attach time.
     */
    private void getBannerInfo( final BannerViewHolder holder,int position) {
        ReqBannerList reqBannerList = new ReqBannerList();
        reqBannerList.dnToken= AppConfig.userBean.dnToken;
        reqBannerList.dnUserId=AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL+ "userhottv", new TransToJson(reqBannerList), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if(trans.isOk()) {
                    ArrayList<String> images = new ArrayList<>();
                    RespAdBanner respAdBanner = trans.toJavaObj(RespAdBanner.class);
                    dnTVlist = respAdBanner.dnTVlist;
                    // Only entries with a non-empty hot image path become pages, and each goes
                    // into images and shown together, keeping both lists in the same order; if no
                    // entry has a path, both end up empty.
                    if (dnTVlist != null && dnTVlist.size() > 0) {
                        List<RespMyLiveList.DnTVlistBean> shown = new ArrayList<>();
                        for (int i = 0; i < dnTVlist.size(); i++) {
                            if (!com.gardeno.tool.TextUtils.isEmpty(dnTVlist.get(i).dnHotImgPath)) {
                                images.add(dnTVlist.get(i).dnHotImgPath);
                                shown.add(dnTVlist.get(i));
                            }
                        }
                        dnTVlist = shown;
                    } else {
                        // With no sessions returned, one default banner image is shown while
                        // dnTVlist stays null or empty, so clicks on that page do nothing.
                        images.add(System.getProperty("quanomex.host", "http://images.app.example/") + "newBanner.png");
                    }

                    // The carousel starts only after the reply arrives, with the filtered image
                    // paths loaded through GlideImageLoader.
                    holder.mBanner_live_list.setImages(images).setImageLoader(new GlideImageLoader())

                            .start();
                }else{
                    Toast.makeText(context,"服务器连接失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                // Runs the base callback first, then shows the same message as a reply that is not
                // ok.
                super.onErrorL(requestCode, response);
                Toast.makeText(context,"服务器连接失败",Toast.LENGTH_SHORT).show();
            }
        });

        holder.mBanner_live_list.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int pos) {
             // pos indexes the filtered dnTVlist; for example, if sessions A and C had images but
             // B did not, page 1 opens C.
             if (dnTVlist!=null && dnTVlist.size()>0){
                 RespMyLiveList.DnTVlistBean dnTVlistBean = dnTVlist.get(pos);
                 if (dnTVlistBean!=null){
                     // Course status 0 opens PlayVideoActivity and any other status opens
                     // ShowLiveActivity; both receive the session under the LiveInfo extra.
                     if (dnTVlistBean.dnCourseStatue==0){
                         Intent intent =new Intent(context,PlayVideoActivity.class);
                         intent.putExtra("LiveInfo",dnTVlistBean);
                         context.startActivity(intent);
                     }else{
                         Intent intent =new Intent(context,ShowLiveActivity.class);
                         intent.putExtra("LiveInfo",dnTVlistBean);
                         context.startActivity(intent);
                     }

                 }
             }
            }
        });

    }


    @Override
    public int getItemCount() {
        // The extra row is the banner, so an empty list still shows the banner; for example, 3
        // sessions give 4 rows.
        return livelist.size()+1;
    }

    @Override
    public int getItemViewType(int position ) {

        return position==0 ?TYPE_BANNER:TYPE_LIST;
    }

    /**
     * Loads each banner image path through Glide and shows a local placeholder while loading.
     */
    public  class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).placeholder(R.drawable.img).into(imageView);
        }
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later addData calls append into that
     * same list; passing null would make getItemCount throw.
     */
    public void setData(List<RespMyLiveList.DnTVlistBean> dnTVlist) {
        livelist=dnTVlist;
        notifyDataSetChanged();
    }
    public void addData(List<RespMyLiveList.DnTVlistBean> dnTVlist1) {
        // Appends to whichever list setData last installed, or to the adapter's own initial empty
        // list.
        livelist.addAll(dnTVlist1);
        notifyDataSetChanged();
    }
    class BannerViewHolder extends RecyclerView.ViewHolder{
        /**
         * The carousel view looked up once per banner row and reused on each bind.
         */
        Banner mBanner_live_list;
        public BannerViewHolder(View itemview){
            super(itemview);
            mBanner_live_list = (Banner) itemview.findViewById(R.id.convenientBanner);

        }
    }
    /**
     * Caches the card's child views so each bind skips the findViewById lookups.
     */
    class ListViewHolder extends RecyclerView.ViewHolder{

        ImageView mIv_live_cover;
        TextView mTv_wait_live;
        TextView mTv_see_number;
        TextView mTv_live_type;
        TextView mTv_title;
        LinearLayout mLl_live_grid;
        TextView mTv_name;
        TextView mTv_time;



        public ListViewHolder(View itemview){
            super(itemview);
            mIv_live_cover = (ImageView) itemview.findViewById(R.id.iv_live_cover);
            mTv_wait_live= (TextView) itemview.findViewById(R.id.tv_wait_live);
            mTv_see_number = (TextView) itemview.findViewById(R.id.tv_see_number);
            mTv_live_type= (TextView) itemview.findViewById(R.id.tv_live_type);
            mTv_title= (TextView) itemview.findViewById(R.id.tv_title);
            mLl_live_grid = (LinearLayout) itemview.findViewById(R.id.ll_live_gird);
            mTv_name=(TextView) itemview.findViewById(R.id.tv_name);
            mTv_time= (TextView) itemview.findViewById(R.id.tv_time);
        }

    }

    /**
     * Receives adapter positions, which are one higher than livelist indices because of the banner
     * row.
     */
    public interface OnItemClickListener{
        public void onItemClick(int position );
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public List<RespMyLiveList.DnTVlistBean> getLivelist() {
        return livelist;
    }
}
