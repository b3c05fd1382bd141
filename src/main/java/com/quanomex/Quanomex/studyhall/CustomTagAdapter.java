package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.graphics.Color;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;

import java.util.List;

/**
 * The study hall's tag tabs (horizontal list); the selected tab is highlighted.
 */
public class CustomTagAdapter extends CommonAdapter<SecondTagModel> {

    public CustomTagAdapter(Context context, List<SecondTagModel> tags) {
        super(context, R.layout.scr_tag_item, tags);
    }

    @Override
    protected void convert(ViewHolder holder, int position, SecondTagModel tag) {
        holder.setText(R.id.scr_tag_text, tag.getDnTabName())
                .setTextColor(R.id.scr_tag_text, Color.parseColor(tag.getSelected() == 1 ? "#4EABEB" : "#474747"));
    }
}
