/*
 * Edits the "other" part of a guide's verification data: rows of social positions, rows of books
 * with start and end months, a recommender name and an invitation code. On creation the rows and
 * text fields are filled from the copy held in MyApplication.guiderVerifyBean, and the user can
 * add or long-press-delete rows. Two lists of row views keep the rows in order; each change
 * rebuilds the layout from them. A year/month picker fills whichever book date field was tapped
 * last. On submit the rows are read back into a fresh bean and posted as JSON. Only a successful
 * reply stores that bean back in the application copy and ends the screen with a result.
 */
package com.quanomex.Quanomex.verify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqGuiderVerifyBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.verify.GuiderBookBean;
import com.quanomex.Quanomex.bean.verify.GuiderPositionBean;
import com.quanomex.Quanomex.bean.verify.VerifyGuiderOtherBean;
import com.quanomex.Quanomex.pickerview.view.CustomTimerPickerView;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

public class VerifyOtherActivity extends BaseActivity {
    private LinearLayout layoutSocial;
    private TextView socialAdd;
    /**
     * Row views in display order. updateSocialView rebuilds the layout from this list, and submit
     * reads the rows from it, so a row counts only while it is in this list.
     */
    private List<View> socialView;
    private LinearLayout layoutBook;
    private TextView bookAdd;
    private List<View> bookView;
    private EditText commandName;
    private EditText invitationCode;
    private Button submitBtn;
    private CustomTimerPickerView pvTimerOptions;
    /**
     * The book date field that the picker result goes into. It is set by the start or end field's
     * click handler just before the picker is shown.
     */
    private TextView targetTextView;
    /**
     * Built fresh on each submit and only copied to the application copy after the server accepts
     * it, so a failed submit leaves the stored data alone.
     */
    private VerifyGuiderOtherBean otherBean;
    /**
     * Application copy used only to prefill the form. addCacheBookView may give it an empty book
     * list, but this screen never replaces it.
     */
    private VerifyGuiderOtherBean cacheOtherBean;
    private ArrayList<Integer> year = new ArrayList<>(); // 储存选择器年份
    private ArrayList<Integer> mon = new ArrayList<>(); // 储存选择器月份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_other);

        otherBean = new VerifyGuiderOtherBean();
        // This must run before initView, because initView reads the cached values to fill the text
        // fields and rows.
        cacheOtherBean = MyApplication.guiderVerifyBean.getOtherBean();
        socialView = new ArrayList<>();
        bookView = new ArrayList<>();

        initView();
        initCustomTimerPickerView();
    }

    @Override
    protected void initView() {
        layoutSocial = findViewById(R.id.verify_social_layout);
        socialAdd = findViewById(R.id.verify_social_add);
        layoutBook = findViewById(R.id.verify_book_layout);
        bookAdd = findViewById(R.id.verify_book_add);
        commandName = findViewById(R.id.verify_other_commend_name);
        invitationCode = findViewById(R.id.verify_other_invitation_code);
        submitBtn = findViewById(R.id.submit_btn);

        socialAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSocialView();
            }
        });
        bookAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookView();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // 设置缓存内容
        commandName.setText(cacheOtherBean.dnCommendName);
        invitationCode.setText(cacheOtherBean.dnInvitationCode);

        // 返回按钮
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 10 is set on both back paths and is neither RESULT_OK nor
                // RESULT_CANCELED, so the caller can tell a back-out from a finished submit.
                setResult(10);
                finish();
            }
        });

        addCacheSocialView();
        addCacheBookView();
    }


    /**
     * Builds one row per cached position, or one row when there are none. Only positions that pass
     * check() keep their row.
     */
    private void addCacheSocialView() {
        int count = 1;
        if (cacheOtherBean.dnPositions != null && cacheOtherBean.dnPositions.size() > 0) {
            count = cacheOtherBean.dnPositions.size();
        }

        // This is kept outside the loop so the last inflated row can serve as the blank fallback.
        // When every cached entry fails check() its text was never set, so the row is empty.
        View newSocialView = null;
        for (int i = 0; i < count; i++) {
            newSocialView = LayoutInflater.from(mContext).inflate(R.layout.verify_social_identity_layout_more, layoutSocial, false);
            if (cacheOtherBean.dnPositions != null && i < cacheOtherBean.dnPositions.size()) {
                GuiderPositionBean bean = cacheOtherBean.dnPositions.get(i);
                if (bean.check()) {
                    socialView.add(newSocialView);
                    ((EditText) newSocialView.findViewById(R.id.verify_social_name)).setText(bean.name.trim());
                    ((EditText) newSocialView.findViewById(R.id.verify_social_identity)).setText(bean.position.trim());
                }
            }
        }

        // The screen always shows at least one row. For example, with a null list the count is 1,
        // the loop inflates one unfilled row, and that row is added here.
        if (socialView.size() == 0) {
            socialView.add(newSocialView);
        }
        updateSocialView();
    }

    /**
     * A new row is added only when the last row has both a name and a position. If not, a toast
     * asks the user to fill in the previous item first.
     */
    private void addSocialView() {
        boolean comp = true;
        if (socialView.size() > 0) {
            View view = socialView.get(socialView.size() - 1);
            String name = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_social_name)).getText());
            String position = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_social_identity)).getText());
            comp = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(position);
        }
        if (comp) {
            View newSocialView = LayoutInflater.from(this).inflate(R.layout.verify_social_identity_layout_more, layoutSocial, false);
            socialView.add(newSocialView);
            updateSocialView();
        } else {
            makeShortToast("请填写上一项内容再添加");
        }
    }

    /**
     * All views are removed and re-added so the layout order matches socialView after any add or
     * delete. Listeners are reattached on each pass.
     */
    private void updateSocialView() {
        layoutSocial.removeAllViews();
        for (int i = 0; i < socialView.size(); i++) {
            final View newSocialView = socialView.get(i);
            layoutSocial.addView(newSocialView);
            // Deletion is offered only while more than one row exists, so the list never becomes
            // empty. Returning false does not consume the long click.
            newSocialView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (socialView.size() > 1) {
                        dialog(v, 1);
                    }
                    return false;
                }
            });

            // The delete hint is hidden only when this is the single remaining row. Tapping the
            // hint just shows a toast telling the user to long-press to delete.
            if (i == 0 && socialView.size() == 1) {
                newSocialView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            } else {
                newSocialView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }

            newSocialView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });
        }
    }

    /**
     * Works the same way as addCacheSocialView, but for books. A row is kept when the cached book
     * passes check(), and its dates are filled from the bean's getters.
     */
    private void addCacheBookView() {
        int count = 1;
        // An empty list is put on the cached bean so the size and get calls below can run without
        // null checks.
        if (cacheOtherBean.dnBooks == null) {
            cacheOtherBean.dnBooks = new ArrayList<>();
        }
        if (cacheOtherBean.dnBooks.size() > 0) {
            count = cacheOtherBean.dnBooks.size();
        }

        View newBookView = null;
        for (int i = 0; i < count; i++) {
            newBookView = LayoutInflater.from(this).inflate(R.layout.verify_book_layout_more, layoutBook, false);
            if (i < cacheOtherBean.dnBooks.size()) {
                GuiderBookBean bean = cacheOtherBean.dnBooks.get(i);
                if (bean.check()) {
                    bookView.add(newBookView);
                    ((TextView) newBookView.findViewById(R.id.verify_book_start_date)).setText(bean.getStartDate());
                    ((TextView) newBookView.findViewById(R.id.verify_book_end_date)).setText(bean.getEndDate());
                    ((EditText) newBookView.findViewById(R.id.verify_book_name)).setText(bean.name);
                }
            }
        }

        // If no cached book passed check(), the last inflated, unfilled row becomes the single
        // blank row.
        if (bookView.size() == 0) {
            bookView.add(newBookView);
        }
        updateBookView();
    }

    /**
     * A row can be added only when the last book row has a name, a start date and an end date.
     */
    private void addBookView() {
        boolean comp = true;
        if (bookView.size() > 0) {
            View view = bookView.get(bookView.size() - 1);
            String startDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_book_start_date)).getText());
            String endDate = TextUtils.StringValueOf(((TextView) view.findViewById(R.id.verify_book_end_date)).getText());
            String name = TextUtils.StringValueOf(((EditText) view.findViewById(R.id.verify_book_name)).getText());

            comp = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate);
        }
        if (comp) {
            View newBookView = LayoutInflater.from(this).inflate(R.layout.verify_book_layout_more, layoutBook, false);
            bookView.add(newBookView);
            updateBookView();
        } else {
            makeShortToast("请填写上一项内容再添加");
        }
    }

    /**
     * Rebuilds the book layout from bookView with the same delete rules as the social rows. It
     * also wires the two date fields of each row to the shared picker.
     */
    private void updateBookView() {
        layoutBook.removeAllViews();
        for (int i = 0; i < bookView.size(); i++) {
            final View newBookView = bookView.get(i);
            layoutBook.addView(newBookView);
            newBookView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (bookView.size() > 1) {
                        dialog(v, 2);
                    }
                    return false;
                }
            });

            if (i == 0 && bookView.size() == 1) {
                newBookView.findViewById(R.id.more_del_tip).setVisibility(View.GONE);
            } else {
                newBookView.findViewById(R.id.more_del_tip).setVisibility(View.VISIBLE);
            }

            newBookView.findViewById(R.id.more_del_tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeShortToast("长按删除此项");
                }
            });

            TextView tvStart = newBookView.findViewById(R.id.verify_book_start_date);
            TextView tvEnd = newBookView.findViewById(R.id.verify_book_end_date);
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembering the tapped field lets one picker serve every row. Hiding the
                    // keyboard and moving focus to the decor view stops an open name field from
                    // covering the picker.
                    targetTextView = (TextView) v;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    getWindow().getDecorView().requestFocus();

                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    // The present label set by onHithertoClick, or an empty field, opens the
                    // picker at the current month. Text that fails to parse leaves the picker
                    // where it was.
                    if (date.equals("至今") || TextUtils.isEmpty(date)) {
                        setPickerSelect(System.currentTimeMillis());
                    } else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The start field passes false to show; the end field's handler below is the
                    // same except that it passes true.
                    pvTimerOptions.show(false);
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    targetTextView = (TextView) v;
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    getWindow().getDecorView().requestFocus();

                    String date = TextUtils.StringValueOf(targetTextView.getText());
                    if (date.equals("至今") || TextUtils.isEmpty(date)) {
                        setPickerSelect(System.currentTimeMillis());
                    } else {
                        try {
                            setPickerSelect(GuiderBookBean.dateFormat.parse(date).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    pvTimerOptions.show(true);
                }
            });

        }
    }



    /**
     * Sets up the year/month picker. A chosen month is written into targetTextView unless it lies
     * after the current time. The present button writes the present label instead.
     */
    private void initCustomTimerPickerView() {
        pvTimerOptions = new CustomTimerPickerView<>(this);

        pvTimerOptions.setOnoptionsSelectListener(new CustomTimerPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // The chosen indexes are mapped back to real values. For example, index pair (45,
                // 2) gives 2015 and 3, which yields "2015年3月".
                String date = String.valueOf(year.get(options1)) + "年" + String.valueOf(mon.get(options2)) + "月";
                long dateLong = 0;
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                try {
                    dateLong = format.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The first day of the chosen month is compared with now, so the current month is
                // still allowed. If parsing fails, dateLong stays 0 and the text is set.
                if (dateLong > System.currentTimeMillis()) {
                    makeShortToast("所选时间不能大于当前时间！");
                } else {
                    targetTextView.setText(String.valueOf(year.get(options1)) + "年" + String.valueOf(mon.get(options2)) + "月");
                }
            }

            @Override
            public void onHithertoClick() {
                targetTextView.setText("至今");
            }
        });

        int i;
        // 选择器的年
        for (i = 1970; i <= Calendar.getInstance().get(Calendar.YEAR); i++) {
            year.add(i);
        }
        // 选择器的月
        for (i = 1; i < 13; i++) {
            mon.add(i);
        }

        // 当前时间
        ArrayList<List<Integer>> secP = new ArrayList<>();
        // Every year before the current one uses the full list of 12 months. Entry i − 1970 in
        // secP lines up with entry i − 1970 in year.
        Calendar _calendar = Calendar.getInstance();
        int currentYear = _calendar.get(Calendar.YEAR);
        int currentMonth = _calendar.get(Calendar.MONTH);

        // 设置月联动
        for (i = 1970; i < currentYear; i++) {
            secP.add(i - 1970, mon);
        }
        List<Integer> _mon = new ArrayList<>();
        // Calendar.MONTH is zero-based, so the loop runs up to the current month number. In April
        // MONTH is 3, which gives months 1 to 4 for this year.
        for (i = 1; i < currentMonth + 2; i++) {
            _mon.add(i);
        }
        secP.add(currentYear - 1970, _mon);

        // Years run from 1970 to the current year, and the month column depends on the chosen year
        // through secP. No third column is set.
        pvTimerOptions.setPicker(year, secP, null, false);
        pvTimerOptions.setTitle("年份", "月份");
        pvTimerOptions.setCyclic(false, false, false);
        pvTimerOptions.setSelectOptions(0, 0, 0);
    }

    /**
     * Reads every row back into otherBean and posts it to the "subrealinfo" endpoint. Rows that
     * fail check() are dropped without a message.
     */
    private void submit() {
        otherBean.dnPositions.clear();
        for (View newSocialView : socialView) {
            GuiderPositionBean bean = new GuiderPositionBean();
            bean.name = TextUtils.StringValueOf(((EditText) newSocialView.findViewById(R.id.verify_social_name)).getText());
            bean.position = TextUtils.StringValueOf(((EditText) newSocialView.findViewById(R.id.verify_social_identity)).getText()).trim();

            // Only the position text is trimmed here; the name is stored as typed.
            if (bean.check()) {
                otherBean.dnPositions.add(bean);
            }
        }
        otherBean.dnBooks.clear();
        for (View newBookView : bookView) {
            GuiderBookBean bean = new GuiderBookBean();
            bean.setStartDate(TextUtils.StringValueOf(((TextView) newBookView.findViewById(R.id.verify_book_start_date)).getText()));
            bean.setEndDate(TextUtils.StringValueOf(((TextView) newBookView.findViewById(R.id.verify_book_end_date)).getText()));
            bean.name = TextUtils.StringValueOf(((EditText) newBookView.findViewById(R.id.verify_book_name)).getText());

            // One book whose end is before its start stops the whole submit with a toast. The
            // lists may then be partly filled, but the next submit clears them again.
            if (bean.dateError()) {
                makeShortToast("结束时间需大于起始时间");
                return;
            }

            if (bean.check()) {
                otherBean.dnBooks.add(bean);
            }
        }

        otherBean.dnCommendName = TextUtils.StringValueOf(commandName.getText());
        otherBean.dnInvitationCode = TextUtils.StringValueOf(invitationCode.getText());

        ReqGuiderVerifyBean reqBean = new ReqGuiderVerifyBean(otherBean);
        UserBean userBean = AppConfig.userBean;
        // Without a logged-in user nothing is sent. The user id and token from AppConfig.userBean
        // go into the request body.
        if (userBean == null) {
            makeShortToast("未获取到登录信息");
        } else {
            reqBean.dnUserId = userBean.dnUserId;
            reqBean.dnToken = userBean.dnToken;
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subrealinfo", new TransToJson(reqBean),
                    new SubmitStringCallback());

        }
    }

    @Override
    public void onBackPressed() {
        setResult(10);
        super.onBackPressed();
    }

    /**
     * Handles the submit reply. A reply that is not OK shows a failure toast and keeps the screen
     * open with nothing stored.
     */
    private class SubmitStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (!trans.isOk()) {
                makeShortToast("提交失败");
                return;
            }
            // Storing the bean makes the next opening of this screen prefill from what was just
            // submitted.
            MyApplication.guiderVerifyBean.setOtherBean(otherBean);
            // The result tells the caller whether the submitted data passes otherBean.check().
            // RESULT_OK or RESULT_CANCELED is returned even though the server already accepted the
            // data.
            setResult(otherBean.check() ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }


    /**
     * Asks the user to confirm a delete. A value of 1 for from means a social row and 2 means a
     * book row; any other value does nothing on confirm.
     */
    private void dialog(View view, int from) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要删除吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (from) {
                    case 1:
                        // The view is removed from the list by identity and the layout is rebuilt,
                        // so the delete hints and listeners are set again for the remaining rows.
                        socialView.remove(view);
                        updateSocialView();
                        break;
                    case 2:
                        bookView.remove(view);
                        updateBookView();
                        break;
                }

            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }

    /**
     * 设置选择器到指定的位置
     *
     * @param value 毫秒时间，为 0 时取当前时间
     */
    private void setPickerSelect(long value) {
        // The current time is read here as well so that callers can pass 0.
        value = (value == 0) ? System.currentTimeMillis() : value;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        int selectYear = calendar.get(Calendar.YEAR);
        int selectMonth = calendar.get(Calendar.MONTH) + 1;
        // Indexes are offsets from the first entries of year and mon, 1970 and 1. For example,
        // March 2015 selects (45, 2).
        pvTimerOptions.setSelectOptions(selectYear - year.get(0), selectMonth - mon.get(0));
    }

}
