/*
 * Binds a list of RateModel comments to list rows. Each row shows the commenter's avatar,
 * background, level, mood ring, name, relative time, text, like count and any replies. Tapping a
 * row passes its entry to CustomRefresh.setType with type 2 and shows the shared bottom reply bar
 * from the activity. Tapping the like area posts the comment id to agreeblograte; on success
 * sendZan stores the server's count, flips the like flag on that same RateModel and redraws. The
 * list is held by reference, so these changes are seen by whoever owns it.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqAgreeBlograte;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.utils.DateUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.MoodRing;

import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Shared with the caller; getCount and getItem read it live, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private List<RateModel> list;
    private LayoutInflater inflater;
    /**
     * Reply bar owned by the activity; this adapter only ever makes it visible, never hides it.
     */
    private RelativeLayout bottom_layout;
    private EditText edit_comment;
    private TextView btn_send;
    private StudyDetailActivity.CustomRefresh customRefresh;

    public DetailAdapter(Context ctx, List<RateModel> list, RelativeLayout bottom_layout, EditText edit_comment, TextView btn_send, StudyDetailActivity.CustomRefresh customRefresh) {
        this.ctx = ctx;
        this.list = list;
        this.bottom_layout = bottom_layout;
        this.edit_comment = edit_comment;
        this.btn_send = btn_send;
        this.customRefresh = customRefresh;
        inflater = LayoutInflater.from(ctx);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        final RateModel entry = list.get(position);
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.study_detail_item, viewGroup, false);
            holder.user_mood = (MoodRing) convertView.findViewById(R.id.common_mood_ring);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.common_avatar);
            holder.user_avatar_bg = (ImageView) convertView.findViewById(R.id.common_avatar_bg);
            holder.user_avatar_level = (ImageView) convertView.findViewById(R.id.common_level);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.birthday = (TextView) convertView.findViewById(R.id.birthday);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.zan_icon = (ImageView) convertView.findViewById(R.id.zan_icon);
            holder.zan_count_txt = (TextView) convertView.findViewById(R.id.zan_count_txt);
            holder.zan_layout = (RelativeLayout) convertView.findViewById(R.id.zan_layout);
            holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.study_detail_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
    // Re-tagged on every bind because recycled rows keep old tags; the like click reads this id
    // back, so id 67 becomes "67".
    holder.zan_layout.setTag(""+entry.getId());
    // The tap handler reads the entry from this tag, so it always gets the entry currently bound,
    // not the one the view was first made for.
    holder.layout.setTag(entry);
        //显示回复输入栏
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customRefresh.setType(2,(RateModel)v.getTag());
                bottom_layout.setVisibility(View.VISIBLE);
            }
        });
        // Recycled rows still hold the previous entry's replies; without clearing, replies would
        // pile up across binds.
        holder.comment_layout.removeAllViews();
        // A null or empty reply list hides the container entirely.
        if(entry.getDnRateFeedReply()!=null && entry.getDnRateFeedReply().size()>0) {
            holder.comment_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < entry.getDnRateFeedReply().size(); i++) {
                // Inflated with attachToRoot false so layout params come from the container, then
                // added explicitly below.
                View commentView = inflater.inflate(R.layout.study_detail_item_2, holder.comment_layout, false);
                TextView user_name = (TextView) commentView.findViewById(R.id.user_name);
                TextView content = (TextView) commentView.findViewById(R.id.content);
                user_name.setText(entry.getDnRateFeedReply().get(i).getDnReplyUserInfo().getStudyDisplayName());
                content.setText(entry.getDnRateFeedReply().get(i).getDnReplyContent());
                content.setTag(""+entry.getDnRateFeedReply().get(i).getId());
                holder.comment_layout.addView(commentView);
            }
            holder.comment_layout.requestLayout();
        }else {
            holder.comment_layout.setVisibility(View.GONE);
        }
        entry.getDnUserInfo().displayAvatar(holder.user_avatar,ctx,true);
        entry.getDnUserInfo().displayAvatarBg(holder.user_avatar_bg);
        entry.getDnUserInfo().displayLevel(holder.user_avatar_level);
        holder.user_mood.setRingArray(UserInfo.getInstance().getUserMoodColor(entry.getDnUserInfo().dnArea));
        holder.user_name.setText(entry.getDnUserInfo().getStudyDisplayName());
        holder.birthday.setText(DateUtils.getIntervalTimeString(entry.getDnRateTime()));
        holder.content.setText(entry.getDnRateContent());
        // Already liked shows grey text and icon_zxs_like; not liked shows blue text and
        // icon_zxs_like_pre.
        if (entry.isDnAgreeStatus()) {
            holder.zan_count_txt.setTextColor(Color.parseColor("#bdbdbd"));
            holder.zan_icon.setImageResource(R.mipmap.icon_zxs_like);
        } else {
            holder.zan_count_txt.setTextColor(Color.parseColor("#50b4ff"));
            holder.zan_icon.setImageResource(R.mipmap.icon_zxs_like_pre);
        }
        holder.zan_count_txt.setText("" + entry.getDnAgreeCount());
        // position is captured per bind; sendZan uses it to find the entry to update when the
        // reply arrives.
        holder.zan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    sendZan((String)v.getTag(),position);
            }
        });
        //长按只打日志
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("TAG","长按复制啊");
                // Returning true consumes the long press, so no tap action follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * 点赞
     *
     * @param dnBlogRateId
     */
    private void sendZan(String dnBlogRateId,final int position) {
        // The token and user id come from the logged-in AppConfig.userBean; the rate id is the
        // string stored in the like area's tag.
        ReqAgreeBlograte req = new ReqAgreeBlograte();
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnBlogRateId = dnBlogRateId;
        // Resolved before the request so the callback updates this object even if the row is
        // rebound meanwhile.
        final RateModel entry = list.get(position);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "agreeblograte", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int id, Response response) {
                try {
                    // The count is parsed only after isOk(); an error reply may carry no dnData. If
                    // dnData lacks dnAgreeCount, a JSONException is thrown and the entry stays unchanged.
                    if (trans.isOk()) {
                        int count = new JSONObject(trans.dnData.toString()).getInt("dnAgreeCount");
                        entry.setDnAgreeCount(count);
                        // The count is taken from the server, while the like flag is simply
                        // flipped locally rather than read from the reply.
                        entry.dnAgreeStatus = !entry.dnAgreeStatus;
                        // Redraws all rows so the new count, colour and icon appear.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int id, Response errorMsg) {
                super.onErrorL(id, errorMsg);
                // On a network failure the entry is left unchanged and only a toast is shown.
                Toast.makeText(ctx, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Static, so it keeps no reference to the adapter; there is one instance per inflated row.
     */
    public static class ViewHolder {
        MoodRing user_mood;
        ImageView user_avatar;
        ImageView user_avatar_bg;
        ImageView user_avatar_level;
        TextView user_name;
        TextView birthday;
        TextView content;

        ImageView zan_icon;
        TextView zan_count_txt;
        LinearLayout comment_layout;

        RelativeLayout zan_layout;
        LinearLayout layout;

    }
}
