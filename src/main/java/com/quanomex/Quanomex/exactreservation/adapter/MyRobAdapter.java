/*
 * Binds each RobBean to a list row that shows the requesting user's profile, texts derived from
 * the order's fields, an expandable description and a status line chosen by the order's id state.
 * The onExpand and onShrink callbacks store each row's expand state in a SparseArray keyed by the
 * position carried in the text view's tag, so a reused row restores the state of the position it
 * now shows. The description view's width is measured once after layout and reused by later binds.
 * A click on the join view, only while soulId is zero or below, fills the chat target fields on
 * MyApplication and opens ChatActivity for that order.
 */
package com.quanomex.Quanomex.exactreservation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.exactreservation.RobInfoManager;
import com.quanomex.Quanomex.exactreservation.bean.RobBean;
import com.gardeno.weight.MoodRing;

import java.util.List;

public class MyRobAdapter extends CommonAdapter<RobBean> implements ExpandableTextView.OnExpandListener {
    /**
     * Set through setSoulId; any value above zero makes the join click do nothing.
     */
    private int soulId;
    /**
     * Stays 0 until the first posted measurement runs, so rows bound before layout pass a width of
     * 0 to updateForRecyclerView.
     */
    private int etvWidth;
    /**
     * Maps adapter position to expand state; a position with no entry is treated as state 0.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();

    public MyRobAdapter(Context context) {
        super(context);
    }

    public MyRobAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public MyRobAdapter(Context context, int layoutId, List<RobBean> datas) {
        super(context, layoutId, datas);
    }


    /**
     * Called once per bind of a recycled row, so every view set here must be reset for the new
     * item, or it keeps the previous item's values.
     */
    @Override
    protected void convert(ViewHolder holder, final int position, final RobBean item) {
        item.getDnUser().displayAvatar((ImageView) holder.getView(R.id.chat_msg_box_item_avatar), mContext);
        item.getDnUser().displayAvatarBg((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_bg));
        item.getDnUser().displayMoodRing((MoodRing) holder.getView(R.id.chat_msg_box_item_mood));
        item.getDnUser().displayLevel((ImageView) holder.getView(R.id.chat_msg_box_item_avatar_level));
        item.getDnUser().displayMajiaName((TextView) holder.getView(R.id.nickname), item.getDnUser().dnRole);

        ImageView sex = (ImageView) holder.getView(R.id.sex);
        if (item.getDnUser().dnSex == UserInfo.boy)
            sex.setImageResource(R.mipmap.icon_male);
        else
            sex.setImageResource(R.mipmap.icon_female);

        holder.setText(R.id.age,
                UserInfo.getInstance().getUserAge(item.getDnUser().dnAge));

        holder.setText(R.id.skill,
                UserInfo.getInstance().getUserMood(item.getDnBoring()));

        holder.setText(R.id.emotion,
                RobInfoManager.getInstance().getEmoState(item.getDnEmoState()));


        holder.setText(R.id.cycle,
                RobInfoManager.getInstance().getEmoStateTime(item.getDnEmoStTime()));

        holder.setText(R.id.history,
                RobInfoManager.getInstance().getHelp(item.getDnAskedHelp()));

        final ExpandableTextView etv = holder.getView(R.id.detail);
        // post defers the read until the view is laid out, when getWidth returns a measured size;
        // once a nonzero width is stored, no further runnables are posted.
        if (etvWidth == 0) {// 只调用一次就行了
            etv.post(new Runnable() {
                @Override
                public void run() {
                    etvWidth = etv.getWidth();
                }
            });
        }

        // The shared expand listener reads this tag to know which position to record, since one
        // listener serves every row.
        etv.setTag(position);
        etv.setExpandListener(this);
        Integer integer = mPositionsAndStates.get(position);
        // A null entry falls back to state 0, so a row that was never toggled is shown with the
        // starting state.
        etv.updateForRecyclerView(item.getDnDescription(), etvWidth, integer == null ? 0 : integer);

        final TextView status = holder.getView(R.id.status);
        final TextView name = holder.getView(R.id.name);
        // The id state picks the status text, its color and whether the bottom section and the
        // name are shown.
        if (item.getDnIdState() == RobBean.IDSTATE_ROBING) {// 等待用户响应
            status.setTextColor(Color.parseColor("#46d991"));
            status.setText("等待用户响应");
            name.setVisibility(View.GONE);
            holder.setVisible(R.id.bottom, false);
        } else if (item.getDnIdState() == RobBean.IDSTATE_GIVEUP) {// 放弃
            status.setTextColor(Color.parseColor("#bdbdbd"));
            status.setText("用户已放弃");
            name.setVisibility(View.GONE);
            holder.setVisible(R.id.bottom, false);
        } else if (item.getDnIdState() == RobBean.IDSTATE_GUIDER_NO_ANSWER) {// 心灵师未响应
            status.setTextColor(Color.parseColor("#bdbdbd"));
            status.setText("心灵师未响应");
            name.setVisibility(View.GONE);
            holder.setVisible(R.id.bottom, false);
        } else if (item.getDnIdState() >= 1000000) // 已有响应
            if (item.getDnIdState() == AppConfig.userBean.dnUserId) { // 选了我
                status.setTextColor(Color.parseColor("#46d991"));
                status.setText("抢单成功");
                holder.setVisible(R.id.bottom, true);
                name.setVisibility(View.GONE);
            } else { // 选了别人
                status.setTextColor(Color.parseColor("#bdbdbd"));
                status.setText("用户已选择");
                name.setVisibility(View.VISIBLE);
                name.setText(item.getDnSoulName());
                holder.setVisible(R.id.bottom, false);
            }

        holder.getView(R.id.join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a positive soulId the click is ignored.
                if (soulId <= 0) {
                    // These global chat fields are set before startActivity; otherIdentity is 1
                    // when the row's user is a guider and 0 otherwise.
                    MyApplication.getInstance().myIdentity = 1;
                    MyApplication.getInstance().otherIdentity = item.getDnUser().isGuider() ? 1 : 0;
                    MyApplication.chatTo = item.getDnUser().dnUserId;
                    MyApplication.chatToUser = item.getDnUser();
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    // The order id is cast to long, so the extra is stored as a long and must be
                    // read back as one.
                    intent.putExtra("orderId", (long) item.getDnOrderId());
                    intent.putExtra("chatRelationship", 1);  // 精准预约
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onExpand(ExpandableTextView view) {
        // onExpand and onShrink do the same thing: both record the view's current expand state
        // under its position tag, and views without an Integer tag are ignored.
        final Object obj = view.getTag();
        if (obj != null && obj instanceof Integer) {
            mPositionsAndStates.put((Integer) obj,
                    view.getExpandState());
        }
    }

    @Override
    public void onShrink(ExpandableTextView view) {
        final Object obj = view.getTag();
        if (obj != null && obj instanceof Integer) {
            mPositionsAndStates.put((Integer) obj,
                    view.getExpandState());
        }
    }

    public void setSoulId(int soulId) {
        this.soulId = soulId;
    }
}
