/*
 * Lets the user pick one area as a first-level tag and then open a tag search for it. On creation
 * it clears StudyInputActivity.tagArr and requests the area list with the logged-in user's id and
 * token, storing each area as an AreasModel in tagData. setTag renders tagData as rows of three
 * labels; tapping a label stores its id in selectId and redraws every row so only that label is
 * highlighted. The search button passes selectId to SearchTagActivity, while commit and back just
 * close the screen.
 */
package com.quanomex.Quanomex.studyhall;

import android.content.Intent;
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
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, commit and search views found in initView; the tag
 * labels get their own listeners in setTag.
 */
public class TagActivity extends BaseActivity implements View.OnClickListener{

    TextView goback, commit,text;
    LinearLayout taglist;

    RelativeLayout btn_seach;
    ImageView jiantou_icon;
    /**
     * Areas in server order; index i*3+k is shown in column k of row i, and only the allareas
     * response fills it.
     */
    List<AreasModel> tagData = new ArrayList<AreasModel>();
    /**
     * Id of the chosen area as a string, or empty while nothing is chosen; setTag compares each
     * area's id against it and the search button refuses to proceed while it is empty.
     */
    private String selectId="";
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        // Resets the static tag string held by StudyInputActivity each time this screen is
        // created.
        StudyInputActivity.tagArr="";
        inflater =  LayoutInflater.from(this);
        initView();
    }

    @Override
    protected void initView() {
        goback = (TextView) findViewById(R.id.goback);
        goback.setOnClickListener(this);

        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);

        taglist = (LinearLayout) findViewById(R.id.taglist);

        btn_seach = (RelativeLayout) findViewById(R.id.btn_seach);
        btn_seach.setOnClickListener(this);
        text=(TextView) findViewById(R.id.text);
        jiantou_icon=(ImageView) findViewById(R.id.jiantou_icon);

        getAllareasList();
    }


    int currentRow = 0;

    /**
     * Rebuilds the whole tag grid from tagData and selectId, so it must run again after either
     * changes; old rows are removed first so repeated calls replace rather than stack rows.
     */
    private void setTag() {
        currentRow = 0;
        taglist.removeAllViews();
        int count = tagData.size();
        // Number of rows, rounding up: 7 areas give ceil(7/3f) = 3 rows, the last holding one
        // area.
        int step = (int) Math.ceil(count / 3f);
        for (int i = 0; i < step; i++) {
            currentRow = i;
            View view = inflater.inflate(R.layout.studytag, taglist, false);
            TextView lable1 = (TextView) view.findViewById(R.id.lable1);
            TextView lable2 = (TextView) view.findViewById(R.id.lable2);
            TextView lable3 = (TextView) view.findViewById(R.id.lable3);
            // Each label's tag holds the area id set below, so a tap selects that area and redraws
            // all rows to move the highlight.
            lable1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectId = view.getTag().toString();
                    setTag();
                }
            });
            lable2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectId = view.getTag().toString();
                    setTag();
                }
            });
            lable3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectId = view.getTag().toString();
                    setTag();
                }
            });
            // Guards the last row: with 7 areas, row 2 fills its first label from index 6, but
            // indexes 7 and 8 are out of range, so those labels keep their state from the inflated
            // layout.
            if (i * 3 < count) {
                lable1.setTag("" + tagData.get(i * 3).getId());
                lable1.setText(tagData.get(i * 3).getDnAreaName());
                lable1.setVisibility(View.VISIBLE);
                // Ids are compared as strings because selectId holds the view tag's text; a match
                // gets the highlight color and background, any other area the plain ones.
                if (selectId.equals("" + tagData.get(i * 3).getId())) {
                    lable1.setTextColor(Color.parseColor("#50b4ff"));
                    lable1.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                } else {
                    lable1.setTextColor(Color.parseColor("#bdbdbd"));
                    lable1.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                }
            }
            if (i * 3 + 1 < count) {
                lable2.setTag("" + tagData.get(i * 3 + 1).getId());
                lable2.setText(tagData.get(i * 3 + 1).getDnAreaName());
                lable2.setVisibility(View.VISIBLE);
                if (selectId.equals("" + tagData.get(i * 3 + 1).getId())) {
                    lable2.setTextColor(Color.parseColor("#50b4ff"));
                    lable2.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                } else {
                    lable2.setTextColor(Color.parseColor("#bdbdbd"));
                    lable2.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                }
            }
            if (i * 3 + 2 < count) {
                lable3.setTag("" + tagData.get(i * 3 + 2).getId());
                lable3.setText(tagData.get(i * 3 + 2).getDnAreaName());
                lable3.setVisibility(View.VISIBLE);
                if (selectId.equals("" + tagData.get(i * 3 + 2).getId())) {
                    lable3.setTextColor(Color.parseColor("#50b4ff"));
                    lable3.setBackgroundResource(R.drawable.verfy_base_info_btn_bg);
                } else {
                    lable3.setTextColor(Color.parseColor("#bdbdbd"));
                    lable3.setBackgroundResource(R.drawable.verfy_base_info_select_bg);
                }
            }

            taglist.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the user's id and token to the allareas endpoint and, on success, appends each entry
     * of dnData.areas to tagData before drawing the grid once.
     */
    private void getAllareasList() {
        ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        reqBase.dnToken = AppConfig.userBean.dnToken;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "allareas", new TransToJson(reqBase), new StringCallback() {

            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                try {
                    JSONObject ob = new JSONObject(s);
                    if (trans.isOk()) {
                        JSONObject dnData = ob.getJSONObject("dnData");
                        if (dnData != null) {
                            JSONArray areas = dnData.getJSONArray("areas");
                            for (int i = 0; i < areas.length(); i++) {
                                AreasModel temp = new AreasModel();
                                // Both fields are required per entry; a missing id or dnAreaName
                                // throws, stopping the loop and leaving the areas added so far in
                                // tagData with no redraw.
                                temp.setId(areas.getJSONObject(i).getInt("id"));
                                temp.setDnAreaName(areas.getJSONObject(i).getString("dnAreaName"));
                                tagData.add(temp);
                            }
                            setTag();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                Toast.makeText(TagActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                finish();
                break;
            case R.id.goback:
                    finish();
                break;
                
            case R.id.btn_seach:
                // A first-level tag must be chosen first; with selectId empty the user only gets a
                // prompt and no screen opens.
                if(TextUtils.isEmpty(selectId)){
                    Toast.makeText(TagActivity.this, "请选择一级标签", Toast.LENGTH_SHORT).show();
                }else{
                    Intent startSearchTagActivity = new Intent(this, SearchTagActivity.class);
                    // The chosen area id travels as a string extra under the key selectId.
                    startSearchTagActivity.putExtra("selectId",selectId);
                    startActivity(startSearchTagActivity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds one area from the allareas response, its numeric id and display name; as an inner
     * class each instance keeps a reference to the activity.
     */
    public class AreasModel implements Serializable {
        private int id;
        private String dnAreaName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDnAreaName() {
            return dnAreaName;
        }

        public void setDnAreaName(String dnAreaName) {
            this.dnAreaName = dnAreaName;
        }
    }

}
