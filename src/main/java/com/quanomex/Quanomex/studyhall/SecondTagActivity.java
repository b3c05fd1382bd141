/*
 * Lets the user choose which tabs appear in their own list. It loads the user's enabled tabs and
 * the remaining ones from the server, shows each set in rows of three, and posts the chosen set
 * back. prepareData fills myList and allList, then setMyTag and setAllTag rebuild the two grids
 * from those lists. Tapping a tag in the lower grid moves it to the upper one, and tapping a
 * delete icon in the upper grid moves it back; each move redraws both grids. The commit button
 * calls addTags, which sends nothing until the first load has set loaded.
 */
package com.quanomex.Quanomex.studyhall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqAddCustomTabs;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.fragment.MainStudyFragment;
import com.google.gson.Gson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondTagActivity extends BaseActivity implements View.OnClickListener {
    TextView goback;
    TextView commit;
    LayoutInflater inflater;
    /**
     * mytag holds the rows drawn from myList and alltag the rows drawn from allList; each redraw
     * clears the container and inflates every row again.
     */
    LinearLayout mytag, alltag;
    /**
     * Tags currently chosen, in the order they are shown and later sent. The list starts as the
     * server's enabled tabs and grows by appends when a tag is picked.
     */
    List<SecondTagModel> myList = new ArrayList<SecondTagModel>();
    /**
     * Tags still on offer. Each pick or delete takes a tag out of one of myList and allList and
     * appends it to the other.
     */
    private List<SecondTagModel> allList = new ArrayList<SecondTagModel>();
    /**
     * Records picks made on this screen: a pick adds the tag and a delete removes it, so a tag
     * enabled at load time appears here only if it is deleted and then picked again.
     */
    private List<SecondTagModel> allselectList = new ArrayList<SecondTagModel>();
    /**
     * Row counter for the loop in setAllTag; the label click listeners never read it.
     */
    int i = 0;
    /**
     * Set only after a successful load, so that addTags never posts the empty list left by a
     * failed fetch.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_tag);
        initView();
    }

    /**
     * Views and the inflater must be ready before prepareData, because its response callback
     * redraws into mytag and alltag.
     */
    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        mytag = (LinearLayout) findViewById(R.id.mytag);
        alltag = (LinearLayout) findViewById(R.id.alltag);

        goback = (TextView) findViewById(R.id.goback);
        goback.setOnClickListener(this);

        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);

        prepareData();
    }

    /**
     * goback closes the screen without saving, while commit posts the contents of myList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.commit:
                addTags();
                break;
        }
    }


    /**
     * Rebuilds the lower grid from allList, three tags per inflated row. Each slot keeps its model
     * as the view tag, and its click listener reads that tag back.
     */
    private void setAllTag() {
        alltag.removeAllViews();

        final int count = allList.size();

        // For count 7, 7/3f is 2.33 and the ceiling gives 3 rows, and the last row fills only
        // lable1 with index 6. A count of 0 gives no rows and an empty grid.
        int step = (int) Math.ceil(count / 3f);

        for (i = 0; i < step; i++) {
            View view = inflater.inflate(R.layout.activity_verify_base_info_good_item, alltag, false);
            final TextView lable1 = (TextView) view.findViewById(R.id.lable1);

            final TextView lable2 = (TextView) view.findViewById(R.id.lable2);

            final TextView lable3 = (TextView) view.findViewById(R.id.lable3);


            // Removes the tapped model from allList and redraws, then appends it to the end of
            // myList and redraws the upper grid.
            lable1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        lable1.setTextColor(Color.parseColor("#bdbdbd"));
                        lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                        allList.remove((SecondTagModel) v.getTag());
                        setAllTag();

                        myList.add((SecondTagModel) v.getTag());
                        setMyTag();
                        allselectList.add((SecondTagModel)v.getTag());
                }
            });

            lable2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        lable2.setTextColor(Color.parseColor("#bdbdbd"));
                        lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                    allList.remove((SecondTagModel) v.getTag());
                    setAllTag();

                    myList.add((SecondTagModel) v.getTag());
                    setMyTag();
                    allselectList.add((SecondTagModel)v.getTag());

                }
            });


            lable3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        lable3.setTextColor(Color.parseColor("#bdbdbd"));
                        lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                    allList.remove((SecondTagModel) v.getTag());
                    setAllTag();

                    myList.add((SecondTagModel) v.getTag());
                    setMyTag();
                    allselectList.add((SecondTagModel)v.getTag());
                }
            });

            // Slot k of row i shows allList index i*3+k. Slots past the end keep their layout's
            // visibility and get no text or tag.
            if (i * 3 < count) {
                lable1.setText(allList.get(i * 3).getDnTabName());
                lable1.setTag(allList.get(i * 3));
                lable1.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 1 < count) {
                lable2.setText(allList.get(i * 3 + 1).getDnTabName());
                lable2.setTag(allList.get(i * 3 + 1));
                lable2.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 2 < count) {
                lable3.setText(allList.get(i * 3 + 2).getDnTabName());
                lable3.setTag(allList.get(i * 3 + 2));
                lable3.setVisibility(View.VISIBLE);
            }
            alltag.addView(view);
        }
    }

    /**
     * Uses the same three-per-row layout as setAllTag, but here the model is stored on each delete
     * icon rather than on the label, so only the icons respond to taps.
     */
    private void setMyTag() {
        mytag.removeAllViews();

        final int count = myList.size();
        int step = (int) Math.ceil(count / 3f);

        for (int i = 0; i < step; i++) {
            View view = inflater.inflate(R.layout.activity_verify_base_info_custom_item, mytag, false);


            RelativeLayout lable_relative1 = (RelativeLayout) view.findViewById(R.id.lable_relative1);

            RelativeLayout lable_relative2 = (RelativeLayout) view.findViewById(R.id.lable_relative2);

            RelativeLayout lable_relative3 = (RelativeLayout) view.findViewById(R.id.lable_relative3);


            TextView lable1 = (TextView) view.findViewById(R.id.lable1);


            TextView lable2 = (TextView) view.findViewById(R.id.lable2);


            TextView lable3 = (TextView) view.findViewById(R.id.lable3);


            ImageView delete1 = (ImageView) view.findViewById(R.id.delete1);


            final ImageView delete2 = (ImageView) view.findViewById(R.id.delete2);


            ImageView delete3 = (ImageView) view.findViewById(R.id.delete3);



            // Appends the model to the end of allList, then removes it from myList and
            // allselectList. These removes match by equals, which SecondTagModel does not
            // override, so only the same instance is removed.
            delete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allList.add((SecondTagModel) v.getTag());
                    setAllTag();
                    //删除
                    myList.remove(v.getTag());
                    setMyTag();

                    allselectList.remove(v.getTag());
                }
            });

            delete2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allList.add((SecondTagModel) v.getTag());
                    setAllTag();

                    //删除
                    myList.remove(v.getTag());
                    setMyTag();
                    allselectList.remove(v.getTag());
                }
            });


            delete3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allList.add((SecondTagModel) v.getTag());
                    setAllTag();

                    //删除
                    myList.remove(v.getTag());
                    setMyTag();
                    allselectList.remove(v.getTag());
                }
            });


            // Background, text, delete tag and both visibilities are set only for filled slots.
            // For count 4, the second row shows only its first slot, with index 3.
            if (i * 3 < count) {
                lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                lable1.setText(myList.get(i * 3).getDnTabName());
                delete1.setTag(myList.get(i * 3));
                delete1.setVisibility(View.VISIBLE);
                lable_relative1.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 1 < count) {
                lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                lable2.setText(myList.get(i * 3 + 1).getDnTabName());
                delete2.setTag(myList.get(i * 3 + 1));
                delete2.setVisibility(View.VISIBLE);
                lable_relative2.setVisibility(View.VISIBLE);
            }
            if (i * 3 + 2 < count) {
                lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                lable3.setText(myList.get(i * 3 + 2).getDnTabName());
                delete3.setTag(myList.get(i * 3 + 2));
                delete3.setVisibility(View.VISIBLE);
                lable_relative3.setVisibility(View.VISIBLE);
            }



            mytag.addView(view);
        }

    }


    /**
     * Posts the user's token and id to the fitareas endpoint and fills both lists from the dnData
     * object of the reply.
     */
    private void prepareData() {
        final ReqBase req = new ReqBase();

        req.dnToken = AppConfig.userBean.dnToken;

        req.dnUserId = AppConfig.userBean.dnUserId;

        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "fitareas", new TransToJson(req), new StringCallback() {

            @Override
            public void onSuccessL(String t, RespTrans respTrans, int requestCode, Response response) {

                try {
                    JSONObject jsonObject = new JSONObject(t);

                    // dnData is turned back into a string so that Gson can map the whole object
                    // into SecondTagModelResult in one call.
                    if (respTrans.isOk()) {
                        JSONObject dndata = jsonObject.getJSONObject("dnData");
                        if (dndata != null) {
                            SecondTagModelResult secondTagModelResult = new Gson().fromJson(dndata.toString(), SecondTagModelResult.class);

                            // Either list may be null in the parsed result; a null list is skipped
                            // rather than appended.
                            if (secondTagModelResult.getDnEnabledTabs() != null)
                                myList.addAll(secondTagModelResult.getDnEnabledTabs());
                            if (secondTagModelResult.getDnLeftTabs() != null)
                                allList.addAll(secondTagModelResult.getDnLeftTabs());
                            // Both grids are drawn only after both lists are filled, and loaded is
                            // set last.
                            setMyTag();
                            setAllTag();
                            loaded = true;
                        }
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON or has no dnData key makes org.json throw; the
                    // error is only logged and loaded stays false.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                // A failed request shows a connection-failure toast, and loaded stays false.
                super.onErrorL(requestCode, response);
                Toast.makeText(SecondTagActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Sends the dnAreaId of each myList entry, in display order, as dnTabIds. For example, a
     * myList of A with area 3 and B with area 5 gives the list 3, 5.
     */
    private void addTags() {
        if (!loaded) {
            Toast.makeText(SecondTagActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            return;
        }

        List<Integer>dnTabIds = new ArrayList<Integer>();
        for (int i=0;i<myList.size();i++){
            dnTabIds.add(myList.get(i).getDnAreaId());
        }

        final ReqAddCustomTabs req = new ReqAddCustomTabs();

        req.dnToken = AppConfig.userBean.dnToken;

        req.dnUserId = AppConfig.userBean.dnUserId;

        req.dnTabIds = dnTabIds;


        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "addcustomtabs", new TransToJson(req), new StringCallback() {

            @Override
            public void onSuccessL(String t, RespTrans respTrans, int requestCode, Response response) {
                try {
                    // The body is parsed only to check that it is JSON. On a parse failure the
                    // error is logged, no toast is shown, and the screen stays open.
                    new JSONObject(t);

                    if (respTrans.isOk()) {
                        Toast.makeText(SecondTagActivity.this, "自定义成功", Toast.LENGTH_SHORT).show();
                        // Raises a static flag on MainStudyFragment before closing; success is the
                        // only path that sets it.
                        MainStudyFragment.refresh = true;
                        finish();
                    } else {
                        Toast.makeText(SecondTagActivity.this, "自定义失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(SecondTagActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });

    }



}
