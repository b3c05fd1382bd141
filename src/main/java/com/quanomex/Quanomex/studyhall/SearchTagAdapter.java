package com.quanomex.Quanomex.studyhall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

import java.util.List;

/**
 * The tags chosen for a new post (horizontal list in StudyInputActivity).
 */
public class SearchTagAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> tags;

    public SearchTagAdapter(Context context, List<String> tags) {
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
        ((TextView) convertView.findViewById(R.id.scr_tag_text)).setText("#" + tags.get(position));
        return convertView;
    }
}
