package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

import java.util.List;

/**
 * The study hall's tag tabs (horizontal list); the selected tab is highlighted.
 */
public class CustomTagAdapter extends BaseAdapter {

    private final Context context;
    private final List<SecondTagModel> tags;

    public CustomTagAdapter(Context context, List<SecondTagModel> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scr_tag_item, parent, false);
        }
        SecondTagModel tag = tags.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.scr_tag_text);
        text.setText(tag.getDnTabName());
        text.setTextColor(Color.parseColor(tag.getSelected() == 1 ? "#4EABEB" : "#474747"));
        return convertView;
    }
}
