/*
 * Renders drop-down rows from the default item layout, reusing recycled rows through a ViewHolder
 * tag and leaving text and selection styling to the inherited fillValue.
 */
package com.gardeno.core.ui.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

import java.util.List;

/**
 * 默认样式下拉菜单适配器.
 */
public class ListDropDownAdapter extends DropdownAdapter {

    public ListDropDownAdapter(Context context, List<String> list, String selectColor, String unSelectColor) {
        super(context, list, selectColor, unSelectColor);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dd_item_default_drop_down, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }
        // The holder's TextView is set again on each call, so fillValue always writes to this
        // row's own text view.
        viewHolder.mText = (TextView) convertView.findViewById(R.id.text);
        fillValue(position, viewHolder);
        return convertView;
    }

}
