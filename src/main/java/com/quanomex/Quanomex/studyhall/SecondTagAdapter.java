package com.quanomex.Quanomex.studyhall;

import android.content.Context;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;

import java.util.List;

/**
 * The tags of a post (horizontal list on a study-hall card and in the post detail).
 */
public class SecondTagAdapter extends CommonAdapter<String> {

    public SecondTagAdapter(Context context, List<String> tags) {
        super(context, R.layout.scr_tag_item, tags);
    }

    @Override
    protected void convert(ViewHolder holder, int position, String tag) {
        holder.setText(R.id.scr_tag_text, "#" + tag);
    }
}
