/*
 * Screen for forwarding a study blog post: it shows the original post's publisher, its text and
 * either a video frame or its first image, lets the user type up to num characters of comment, and
 * sends the forward to the server. onCreate needs a StudyBlogBean in the "blogBean" extra and only
 * then runs initView before initData, because initData writes into the views that initView looks
 * up. The publish button leads to forwardBlog, which builds a ReqForwardBlog from the post's
 * forward chain and the typed text, and closes the screen once the server answers ok.
 */
package com.quanomex.Quanomex.studyhall;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqForwardBlog;
import com.quanomex.Quanomex.bean.StudyBlogBean;
import com.quanomex.Quanomex.bean.StudyBlogForwardKey;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.fragment.MainStudyFragment;
import com.quanomex.Quanomex.utils.SensitivewordFilter;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.ImageUtils;
import com.gardeno.tool.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ForwardBlogActivity extends BaseActivity {

    private EditText mBlogFeel;
    private TextView mBlogPublisher;
    private TextView mBlogContent;
    private ImageView mBlogImage;
    /**
     * The post being forwarded, read from the intent; initData, the publish button and forwardBlog
     * all read it, so it must be non-null before initView runs.
     */
    private StudyBlogBean mBlogBean;
    private TextView btnPublish , fontsize_txt;
    private MyVideoThumbLoader myVideoThumbLoader = new MyVideoThumbLoader();

    //视频播放标志
    private ImageView palyer;
    private int num = 100;//能输入多少字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_blog);

        // Without the extra there is nothing to show or forward, so the screen closes at once and
        // never sets up its views.
        mBlogBean = (StudyBlogBean) getIntent().getSerializableExtra("blogBean");
        if(mBlogBean == null){
            makeShortToast("获取信息失败，请刷新后再试");
            finish();
        }else{
            initView();
            initData();
        }
    }

    private void initData() {
        // The video address plus a query naming a jpg frame at offset 1 with width and height 200.
        // It is built even when there is no video, but only used in the branch below.
        String url = mBlogBean.dnVideoUrl+"?vframe/jpg/offset/1/w/"+ 200+"/h/"+200;
        if (TextUtils.isNotEmpty(mBlogBean.dnVideoUrl)) {
            mBlogImage.setVisibility(View.VISIBLE);
            // The file name passed along is the current time in milliseconds plus ".gif", so it
            // differs on every call.
            ImageUtils.displayImage(url ,MyApplication.BASE_CACHE_DIR ,System.currentTimeMillis()+".gif",mBlogImage);
            palyer.setVisibility(View.VISIBLE);
        } else {
            // With no video, fall back to the post's first image, and hide the whole image area
            // and the play icon when there is none.
            String url1 = mBlogBean.getFirstImage();
            if (TextUtils.isNotEmpty(url1)) {
                mBlogImage.setVisibility(View.VISIBLE);
                palyer.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(url1, mBlogImage);
            } else {
                mBlogImage.setVisibility(View.GONE);
                palyer.setVisibility(View.GONE);
            }

        }
        mBlogPublisher.setText("@" + mBlogBean.getDnSrcUserInfo().getStudyDisplayName());
        mBlogContent.setText(mBlogBean.dnContent);
    }

    @Override
    protected void initView() {
        btnPublish = (TextView) findViewById(R.id.activity_save);
        mBlogFeel = (EditText) findViewById(R.id.forward_feel);
        fontsize_txt = (TextView)findViewById(R.id.fontsize_txt);
        mBlogImage = (ImageView) findViewById(R.id.blog_image);
        mBlogPublisher = (TextView) findViewById(R.id.blog_publisher);
        mBlogContent = (TextView) findViewById(R.id.blog_content);
        palyer= (ImageView) findViewById(R.id.palyer);

        // Keeps the comment within num characters and updates the counter after each edit.
        mBlogFeel.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart ;
            private int selectionEnd ;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int
                    i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counter of current length against the limit, e.g. "37/100字".
                fontsize_txt.setText(s.length()+"/"+num+"字");
                selectionStart = mBlogFeel.getSelectionStart();
                selectionEnd = mBlogFeel.getSelectionEnd();
                // temp holds the text seen in onTextChanged, which runs before afterTextChanged
                // for the same edit. Over the limit, the range from one character before the
                // cursor to the selection end is deleted: typing a 101st character at the end
                // gives start = end = 101 and removes index 100, leaving 100.
                if (temp.length() > num) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mBlogFeel.setText(s);
                    mBlogFeel.setSelection(tempSelection);
                }
            }
        });


        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and greyed until the server answers, so repeated taps don't send the
                // forward twice; only a non-ok reply turns it back on.
                btnPublish.setEnabled(false);
                btnPublish.setTextColor(Color.parseColor("#bdbdbd"));
                forwardBlog(mBlogBean.dnBlogId);
            }
        });


        // Back closes the screen without sending anything.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 转发信息
     * @param blogId 博客id
     */
    private void forwardBlog(long blogId) {
        // The forward chain is a JSON array of (user id, name) entries held in dnForwardKey; an
        // empty value starts a new chain.
        List<StudyBlogForwardKey> listKey;
        if (TextUtils.isEmpty(mBlogBean.dnForwardKey)) {
            listKey = new ArrayList<>();
        } else {
            listKey = JSON.parseArray(mBlogBean.dnForwardKey, StudyBlogForwardKey.class);
        }
        // The current user goes in at index 0, so the newest forwarder heads the chain and the one
        // forwarded from sits at index 1.
        listKey.add(0, new StudyBlogForwardKey(AppConfig.userBean.dnUserId, AppConfig.userBean.getStudyDisplayName()));
        ReqForwardBlog req = new ReqForwardBlog();
        req.dnBlogId = blogId;
        req.dnForwardKey = JSON.toJSONString(listKey);
        // Forwarding a forward: the typed text is chained with the previous forwarder's name and
        // feeling. Typing "nice" on a post whose index-1 name is "B" and whose feeling is "wow"
        // gives "nice//B:wow".
        if (listKey.size() > 1) {
            StudyBlogForwardKey forwardKey = listKey.get(1);
            String forwardstring = TextUtils.StringValueOf(mBlogFeel.getText()) + "//" + forwardKey.name + ":" + mBlogBean.getDnForwardFeeling();
            try {
                // Sensitive words are replaced with "*" before sending; if the filter throws, the
                // feeling stays unset and the request still goes out.
                String filterStr = SensitivewordFilter.getInstance().replaceSensitiveWord(forwardstring, 1, "*");
                req.setFeeling(filterStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String str = mBlogFeel.getText().toString();
            try {
                String filterStr = SensitivewordFilter.getInstance().replaceSensitiveWord(str, 1, "*");
                req.setFeeling(filterStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "blog/forward", new TransToJson(req), new StringCallback(TAG) {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    Toast.makeText(mContext, "转发成功", Toast.LENGTH_SHORT).show();
                    // Static flag shared with MainStudyFragment; it is set before finish so it is
                    // already true when that screen comes back to the front.
                    MainStudyFragment.refresh = true;
                    finish();
                } else {
                    // Shows the server's message and restores the colour and enabled state that
                    // onClick took away, so the user can try again.
                    Toast.makeText(mContext, trans.errMsg, Toast.LENGTH_SHORT).show();
                    btnPublish.setTextColor(ContextCompat.getColor(mContext, R.color.chromeColor));
                    btnPublish.setEnabled(true);
                }
            }
        });
    }
}
