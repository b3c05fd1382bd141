/*
 * Binds each RobBean to a list row with the requesting user's profile, the avatars of users who
 * already grabbed the order, a grab button and a countdown of the order's remaining time. The grab
 * button posts a ReqRobOrder as JSON to the accurate/rob endpoint. On an ok reply it appends the
 * logged-in user to that row's list and calls notifyDataSetChanged, so the next bind shows the
 * button as taken. The countdown relies on setSysTime: it pairs a server time with the
 * elapsedRealtime at which it was set, and convert estimates the current server time from both.
 * Expand states are stored per position through the onExpand and onShrink callbacks, using the tag
 * set on each description view.
 */
package com.quanomex.Quanomex.exactreservation.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.exactreservation.RobInfoManager;
import com.quanomex.Quanomex.exactreservation.bean.RobBean;
import com.quanomex.Quanomex.exactreservation.bean.req.ReqRobOrder;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.views.CountDownTextView;
import com.quanomex.Quanomex.views.linerlayout.CommLayoutAdapter;
import com.quanomex.Quanomex.views.linerlayout.DynamicLinearlayout;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class RobAdapter extends CommonAdapter<RobBean> implements ExpandableTextView.OnExpandListener {
    private int soulId;
    /**
     * Server time given to setSysTime; 0 until that call.
     */
    private long sysTime;
    /**
     * The elapsedRealtime taken when sysTime was set; the difference from it is added to sysTime
     * to estimate the present server time.
     */
    private long sysTimeBase;
    private int etvWidth;
    /**
     * Used to inflate one user_item view per grabber in the avatar strip.
     */
    private LayoutInflater mInflater;
    private OnRobButtonClickListener mOnRobButtonClickListener;
    /**
     * Maps adapter position to expand state; a missing entry means state 0.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();

    public RobAdapter(Context context) {
        super(context);
    }

    public RobAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mInflater = LayoutInflater.from(mContext);
    }

    public RobAdapter(Context context, int layoutId, List<RobBean> datas) {
        super(context, layoutId, datas);
    }


    /**
     * Called on every bind of a recycled row, so each view here is set again for the new item.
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
        // The width is read after layout through post; once it is nonzero, no more runnables are
        // posted.
        if (etvWidth == 0) {// 只调用一次就行了
            etv.post(new Runnable() {
                @Override
                public void run() {
                    etvWidth = etv.getWidth();
                }
            });
        }

        // A null grabber list is counted as 0, so the label always shows a number.
        holder.setText(R.id.rob_count,
                item.getDnDocList() != null ? item.getDnDocList().size() + "人已抢" : 0 + "人已抢");
        // 已抢单的用户列表
        List<UserBean> doc;
        // A null list is replaced by a new empty list, so the strip and the click handler both
        // have a list to use; it is attached to the item only after a successful grab.
        if (item.getDnDocList() == null) {
            doc = new ArrayList<>();
        } else {
            doc = item.getDnDocList();
        }

        // 抢列表栏
        DynamicLinearlayout dynamicLinearlayout = holder.getView(R.id.users);
        // A new layout adapter is built on each bind, so the strip always matches the current
        // item's grabbers.
        dynamicLinearlayout.setAdapter(new CommLayoutAdapter<UserBean>(doc) {
            @Override
            public View getView(ViewGroup parent, int position, UserBean o) {
                View co = mInflater.inflate(R.layout.user_item, null);
                o.displayAvatar((ImageView) co.findViewById(R.id.chat_msg_box_item_avatar), mContext);
                o.displayAvatarBg((ImageView) co.findViewById(R.id.chat_msg_box_item_avatar_bg));
                o.displayMoodRing((MoodRing) co.findViewById(R.id.chat_msg_box_item_mood));
                o.displayLevel((ImageView) co.findViewById(R.id.chat_msg_box_item_avatar_level));
                return co;
            }
        });


        // 响应
        final TextView doRob = holder.getView(R.id.rob);
        // The click handler reads the item back from this tag, so it acts on the order the row
        // shows when it is clicked.
        doRob.setTag(item);
        // The button is disabled and labelled as taken when the logged-in user's id is already in
        // the grabber list.
        doRob.setEnabled(!isRob(item.getDnDocList()));
        doRob.setText(isRob(item.getDnDocList()) ? "已抢" : "抢");
        final List<UserBean> list = doc;
        doRob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RobBean item = (RobBean) v.getTag();
                ReqRobOrder req = new ReqRobOrder();
                req.dnUserId = AppConfig.userBean.dnUserId;
                req.dnToken = AppConfig.userBean.dnToken;
                req.dnOrderId = item.getDnOrderId();
                // When no positive soulId has been set, the logged-in user's own id is sent in its
                // place.
                req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId : soulId;
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "accurate/rob",
                        new TransToJson(req).toString(), new StringCallback() {
                            @Override
                            public void onSuccessL(String s, RespTrans respTrans, int i, Response response) {
                                if (respTrans.isOk()) {
                                    MyApplication.makeShortToast("抢单成功");
                                    // list is the same object as doc. For example, a row with 2
                                    // grabbers shows 3 after success, and on rebind isRob finds
                                    // the user, which disables the button.
                                    list.add(AppConfig.userBean);
                                    item.setDnDocList(list);
                                    notifyDataSetChanged();
                                } else
                                    MyApplication.makeShortToast(respTrans.errMsg);
                            }
                        });
            }
        });


        // The tag gives the shared expand listener the position to record; a null stored state
        // falls back to 0.
        etv.setTag(position);
        etv.setExpandListener(this);
        Integer integer = mPositionsAndStates.get(position);
        etv.updateForRecyclerView(item.getDnDescription(), etvWidth, integer == null ? 0 : integer);

        final CountDownTextView tv = holder.getView(R.id.time);
        // Remaining time equals creation time plus 300000 ms minus the current time, which is
        // sysTime plus the time elapsed since it was set. For example, 100000 +
        // 300000 - 250000 = 150000 ms, which is 2:30 left.
        long leftTime = item.getDnCreateTime() + 5 * 60 * 1000 - (sysTime + SystemClock.elapsedRealtime() - sysTimeBase);
        // A running count is stopped first, so a reused row shows only this order's time.
        tv.clean();
        // Expired orders get a fixed zero text and no countdown is started.
        if (leftTime <= 0) {
            tv.setText("还剩00:00分");
        } else {
            tv.startCountDown(leftTime, new CountDownTextView.OnCountDownListener() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onTicked(long now_secs) {
                    // Each tick value is formatted by DateUtils.convertTime and wrapped in the
                    // remaining-time label.
                    tv.setText("还剩" + DateUtils.convertTime(now_secs) + "分");
                }
            });
        }
    }

    @Override
    public void onExpand(ExpandableTextView view) {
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

    /**
     * Must be called before rows are bound. Until then both fields are 0, and the estimated server
     * time is just elapsedRealtime.
     */
    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
        this.sysTimeBase = SystemClock.elapsedRealtime();
    }

    public void setOnRobButtonClickListener(OnRobButtonClickListener onRobButtonClickListener) {
        mOnRobButtonClickListener = onRobButtonClickListener;
    }

    /**
     * Scans the list for the logged-in user's id; a null or empty list gives false.
     */
    private boolean isRob(List<UserBean> doc) {
        if (doc == null) {
            return false;
        }
        for (UserBean user : doc) {
            if (user.dnUserId == AppConfig.userBean.dnUserId) {
                return true;
            }
        }
        return false;
    }

    public void setSoulId(int soulId) {
        this.soulId = soulId;
    }

    public interface OnRobButtonClickListener {
        void onRobClick(View v);
    }
}
