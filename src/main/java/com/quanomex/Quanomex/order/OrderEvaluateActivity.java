/*
 * Lets the user rate a finished order. It loads the order passed in the intent and fetches the
 * doctor's profile to show the avatar and name. It collects an overall choice from a radio group,
 * three star ratings and up to 200 characters of text, then posts them to the rateorder service.
 * The star listeners write into mSs, mSa and mSe, which check() reads before commit() builds the
 * request. The activity closes on success and shows the server's message otherwise.
 */
package com.quanomex.Quanomex.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.utils.RatingBar;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import okhttp3.Response;

/**
 * 评价
 */
public class OrderEvaluateActivity extends BaseActivity {

    private OrderBean mTOrderBean;
    private ImageView mAvatar, mAvatarBg, mAvatarLevel;
    private MoodRing mMoodRing;
    private TextView mNickName;
    private RadioGroup mRadioGroup;
    private EditText mContent;

    /**
     * Each score is the truncated star count from its RatingBar listener. A value of 0 means not
     * yet rated and makes check() reject the form.
     */
    int mSs = 0, mSa = 0, mSe = 0;//speed,attitude,effect
    RatingBar mStarSpeed;
    private RatingBar mStarAttitude;
    private RatingBar mStarEffect;

    private TextView fontsize_txt;
    /**
     * Maximum length of the evaluation text, used both for the counter label and for trimming
     * input in afterTextChanged.
     */
    private int num = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluate);
        mTOrderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        // Without an order there is nothing to rate or load, so the screen closes before initView
        // runs.
        if (mTOrderBean == null) {
            makeShortToast("获取订单失败");
            finish();
        } else {
            initView();
            // The profile is fetched by the doctor id and read back from UserCache inside the
            // callback. The Handler is created here on the main thread, so initUser updates the
            // views on that thread.
            UserCache.getInstance().getUserByNetwork(mTOrderBean.dnDoctorId, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    initUser(UserCache.getInstance().getUser(mTOrderBean.dnDoctorId));
                }
            });
        }
    }

    /**
     * Fills the header views from the cached profile; the same flag, whether dnAgainstIdentity
     * equals 1, is passed to both the avatar and the name display.
     */
    private void initUser(UserBean user) {
        user.displayAvatar(mAvatar, mContext, mTOrderBean.dnAgainstIdentity==1);
        user.displayAvatarBg(mAvatarBg);
        user.displayLevel(mAvatarLevel);
        user.displayMoodRing(mMoodRing);
        user.displayUserName(mNickName, mTOrderBean.dnAgainstIdentity==1);
    }

    @Override
    protected void initView() {
        mAvatar = (ImageView) findViewById(R.id.common_avatar);
        mAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        mAvatarLevel = (ImageView) findViewById(R.id.common_level);
        mMoodRing = (MoodRing) findViewById(R.id.common_mood_ring);
        mNickName = (TextView) findViewById(R.id.evaluate_nickname);

        mRadioGroup = (RadioGroup) findViewById(R.id.evaluate_overall);
        mContent = (EditText) findViewById(R.id.evaluate_content);
        mStarSpeed = (RatingBar) findViewById(R.id.evaluate_speed);
        mStarAttitude = (RatingBar) findViewById(R.id.evaluate_attitude);
        mStarEffect = (RatingBar) findViewById(R.id.evaluate_effect);


        mStarSpeed.setClickable(true);
        // Each bar starts at zero stars, matching the initial zero scores.
        mStarSpeed.setStar(0);
        mStarSpeed.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The float rating is cast, so a value such as 3.5 is stored as 3.
                mSs = (int) ratingCount;
            }
        });
        mStarAttitude.setClickable(true);
        mStarAttitude.setStar(0);
        mStarAttitude.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                mSa = (int) ratingCount;
            }
        });
        mStarEffect.setClickable(true);
        mStarEffect.setStar(0);
        mStarEffect.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                mSe = (int) ratingCount;
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fontsize_txt = (TextView) findViewById(R.id.fontsize_txt);

        mContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Keeps the latest text so afterTextChanged can test its length.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against num, for example 57/200字.
                fontsize_txt.setText(s.length() + "/" + num + "字");
                selectionStart = mContent.getSelectionStart();
                selectionEnd = mContent.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed. Typing a 201st
                // character at the end gives start and end 201, so delete(200, 201) drops it and
                // 200 remain. The text is then set back and the cursor moved to the saved end
                // position.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mContent.setText(s);
                    mContent.setSelection(tempSelection);
                }
            }
        });
    }


    private void commit() {
        // check() returns true when something is missing, so the request is only sent when it
        // returns false.
        if (!check()) {
            ReqEvaluateOrder req = new ReqEvaluateOrder();
            req.dnOrderId = mTOrderBean.dnOrderId;
            // The overall score comes from the tag of the checked radio button, which must parse
            // as an integer; check() has already ensured that a button is selected.
            req.dnRateStar = Integer.parseInt(TextUtils.StringValueOf(findViewById(mRadioGroup.getCheckedRadioButtonId()).getTag()));
            req.dnOrderContent = TextUtils.StringValueOf(mContent.getText());
            req.dnRespSpeedStar = mSs;
            req.dnRespServiceStar = mSa;
            req.dnDoesWorkStar = mSe;

            // The request is serialized to JSON and posted; only a successful response closes the
            // screen.
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "rateorder", new TransToJson(req), new StringCallback() {
                @Override
                public void onSuccessL(String url, RespTrans trans, int code, Response okHttpResponse) {
                    if (trans.isOk()) {
                        makeShortToast("评价成功");
                        finish();
                    } else {
                        makeShortToast(trans.errMsg);
                    }
                }
            });

        }
    }

    /**
     * Validates in order and stops at the first gap: the overall choice, then speed, attitude and
     * effect, with one toast for the first missing item. getCheckedRadioButtonId() returns -1 when
     * nothing is selected, which the < 1 test catches.
     */
    private boolean check() {
        boolean error = true;
        if (mRadioGroup.getCheckedRadioButtonId() < 1) {
            makeShortToast("请选择服务评价");
            error = true;
        } else {
            mStarSpeed = (RatingBar) findViewById(R.id.evaluate_speed);
            mStarAttitude = (RatingBar) findViewById(R.id.evaluate_attitude);
            mStarEffect = (RatingBar) findViewById(R.id.evaluate_effect);
            if (mSs == 0) {
                makeShortToast("请选择响应速度");
                error = true;
            } else if (mSa == 0) {
                makeShortToast("请选择服务态度");
                error = true;
            } else if (mSe == 0) {
                makeShortToast("请选择咨询效果");
                error = true;
            } else {
                error = false;
            }
        }
        return error;
    }

    /**
     * Back simply closes the screen, with no confirmation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
