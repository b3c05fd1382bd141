/*
 * Binds each income row to the item layout, showing the member's real name and amount. The three
 * constructors pass the context, an optional layout id and an optional starting list straight to
 * CommonAdapter, which calls convert for each row.
 */
package com.quanomex.Quanomex.worktile;

import android.content.Context;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.gardeno.tool.TextUtils;

import java.util.List;

public class IncomeAdapter extends CommonAdapter<RespIncome.DnAmountlistBean> {
    public IncomeAdapter(Context context) {
        super(context);
    }

    public IncomeAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public IncomeAdapter(Context context, int layoutId, List<RespIncome.DnAmountlistBean> items) {
        super(context, layoutId, items);
    }

    @Override
    protected void convert(ViewHolder holder, int position, RespIncome.DnAmountlistBean item) {
        holder.setText(R.id.name, item.getDnRealName());
        // dnCountAmount is a string parsed with Integer.valueOf, so a non-integer value throws
        // NumberFormatException before TextUtils.get2Digits formats it.
        holder.setText(R.id.money, TextUtils.get2Digits(Integer.valueOf(item.getDnCountAmount())));

    }
}
