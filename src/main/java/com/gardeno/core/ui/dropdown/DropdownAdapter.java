package com.gardeno.core.ui.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base adapter of the drop-down menus: a list of texts of which one may be checked; the checked
 * one is drawn in selectColor and the others in unSelectColor. Subclasses inflate the row and
 * call fillValue.
 */
public abstract class DropdownAdapter extends BaseAdapter {

    /** Row views of the drop-down lists. */
    public static class ViewHolder {
        public TextView mText;
    }

    protected Context mContext;
    protected List<String> list;
    /** Position of the checked item, -1 for none. */
    protected int checkItemPosition = -1;
    protected String selectColor;
    protected String unSelectColor;

    public DropdownAdapter(Context context, List<String> list, String selectColor, String unSelectColor) {
        this.mContext = context;
        this.list = list;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Writes the text of the row and colours it by whether it is the checked one. */
    protected void fillValue(int position, ViewHolder viewHolder) {
        viewHolder.mText.setText(list.get(position));
        if (checkItemPosition != -1) {
            viewHolder.mText.setTextColor(Color.parseColor(checkItemPosition == position ? selectColor : unSelectColor));
        }
    }
}
