package cn.altenia.giftmodule.periscope;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Iterator;

import cn.altenia.giftmodule.interfacei.GiftModelI;
import cn.altenia.giftmodule.interfacei.UserInfoI;

/**
 * Column of gift banners for a live room. Each gift slides in from the left as a banner (sender's
 * avatar and name, the gift's title and picture, and "xN"), stays a few seconds and fades out.
 * The same sender sending the same gift again while its banner is up raises N instead of adding a
 * banner. At most maxShowCount banners show at once; further gifts wait their turn.
 */
public class GiftAnimLayout extends LinearLayout {

    private static final long SHOW_TIME = 3000;
    private static final long ANIM_TIME = 300;

    private int mMaxShowCount = 2;
    private final ArrayDeque<Pending> mPending = new ArrayDeque<>();

    private static class Pending {
        Context context;
        UserInfoI user;
        GiftModelI gift;
        int count = 1;
    }

    /** A banner on screen. */
    private class Banner extends LinearLayout {
        final String key;
        int count;
        final TextView countView;
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                animate().alpha(0f).setDuration(ANIM_TIME).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        GiftAnimLayout.this.removeView(Banner.this);
                        showNext();
                    }
                }).start();
            }
        };

        Banner(Pending p) {
            super(p.context);
            key = keyOf(p.user, p.gift);
            count = p.count;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#66000000"));
            bg.setCornerRadius(dp(22));
            setBackground(bg);
            setPadding(dp(2), dp(2), dp(10), dp(2));

            ImageView avatar = new ImageView(p.context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(avatar, new LayoutParams(dp(40), dp(40)));
            p.user.displayAvatar(avatar, p.context);

            LinearLayout texts = new LinearLayout(p.context);
            texts.setOrientation(VERTICAL);
            TextView name = new TextView(p.context);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setSingleLine(true);
            name.setText(p.user.getName());
            TextView title = new TextView(p.context);
            title.setTextColor(Color.parseColor("#ffd200"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine(true);
            title.setText("送出" + (p.gift.getTitle() == null ? "" : p.gift.getTitle()));
            texts.addView(name);
            texts.addView(title);
            LayoutParams textLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLp.leftMargin = dp(6);
            addView(texts, textLp);

            ImageView giftImage = new ImageView(p.context);
            giftImage.setImageResource(p.gift.getGiftImage());
            LayoutParams giftLp = new LayoutParams(dp(40), dp(40));
            giftLp.leftMargin = dp(6);
            addView(giftImage, giftLp);

            countView = new TextView(p.context);
            countView.setTextColor(Color.parseColor("#ffd200"));
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            countView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
            LayoutParams countLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countLp.leftMargin = dp(6);
            addView(countView, countLp);
            updateCount();
        }

        void updateCount() {
            countView.setText("x" + count);
            countView.setScaleX(1.6f);
            countView.setScaleY(1.6f);
            countView.animate().scaleX(1f).scaleY(1f).setDuration(ANIM_TIME).start();
        }

        void show() {
            setTranslationX(-getResources().getDisplayMetrics().widthPixels);
            animate().translationX(0).setDuration(ANIM_TIME).start();
            postDelayed(hide, SHOW_TIME);
        }

        void again(int more) {
            count += more;
            updateCount();
            removeCallbacks(hide);
            animate().cancel();
            setAlpha(1f);
            setTranslationX(0);
            postDelayed(hide, SHOW_TIME);
        }
    }

    public GiftAnimLayout(Context context) {
        this(context, null);
    }

    public GiftAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static String keyOf(UserInfoI user, GiftModelI gift) {
        return user.getUserId() + "#" + gift.getId() + "#" + gift.getTitle();
    }

    /** How many banners may be on screen at once. */
    public void setMaxShowCount(int count) {
        mMaxShowCount = Math.max(1, count);
    }

    public void showNewGift(Context context, UserInfoI user, GiftModelI gift) {
        String key = keyOf(user, gift);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Banner && ((Banner) child).key.equals(key)) {
                ((Banner) child).again(1);
                return;
            }
        }
        for (Pending p : mPending) {
            if (keyOf(p.user, p.gift).equals(key)) {
                p.count++;
                return;
            }
        }
        Pending p = new Pending();
        p.context = context;
        p.user = user;
        p.gift = gift;
        mPending.add(p);
        showNext();
    }

    private void showNext() {
        Iterator<Pending> it = mPending.iterator();
        while (getChildCount() < mMaxShowCount && it.hasNext()) {
            Pending p = it.next();
            it.remove();
            Banner banner = new Banner(p);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(6);
            addView(banner, lp);
            banner.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Banner) {
                child.removeCallbacks(((Banner) child).hide);
                child.animate().cancel();
            }
        }
        mPending.clear();
        removeAllViews();
    }
}
