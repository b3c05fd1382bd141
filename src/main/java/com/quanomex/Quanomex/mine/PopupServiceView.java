/*
 * Shows a popup where the user picks one price for each of four consultation categories, keyed
 * "qt", "zx", "mx" and "wd", from lists the server returns, plus a service address for "mx". The
 * constructor fetches the lists; updateData fills the four mDataN lists, puts a price-0 entry
 * first in each non-empty list, and then sends message 1 to the supplied handler. initData applies
 * saved settings by selecting the entry with the matching price, so it only has an effect once the
 * lists are filled. Tapping a tag moves the selection, and OK copies the selections into the
 * public selectPriceN fields before the save listener runs.
 */
package com.quanomex.Quanomex.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.bean.ReqServicePrice;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 咨询价格体系
 */
public class PopupServiceView extends PopupView implements View.OnClickListener {

    private TextView mBtnOk;
    private TextView mBtnCancel;
    /**
     * Parsed server response; its priceData map supplies one price list per category key.
     */
    private ServicePriceBean mBean;

    /**
     * Each list is the same object handed to its adapter in initView, so updateData fills it in
     * place and then notifies the adapter.
     */
    public List<PriceBean> mData1;
    public List<PriceBean> mData2;
    public List<PriceBean> mData3;
    public List<PriceBean> mData4;

    private CommonAdapter mAdapter1;
    private CommonAdapter mAdapter2;
    private CommonAdapter mAdapter3;
    private CommonAdapter mAdapter4;

    /**
     * Entry currently highlighted in each grid; OK reads its price.
     */
    private PriceBean mSelected1;
    private PriceBean mSelected2;
    private PriceBean mSelected3;
    private PriceBean mSelected4;

    private final String cancelLabel = "关闭";

    private GridView mGridView1;
    private GridView mGridView2;
    private GridView mGridView3;
    private GridView mGridView4;

    private Handler mHandler;

    /**
     * Chosen price per category, where 0 means the category is off; OK and initData write these,
     * and the caller is expected to read them.
     */
    public int selectPrice1 = 0;
    public int selectPrice2 = 0;
    public int selectPrice3 = 0;
    public int selectPrice4 = 0;
    private String serviceAddress = "";
    /**
     * Section 4 stays visible after initData only when this is true.
     */
    public boolean isLeader = false;
    private EditText mAddress;

    public PopupServiceView(Context context, int dnSoulId, Handler handler) {
        super(context);
        mHandler = handler;
        inflate(R.layout.layout_popup_services_price);
        initView();

        ReqServicePrice reqServicePrice = new ReqServicePrice();
        reqServicePrice.dnToken = AppConfig.userBean.dnToken;
        reqServicePrice.dnUserId = AppConfig.userBean.dnUserId;
        // A non-positive dnSoulId makes the request use the logged-in user's own id.
        reqServicePrice.dnSoulId = dnSoulId > 0 ? dnSoulId : AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "servicepricelist",
                new TransToJson(reqServicePrice), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans tans, int respTransCode, Response response) {
                        // A reply that is not ok leaves all lists empty, so the popup shows no
                        // price rows and the handler gets no message.
                        if (tans.isOk()) {
                            mBean = tans.toJavaObj(ServicePriceBean.class);
                            updateData(mBean);
                        }
                    }

                    @Override
                    public void onErrorL(int i, Response response) {
                        super.onErrorL(i, response);
                        makeShortToast("获取价格列表失败");
                        // A failed request closes the popup at once.
                        dismiss();
                    }
                });
    }

    /**
     * Values for unknown keys are ignored. For example, {"zx": enabled with dnPrice 50} sets
     * selectPrice2 to 50 and selects the "50" tag if mData2 has one; a disabled entry selects the
     * price-0 entry instead.
     */
    public void initData(Map<String, ReqServicePriceControl> priceControlMap) {
        for (Map.Entry<String, ReqServicePriceControl> entry:priceControlMap.entrySet()) {
            switch (entry.getKey()) {
                case "qt":
                    if (entry.getValue().isEnabled()) {
                        selectPrice1 = entry.getValue().dnPrice;
                    } else {
                        selectPrice1 = 0;
                    }
                    // When no entry has the price, the highlight is left unchanged, while
                    // selectPrice1 still holds the new value.
                    for (PriceBean priceBean:mData1) {
                        if (priceBean.price == selectPrice1) {
                            mSelected1 =updateSelected(mSelected1, priceBean, mAdapter1);
                            break;
                        }
                    }
                    break;
                case "zx":
                    if (entry.getValue().isEnabled()) {
                        selectPrice2 = entry.getValue().dnPrice;
                    } else {
                        selectPrice2 = 0;
                    }
                    for (PriceBean priceBean:mData2) {
                        if (priceBean.price == selectPrice2) {
                            mSelected2 =updateSelected(mSelected2, priceBean, mAdapter2);
                            break;
                        }
                    }
                    break;
                case "mx":
                    if (entry.getValue().isEnabled()) {
                        selectPrice3 = entry.getValue().dnPrice;
                    } else {
                        selectPrice3 = 0;
                    }
                    // The address box can only be edited while face-to-face consultation has a
                    // non-zero price; otherwise its text is greyed.
                    mAddress.setEnabled(selectPrice3 > 0);
                    mAddress.setTextColor(Color.parseColor(selectPrice3 > 0 ? "#474747":"#bdbdbd"));
                    mAddress.setHintTextColor(Color.parseColor(selectPrice3 > 0 ? "#474747":"#bdbdbd"));
                    for (PriceBean priceBean:mData3) {
                        if (priceBean.price == selectPrice3) {
                            mSelected3 =updateSelected(mSelected3, priceBean, mAdapter3);
                            break;
                        }
                    }
                    break;
                case "wd":
                    if (entry.getValue().isEnabled()) {
                        selectPrice4 = entry.getValue().dnPrice;
                    } else {
                        selectPrice4 = 0;
                    }
                    for (PriceBean priceBean:mData4) {
                        if (priceBean.price == selectPrice4) {
                            mSelected4 =updateSelected(mSelected4, priceBean, mAdapter4);
                            break;
                        }
                    }
                    break;
            }
        }

        // This hides section 4 again for non-leaders, undoing updateData, which shows it whenever
        // mData4 is non-empty.
        if (isLeader && mData4.size() > 0) {
            findViewById(R.id.popup_services_price_4_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.popup_services_price_4_layout).setVisibility(View.GONE);
        }
    }

    private void initView() {
        mBtnOk = (TextView) findViewById(R.id.popup_btn_ok);
        mBtnCancel = (TextView) findViewById(R.id.popup_btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mData1 = new ArrayList<>();
        mData2 = new ArrayList<>();
        mData3 = new ArrayList<>();
        mData4 = new ArrayList<>();

        mGridView1 = (GridView) findViewById(R.id.popup_services_price_1);
        mGridView2 = (GridView) findViewById(R.id.popup_services_price_2);
        mGridView3 = (GridView) findViewById(R.id.popup_services_price_3);
        mGridView4 = (GridView) findViewById(R.id.popup_services_price_4);

        mAdapter1 = new CommonAdapter(mContext, R.layout.layout_service_price_tag) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                PriceBean bean = (PriceBean) item;
                TextView tag = holder.getView(R.id.service_price_tag);
                initTag(tag, bean);
                tag.setOnClickListener(onClickListener1);

                // This is a fallback for a grid drawn with no prior selection: the first item
                // becomes mSelected1 without setting its selected flag, so it is not highlighted.
                if (position == 0 && mSelected1 == null) {
                    mSelected1 = bean;
                }
            }
        };
        mAdapter2 = new CommonAdapter(mContext, R.layout.layout_service_price_tag) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                PriceBean bean = (PriceBean) item;
                TextView tag = holder.getView(R.id.service_price_tag);
                initTag(tag, bean);
                tag.setOnClickListener(onClickListener2);

                if (position == 0 && mSelected2 == null) {
                    mSelected2 = bean;
                }
            }
        };

        mAdapter3 = new CommonAdapter(mContext, R.layout.layout_service_price_tag) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                PriceBean bean = (PriceBean) item;
                TextView tag = holder.getView(R.id.service_price_tag);
                initTag(tag, bean);
                tag.setOnClickListener(onClickListener3);

                if (position == 0 && mSelected3 == null) {
                    mSelected3 = bean;
                }
            }
        };

        mAdapter4 = new CommonAdapter(mContext, R.layout.layout_service_price_tag) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                PriceBean bean = (PriceBean) item;
                TextView tag = holder.getView(R.id.service_price_tag);
                initTag(tag, bean);
                tag.setOnClickListener(onClickListener4);

                if (position == 0 && mSelected4 == null) {
                    mSelected4 = bean;
                }
            }
        };
        // The adapters are wired to the empty lists here, which lets updateData later fill the
        // same lists in place.
        mAdapter1.setItems(mData1);
        mGridView1.setAdapter(mAdapter1);
        mAdapter2.setItems(mData2);
        mGridView2.setAdapter(mAdapter2);
        mAdapter3.setItems(mData3);
        mGridView3.setAdapter(mAdapter3);
        mAdapter4.setItems(mData4);
        mGridView4.setAdapter(mAdapter4);

        mAddress = (EditText) findViewById(R.id.popup_services_address);
    }

    private void updateData(ServicePriceBean bean) {
        if (bean != null) {
            // Missing keys leave their list empty, and the matching section is hidden below.
            if (bean.priceData.get("qt") != null) {
                convertData(bean.priceData.get("qt").dnPriceList, mData1);
            }
            if (bean.priceData.get("zx") != null) {
                convertData(bean.priceData.get("zx").dnPriceList, mData2);
            }
            if (bean.priceData.get("mx") != null) {
                convertData(bean.priceData.get("mx").dnPriceList, mData3);
            }

            if (bean.priceData.get("wd") != null) {
                convertData(bean.priceData.get("wd").dnPriceList, mData4);
            }

            // A non-empty list gets a selected price-0 entry at index 0, labelled with
            // cancelLabel, as its default. For example, a "qt" list [10, 30] becomes [0
            // (selected), 10, 30].
            if (mData1.size() > 0) {
                mSelected1 = new PriceBean(0, true);
                mData1.add(0, mSelected1);
                findViewById(R.id.popup_services_price_1_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.popup_services_price_1_layout).setVisibility(View.GONE);
            }

            if (mData2.size() > 0) {
                mSelected2 = new PriceBean(0, true);
                mData2.add(0, mSelected2);
                findViewById(R.id.popup_services_price_2_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.popup_services_price_2_layout).setVisibility(View.GONE);
            }

            if (mData3.size() > 0) {
                mSelected3 = new PriceBean(0, true);
                mData3.add(0, mSelected3);
                findViewById(R.id.popup_services_price_3_layout).setVisibility(View.VISIBLE);
                // Restores an address given earlier through setServiceAddress, since the box is
                // only shown once "mx" prices exist.
                mAddress.setText(serviceAddress);
            } else {
                findViewById(R.id.popup_services_price_3_layout).setVisibility(View.GONE);
            }

            if (mData4.size() > 0) {
                mSelected4 = new PriceBean(0, true);
                mData4.add(0, mSelected4);
                findViewById(R.id.popup_services_price_4_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.popup_services_price_4_layout).setVisibility(View.GONE);
            }

            mAdapter1.setItems(mData1);
            mAdapter2.setItems(mData2);
            mAdapter3.setItems(mData3);
            mAdapter4.setItems(mData4);
            mAdapter1.notifyDataSetChanged();
            mAdapter2.notifyDataSetChanged();
            mAdapter3.notifyDataSetChanged();
            mAdapter4.notifyDataSetChanged();

            // Sent only after a non-null bean has filled the lists.
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_btn_ok:
                // The selectPriceN fields are overwritten before the address check, so a rejected
                // OK still leaves them changed.
                if (mSelected1 != null) {
                    selectPrice1 = mSelected1.price;
                }
                if (mSelected2 != null) {
                    selectPrice2 = mSelected2.price;
                }
                if (mSelected3 != null) {
                    selectPrice3 = mSelected3.price;
                }
                if (mSelected4 != null) {
                    selectPrice4 = mSelected4.price;
                }
                serviceAddress = com.gardeno.tool.TextUtils.StringValueOf(mAddress.getText());

                // Face-to-face consultation with a price needs an address; the popup stays open
                // and the save listener is not called.
                if (selectPrice3 > 0 && com.gardeno.tool.TextUtils.isEmpty(serviceAddress)) {
                    makeShortToast("您已开放面对面咨询，但是未设置服务地址");
                    return;
                }
                if (mSaveListener != null) {
                    mSaveListener.onSave(v);
                }
                dismiss();
                break;
            case R.id.popup_btn_cancel:
                dismiss();
                break;
        }
    }

    private void initTag(TextView tag, PriceBean bean) {
        tag.setText(bean.label);
        // The bean is stored on the view so the click listeners can get it back with getTag.
        tag.setTag(bean);
        setSelected(tag, bean.selected);
    }

    /**
     * Clearing first means a repeat response replaces the old prices rather than adding to them;
     * every new entry starts unselected and is labelled with its price.
     */
    private void convertData(List<Integer> source, List<PriceBean> des) {
        des.clear();
        for (int p: source) {
            PriceBean temp = new PriceBean();
            temp.setPrice(p);
            temp.selected = false;
            des.add(temp);
        }
    }

    /**
     * Clears the old flag before setting the new one, so reselecting the same bean leaves it
     * selected; the adapter refresh redraws both tags.
     */
    private PriceBean updateSelected(PriceBean oBean, PriceBean nBean, CommonAdapter adapter) {
        if (oBean != null) {
            oBean.selected = false;
        }
        nBean.selected = true;
        adapter.notifyDataSetChanged();
        return nBean;
    }

    private View.OnClickListener onClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //选中新的
            mSelected1 = updateSelected(mSelected1, (PriceBean) v.getTag(), mAdapter1);
            mSelected1 = (PriceBean) v.getTag();
        }
    };

    private View.OnClickListener onClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //选中新的
            mSelected2 = updateSelected(mSelected2, (PriceBean) v.getTag(), mAdapter2);
            mSelected2 = (PriceBean) v.getTag();
        }
    };

    private View.OnClickListener onClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //选中新的
            mSelected3 = updateSelected(mSelected3, (PriceBean) v.getTag(), mAdapter3);
            mSelected3 = (PriceBean) v.getTag();

            // Disables and greys the address box when the "off" entry with price 0 is chosen, in
            // the same way initData does for "mx".
            mAddress.setEnabled(mSelected3.price > 0);
            mAddress.setTextColor(Color.parseColor(mSelected3.price > 0 ? "#474747":"#bdbdbd"));
            mAddress.setHintTextColor(Color.parseColor(mSelected3.price > 0 ? "#474747":"#bdbdbd"));
        }
    };

    private View.OnClickListener onClickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //选中新的
            mSelected4 = updateSelected(mSelected4, (PriceBean) v.getTag(), mAdapter4);
            mSelected4 = (PriceBean) v.getTag();
        }
    };


    /**
     * Inner class, so the price-0 label can read the enclosing cancelLabel field.
     */
    private class PriceBean {
        public int price;
        public boolean selected;
        public String label;

        PriceBean() {

        }
        /**
         * Price 0 marks the "off" choice and gets cancelLabel; any other price is shown as its
         * number.
         */
        PriceBean(int p, boolean s) {
            this.price = p;
            this.selected = s;
            if (p != 0) {
                this.label = com.gardeno.tool.TextUtils.StringValueOf(p);
            } else {
                this.label = cancelLabel;
            }
        }
        public void setPrice(int p) {
            this.price = p;
            this.label = com.gardeno.tool.TextUtils.StringValueOf(p);
        }
        @Override
        public String toString() {
            // Serialises the public fields with fastjson, which is handy for logging.
            return JSON.toJSONString(this);
        }
    }

    /**
     * Selected tags use the app's chromeColor and unselected ones fixed grey; the view's selected
     * state lets the layout's background react as well.
     */
    private void setSelected(TextView tv, boolean s) {
        if (s) {
            tv.setSelected(true);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.chromeColor));
        } else {
            tv.setSelected(false);
            tv.setTextColor(Color.parseColor("#BDBDBD"));
        }
    }

    private int convertSelect(TextView tv) {
        String select = com.gardeno.tool.TextUtils.StringValueOf(tv.getText());
        return convertSelect(select);
    }

    /**
     * Non-numeric text gives 0, the same as the "off" price. For example, "120" gives 120 and
     * cancelLabel gives 0.
     */
    private int convertSelect(String select) {
        int s = 0;
        try {
            s = Integer.parseInt(select);
        } catch (NumberFormatException e) {
        }
        return s;
    }

    /**
     * Holds the text captured on the last OK press, or the last value set, whichever came later.
     */
    public String getServiceAddress() {
        return serviceAddress;
    }

    /**
     * mAddress is bound during construction, so this can be called any time after the constructor
     * returns.
     */
    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
        mAddress.setText(serviceAddress);
    }
}
