/*
 * Renders drop-down rows from the list, showing the checked row in selectColor with a check icon
 * on its right, and every other row in unSelectColor with no icon. Recycled rows are reused
 * through a ViewHolder stored as the view's tag, and fillValue applies text and styling to each
 * bound row.
 */
package com.gardeno.core.ui.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

import java.util.List;

/**
 * 下拉菜单适配器，选中项显示勾选图标.
 */
public class GridDropDownAdapter extends DropdownAdapter {

    public GridDropDownAdapter(Context context, List<String> list, String selectColor, String unSelectColor) {
        super(context, list, selectColor, unSelectColor);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dd_item_list_drop_down, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }
        // The TextView is looked up again on every call, including for recycled rows.
        viewHolder.mText = (TextView) convertView.findViewById(R.id.text);
        fillValue(position, viewHolder);
        return convertView;
    }

    @Override
    protected void fillValue(int position, ViewHolder viewHolder) {
        viewHolder.mText.setText(list.get(position));
        // With checkItemPosition at -1, no color or icon is set, so a recycled row keeps whatever
        // styling it had before.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                viewHolder.mText.setTextColor(Color.parseColor(selectColor));
                viewHolder.mText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.mipmap.drop_down_checked), null);
            } else {
                viewHolder.mText.setTextColor(Color.parseColor(unSelectColor));
                viewHolder.mText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

}
