/*
 * Shows a centered, non-cancelable sign-in popup with two lines of reward text, a grid of daily
 * mood cells and a horizontal row of nine face choices. show(RespSignin) stores the reply and
 * fills the texts and the grid. Tapping a face records it, posts a change request and, on success,
 * rewrites today's grid entry and refreshes the grid. The grid binder and the success callback
 * share currentDay, face and isChange. The binder records today's position until the first
 * successful change, and updateData then writes face into that position.
 */
package com.quanomex.Quanomex.signin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.bean.RespSigin;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.SpannableStringUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import static com.quanomex.Quanomex.signin.LoginDay.FACE_1;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_2;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_3;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_4;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_5;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_6;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_7;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_8;
import static com.quanomex.Quanomex.signin.LoginDay.FACE_9;
import static com.quanomex.Quanomex.signin.LoginDay.NO_FACE;

public class SigninPopuView extends PopupView implements View.OnClickListener {

    private TextView tv_money;
    private TextView tv_days_money;
    private GridView grid_face;
    private ImageView btn_close;
    /**
     * Reply passed to show. updateData edits its dnList in place, so show(RespSignin) must run
     * before any face tap.
     */
    private RespSignin mRespSignin;
    private CommonAdapter<LoginDay> mCommonAdapter;
    private RecyclerView face_rv;
    /**
     * Most recently tapped face code, set before the request is sent. updateData reads this field,
     * not the request's argument.
     */
    private int face = FACE_1;
    private List<FaceBean> faces = new ArrayList<>();
    /**
     * Grid position of the entry dated today, recorded while binding. If no entry matches, it
     * stays 0 and updateData changes the first entry.
     */
    private int currentDay;
    /**
     * Becomes true after the first successful change and is never reset. From then on currentDay
     * is frozen, and today's FACE_2 cell shows a face icon instead of the blue today look.
     */
    private boolean isChange;

    public SigninPopuView(Context context) {
        super(context);
        // The layout must be inflated before initview looks up its views.
        inflate(R.layout.popu_sign);
        params.gravity = Gravity.CENTER;
        setCancelable(false);
        // faces is filled before initview attaches FaceAdapter, whose item count is faces.size().
        initFaceData();
        initview();
    }

    /**
     * Nine choices in code order 100 to 108, each pairing a code with its icon and label. The row
     * shows them in this order, and a tap sends that code.
     */
    private void initFaceData() {
        faces.add(new FaceBean(FACE_1, R.mipmap.emoji_s1, "平静"));
        faces.add(new FaceBean(FACE_2, R.mipmap.emoji_s2, "开心"));
        faces.add(new FaceBean(FACE_3, R.mipmap.emoji_s3, "喜悦"));
        faces.add(new FaceBean(FACE_4, R.mipmap.emoji_s4, "失落"));
        faces.add(new FaceBean(FACE_5, R.mipmap.emoji_s5, "难堪"));
        faces.add(new FaceBean(FACE_6, R.mipmap.emoji_s6, "担忧"));
        faces.add(new FaceBean(FACE_7, R.mipmap.emoji_s7, "烦躁"));
        faces.add(new FaceBean(FACE_8, R.mipmap.emoji_s8, "生气"));
        faces.add(new FaceBean(FACE_9, R.mipmap.emoji_s9, "悲伤"));
    }

    private void initview() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_days_money = (TextView) findViewById(R.id.tv_days_money);
        grid_face = (GridView) findViewById(R.id.grid_face);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        face_rv = (RecyclerView) findViewById(R.id.face_rv);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        face_rv.setLayoutManager(manager);
        face_rv.setAdapter(new FaceAdapter());
        // Each grid cell shows the day number and a look chosen by dnFace: gray with no icon for
        // NO_FACE, yellow for FACE_1 to FACE_3, purple for FACE_4 to FACE_6 and red for FACE_7 to
        // FACE_9.
        mCommonAdapter = new CommonAdapter<LoginDay>(mContext, R.layout.item_sign_in_face) {
            @Override
            protected void convert(ViewHolder holder, int position, LoginDay item) {
                ImageView iv_background = (ImageView) holder.getView(R.id.iv_background);
                TextView tv_day = (TextView) holder.getView(R.id.tv_day);
                tv_day.setText(item.dnIndex + "天");
                ImageView iv_face = (ImageView) holder.getView(R.id.iv_face);
                // 记住今天在列表中的位置，换表情后用来更新
                if (item.dnDate.equals(DateUtils.getCurrentDay4yyyy_MM_dd(System.currentTimeMillis())) && !isChange) {
                    // dnDate is dereferenced above, so every entry needs a non-null date. Once
                    // isChange is true, this position is no longer recorded.
                    currentDay = position;
                }
                if (item.dnFace == NO_FACE) {
                    iv_background.setImageResource(R.mipmap.img_gray);
                    tv_day.setTextColor(Color.parseColor("#d3d3d3"));
                    iv_face.setVisibility(View.GONE);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_1) {
                    iv_background.setImageResource(R.mipmap.img_yellow);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s1);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_2 || item.dnFace == 5) {
                    if (item.dnDate.equals(DateUtils.getCurrentDay4yyyy_MM_dd(System.currentTimeMillis()))) {
                        if (!isChange) {
                            iv_background.setImageResource(R.mipmap.img_blue);
                            tv_day.setTextColor(Color.parseColor("#ffffff"));
                            iv_face.setVisibility(View.GONE);
                            holder.setVisible(R.id.today, true);
                            currentDay = position;
                        } else {
                            iv_background.setImageResource(R.mipmap.img_yellow);
                            tv_day.setTextColor(Color.parseColor("#ffffff"));
                            iv_face.setVisibility(View.VISIBLE);
                            iv_face.setImageResource(R.mipmap.emoji_s2);
                            holder.setVisible(R.id.today, false);
                        }
                    } else {
                        iv_background.setImageResource(R.mipmap.img_yellow);
                        tv_day.setTextColor(Color.parseColor("#ffffff"));
                        iv_face.setVisibility(View.VISIBLE);
                        iv_face.setImageResource(R.mipmap.emoji_s2);
                        holder.setVisible(R.id.today, false);
                    }
                } else if (item.dnFace == FACE_3) {
                    iv_background.setImageResource(R.mipmap.img_yellow);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s3);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_4) {
                    iv_background.setImageResource(R.mipmap.img_purple);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s4);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_5) {
                    iv_background.setImageResource(R.mipmap.img_purple);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s5);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_6) {
                    iv_background.setImageResource(R.mipmap.img_purple);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s6);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_7) {
                    iv_background.setImageResource(R.mipmap.img_red);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s7);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_8) {
                    iv_background.setImageResource(R.mipmap.img_red);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s8);
                    holder.setVisible(R.id.today, false);
                } else if (item.dnFace == FACE_9) {
                    iv_background.setImageResource(R.mipmap.img_red);
                    tv_day.setTextColor(Color.parseColor("#ffffff"));
                    iv_face.setVisibility(View.VISIBLE);
                    iv_face.setImageResource(R.mipmap.emoji_s9);
                    holder.setVisible(R.id.today, false);
                }
            }
        };
        grid_face.setAdapter(mCommonAdapter);
    }

    /**
     * The reply must be stored before super.show(). Showing the popup through the inherited show()
     * leaves mRespSignin null.
     */
    public void show(RespSignin resp) {
        mRespSignin = resp;
        updateView(resp);
        super.show();
    }

    /**
     * The first line shows dnCent and the second shows dnDays and dnTotal, with amounts formatted
     * by get1Digits and highlighted in red or yellow. Then dnList goes to the grid.
     */
    private void updateView(RespSignin resp) {
        tv_money.setText(SpannableStringUtils.getBuilder("获得 ",mContext).create()
                .append(SpannableStringUtils.getBuilder(TextUtils.get1Digits(resp.dnCent),mContext)
                        .setForegroundColor(Color.parseColor("#ff0000")).append(" 元红包可下单抵用")
                        .setForegroundColor(Color.parseColor("#ffffff")).create()));
        tv_days_money.setText(SpannableStringUtils.getBuilder("已连续登录 ",mContext).append(String.valueOf(resp.dnDays))
                .setForegroundColor(Color.parseColor("#FEE956")).append(" 天，红包累计 ")
                .setForegroundColor(Color.parseColor("#ffffff")).append(TextUtils.get1Digits(resp.dnTotal))
                .setForegroundColor(Color.parseColor("#FEE956")).append(" 元")
                .create());
        mCommonAdapter.setItems(resp.dnList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    /**
     * Horizontal row of the nine faces. A tap stores the code in face before sending the change
     * request, so updateData applies the last tapped code.
     */
    class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_sigin_face, null);
            return new FaceHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            FaceHolder faceHolder = (FaceHolder) holder;
            final FaceBean faceBean = faces.get(i);
            faceHolder.face.setImageResource(faceBean.resId);
            faceHolder.name.setText(faceBean.name);
            faceHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    face = faceBean.id;
                    reqChFace(faceBean.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return faces.size();
        }

        class FaceHolder extends RecyclerView.ViewHolder {

            View mView;
            ImageView face;
            TextView name;

            public FaceHolder(View itemView) {
                super(itemView);
                mView = itemView;
                face = (ImageView) itemView.findViewById(R.id.iv);
                name = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * Posts the chosen face with the user's id and token to the chface endpoint. On an ok reply,
     * isChange is set before updateData so today's cell rebinds as a face icon instead of the
     * today marker, and the reply's dnFeeling is copied to the user bean. Otherwise the server's
     * errMsg is shown as a toast.
     */
    private void reqChFace(final int face) {
        ReqChangeFace req = new ReqChangeFace();
        // AppConfig.userBean must already be set, because its id and token are read here.
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnFace = face;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "chface", new TransToJson(req),
                new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            isChange = true;
                            RespSigin respSigin = trans.toJavaObj(RespSigin.class);
                            updateData();
                            AppConfig.userBean.dnFeeling = respSigin.dnFeeling;
                        } else {
                            makeShortToast(trans.errMsg);
                        }
                    }
                });
    }

    /**
     * Removes the entry at currentDay, sets its dnFace, reinserts it at the same index and hands
     * the list back to the grid. Example: with currentDay 4 and face 106, entry 4 keeps its date
     * and day number but now has face 106 and binds with the red background.
     */
    private void updateData() {
        LoginDay currnet = mRespSignin.dnList.remove(currentDay);
        currnet.dnFace = face;
        mRespSignin.dnList.add(currentDay, currnet);
        mCommonAdapter.setItems(mRespSignin.dnList);
    }
}
