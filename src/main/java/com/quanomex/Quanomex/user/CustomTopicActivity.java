/*
 * Lets the user pick, add and delete entries in one of two lists, chosen by the "from_type" extra:
 * purposes (FROM_BECAUSE) or conversation topics (any other value). initData builds the preset
 * list and merges in the user's saved selection before initView binds it, so onCreate must keep
 * that order. The two shared lists, mTopics (every row shown) and selected (what gets saved), are
 * matched by content text, not by object identity. New entries come from CustomTopicInputActivity
 * through onActivityResult. Deleting a custom row and pressing save each post the selection as
 * JSON to the user/subitem endpoint and, on success, copy it into AppConfig.userBean.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqUpdateUserInfo;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class CustomTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView activity_back;
    private ListView listview;
    private List<Topic> mTopics = new ArrayList<>();
    private CommonAdapter<Topic> mTopicCommonAdapter;
    private TextView add, save;
    /**
     * Entries the user has chosen and the value that gets saved; list taps and the add button cap
     * it at 5 for topics and 3 for purposes.
     */
    private List<Topic> selected;
    /**
     * Mode read from the "from_type" extra; in initData any value other than FROM_BECAUSE,
     * including the default 0, loads the topic list.
     */
    private int fromType;
    private static final int REQ_ADD = 100;
    /**
     * Extra key under which CustomTopicInputActivity returns the new Topic.
     */
    public static final String DATA = "intent_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_topic);
        fromType = getIntent().getIntExtra("from_type", 0);
        initData();
        initView();
    }

    private void initData() {
        if (fromType == CustomTopicInputActivity.FROM_BECAUSE) { // from what i do for
            // Purpose mode reads the saved selection from the user's purpose field. The eleven
            // presets are all SYSTEM entries, so none of them shows a delete button.
            selected = AppConfig.userBean.getUserPurpose();
            mTopics.add(new Topic("交朋友", Topic.SYSTEM));
            mTopics.add(new Topic("纯友谊", Topic.SYSTEM));
            mTopics.add(new Topic("涨知识", Topic.SYSTEM));
            mTopics.add(new Topic("谈恋爱", Topic.SYSTEM));
            mTopics.add(new Topic("结情缘", Topic.SYSTEM));
            mTopics.add(new Topic("聊心事", Topic.SYSTEM));
            mTopics.add(new Topic("疗情伤", Topic.SYSTEM));
            mTopics.add(new Topic("求帮助", Topic.SYSTEM));
            mTopics.add(new Topic("爱心理", Topic.SYSTEM));
            mTopics.add(new Topic("寻知己", Topic.SYSTEM));
            mTopics.add(new Topic("找刺激", Topic.SYSTEM));
        } else {
            // Topic mode reads the saved topic field and uses ten preset question prompts.
            selected = AppConfig.userBean.getUserTopic();
            mTopics.add(new Topic("一个人独处时，你会做些什么？", Topic.SYSTEM));
            mTopics.add(new Topic("你去过印象最深的地方是哪儿？", Topic.SYSTEM));
            mTopics.add(new Topic("有什么事是你一直想去做还未做的？", Topic.SYSTEM));
            mTopics.add(new Topic("你喜欢哪个明星？为什么", Topic.SYSTEM));
            mTopics.add(new Topic("如果明天是世界末日，你现在最想做什么？", Topic.SYSTEM));
            mTopics.add(new Topic("你对自己的另一半有什么要求？", Topic.SYSTEM));
            mTopics.add(new Topic("你是个什么样的人？", Topic.SYSTEM));
            mTopics.add(new Topic("活了这么久，你的人生感悟是什么？", Topic.SYSTEM));
            mTopics.add(new Topic("让你一直念念不忘的TA和原因？", Topic.SYSTEM));
            mTopics.add(new Topic("如果时光倒流，你想回到哪一年？", Topic.SYSTEM));
        }
        // A null saved value means nothing is chosen yet. Otherwise, saved entries missing from
        // the presets, such as earlier custom ones, are appended so they can be seen and
        // deselected.
        if (selected == null) {
            selected = new ArrayList<>();
        } else {
            addSelectToList();
        }
    }

    /**
     * Collects first and appends afterwards, so each saved entry is checked against the presets
     * and any entries already in mTopics. For example, with ten presets and a saved list of one
     * preset plus two custom texts, mTopics grows to twelve rows.
     */
    private void addSelectToList() {
        List<Topic> temp = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            Topic sT = selected.get(i);
            if (!contains(mTopics, sT)) {
                temp.add(sT);
            }
        }
        if (temp.size() > 0) {
            mTopics.addAll(temp);
        }
    }

    @Override
    protected void initView() {
        activity_back = findViewById(R.id.activity_back);
        activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(this);

        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the cap before opening the input screen and passes it the same mode as
                // this screen.
                if (fromType == CustomTopicInputActivity.FROM_TOPIC) {
                    if (5 - selected.size() <= 0) {
                        makeShortToast("最多只能添加5个");
                    } else {
                        Intent intent = new Intent(CustomTopicActivity.this, CustomTopicInputActivity.class);
                        intent.putExtra("from_type", CustomTopicInputActivity.FROM_TOPIC);
                        startActivityForResult(intent, REQ_ADD);
                    }
                } else {
                    if (3 - selected.size() <= 0) {
                        makeShortToast("最多只能添加3个");
                    } else {
                        Intent intent = new Intent(CustomTopicActivity.this, CustomTopicInputActivity.class);
                        intent.putExtra("from_type", CustomTopicInputActivity.FROM_BECAUSE);
                        startActivityForResult(intent, REQ_ADD);
                    }
                }
            }
        });

        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTopic();
            }
        });

        // Each row shows its text, a delete button only for CUSTOM entries, and the selected or
        // normal style depending on whether its text appears in selected.
        mTopicCommonAdapter = new CommonAdapter<Topic>(this, R.layout.item_custom_topic) {
            @Override
            protected void convert(ViewHolder holder, final int position, Topic item) {
                TextView content = (TextView) holder.getView(R.id.value);
                content.setText(item.content);
                if (item.type == Topic.CUSTOM) {
                    holder.setVisible(R.id.delete, true);
                } else {
                    holder.setVisible(R.id.delete, false);
                }
                if (contains(selected, mTopics.get(position))) {
                    content.setTextColor(Color.parseColor("#50b4ff"));
                    content.setBackgroundResource(R.drawable.topic_selected);
                } else {
                    content.setTextColor(Color.parseColor("#bdbdbd"));
                    content.setBackgroundResource(R.drawable.topic_normal);
                }
                // Captures the row position at bind time; notifyDataSetChanged rebinds every row,
                // which keeps the positions in step with mTopics after a removal.
                holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeTopic(position);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listview.setAdapter(mTopicCommonAdapter);

        if (mTopics == null) {
            mTopics = new ArrayList<>();
        }
        mTopicCommonAdapter.setItems(mTopics);
    }

    /**
     * Removes the row and its selection locally at once, then posts the reduced selection. Only a
     * successful reply updates the user bean; a failure shows the server message and keeps the
     * local removal.
     */
    private void removeTopic(int position) {
        Topic t = mTopics.remove(position);
        removeSelect(t);
        final ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        if (fromType == CustomTopicInputActivity.FROM_BECAUSE) {
            // dnItem names which user field the JSON in dnItemStr replaces: purposes or topics.
            req.dnItem = "dnPurpose";
        } else {
            req.dnItem = "dnTopic";
        }
        // Serializes the whole selection with fastjson, so the server receives the full remaining
        // list, not the single deleted item.
        req.dnItemStr = JSONObject.toJSONString(selected);
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "user/subitem", new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            if (fromType == CustomTopicInputActivity.FROM_BECAUSE) {
                                AppConfig.userBean.dnPurpose = req.dnItemStr;
                            } else {
                                AppConfig.userBean.dnTopic = req.dnItemStr;
                            }
                            mTopicCommonAdapter.setItems(mTopics);
                        } else {
                            makeShortToast(trans.errMsg);
                        }
                    }
                });
    }

    /**
     * Posts the current selection the same way as removeTopic. The screen closes only after the
     * server accepts it, so after an error the user stays here and can press save again.
     */
    private void saveTopic() {
        final ReqUpdateUserInfo req = new ReqUpdateUserInfo();
        if (fromType == CustomTopicInputActivity.FROM_BECAUSE) {
            req.dnItem = "dnPurpose";
        } else {
            req.dnItem = "dnTopic";
        }
        req.dnItemStr = JSONObject.toJSONString(selected);
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "user/subitem", new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()) {
                            if (fromType == CustomTopicInputActivity.FROM_BECAUSE) {
                                // Stores the exact JSON that was sent, keeping the in-memory user
                                // in step with the server without a reload.
                                AppConfig.userBean.dnPurpose = req.dnItemStr;
                            } else {
                                AppConfig.userBean.dnTopic = req.dnItemStr;
                            }
                            finish();
                        } else {
                            makeShortToast(trans.errMsg);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a selected row deselects it whatever the count. Tapping an unselected row adds
        // it only below the cap: with 3 purposes chosen, a fourth tap shows a toast and returns
        // without a redraw.
        if (contains(selected, mTopics.get(position))) {
            removeSelect(mTopics.get(position));
        } else {
            if (fromType == CustomTopicInputActivity.FROM_TOPIC) {
                if (selected.size() >= 5) {
                    makeShortToast("最多添加5个");
                    return;
                }
            } else {
                if (selected.size() >= 3) {
                    makeShortToast("最多添加3个");
                    return;
                }
            }
            selected.add(mTopics.get(position));
        }
        mTopicCommonAdapter.notifyDataSetChanged();
    }

    /**
     * Walks backwards so that removing an index does not shift the entries still to be checked,
     * and drops every entry with the same text, not just the first.
     */
    private void removeSelect(Topic topic) {
        for (int i = selected.size() - 1; i >= 0; i--) {
            Topic t = selected.get(i);
            if (t.content.equals(topic.content)) {
                selected.remove(i);
            }
        }
    }

    /**
     * Matching by content lets Topic objects rebuilt from saved data match the presets created
     * here, since Topic does not override equals.
     */
    private boolean contains(List<Topic> topics, Topic topic) {
        for (Topic t : topics) {
            if (t.content.equals(topic.content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result that carries data is used. The new custom topic is appended to
        // both lists, so it appears already selected, but it reaches the server only through save
        // or a later delete.
        if (requestCode == REQ_ADD && resultCode == RESULT_OK && data != null) {
            Topic topic = (Topic) data.getSerializableExtra(DATA);
            mTopics.add(topic);
            selected.add(topic);
            mTopicCommonAdapter.setItems(mTopics);
        }
    }
}
