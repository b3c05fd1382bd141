/*
 * Shows the reward screen for the user held in MyApplication.chatToUser. onCreate reads the order
 * id from the launching intent, builds an AwardModel, binds the views, then lets the model fill in
 * the avatar, mood ring, level and nickname. The view fields are protected so the model in the
 * same package can read the amount and message and write the amount preview directly. Clicks,
 * amount typing and payment results all go to that model.
 */
package com.quanomex.Quanomex.award;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.weight.MoodRing;

public class AwardActivity extends BaseActivity {

    private ImageView awardBack;
    private TextView pay;
    protected TextView awardMoneyCheck;
    protected EditText awardMoney;
    protected EditText awardMessage;
    protected ImageView awardAvatar;
    protected TextView awardNickname;
    protected long orderId;
    private LinearLayout awardLayout;
    protected ImageView awardAvatarBg;
    protected MoodRing awardMood;
    protected ImageView awardUserLevel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award);
        // Defaults to 0 when the intent carries no orderId; AwardModel copies it into the request
        // as dnOrderId.
        orderId = getIntent().getLongExtra("orderId",0);
        model = new AwardModel(this);
        // initView must follow model creation because it registers the model as listener, and
        // uiCreated must follow initView because it writes into the views found there.
        initView();
        model.uiCreated();
    }

    @Override
    protected void initView() {
        awardLayout = (LinearLayout) findViewById(R.id.award_layout);
        awardMoneyCheck = (TextView) findViewById(R.id.award_money_check);
        awardMessage = (EditText) findViewById(R.id.award_message);//留言
        awardMoney = (EditText) findViewById(R.id.award_money);//金额
        awardNickname = (TextView) findViewById(R.id.award_nickname);
        awardMood = (MoodRing) findViewById(R.id.common_mood_ring);
        awardAvatar = (ImageView) findViewById(R.id.common_avatar);
        awardAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        awardUserLevel = (ImageView) findViewById(R.id.common_level);
        awardBack = (ImageView) findViewById(R.id.activity_back);
        pay = (TextView) findViewById(R.id.pay);
        pay.setOnClickListener(model);
        awardBack.setOnClickListener(model);
        awardMoney.addTextChangedListener((AwardModel)model); //监听键盘输入
    }

    /**
     * The payment screen the model starts returns its result here, and the result is passed
     * straight on to AwardModel.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((AwardModel)this.model).onActivityResult(requestCode,resultCode,data);
    }
}
