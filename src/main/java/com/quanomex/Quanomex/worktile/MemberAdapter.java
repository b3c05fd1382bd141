package com.quanomex.Quanomex.worktile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.R;
import com.gardeno.weight.MoodRing;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of an organisation (grid in OrganizationActivity): mood ring, photo, level, name.
 */
public class MemberAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<RespJudgeOrganization.DnUselistBean> data = new ArrayList<>();

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RespJudgeOrganization.DnUselistBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scr_org_member_item, parent, false);
        }
        bind(convertView, data.get(position));
        convertView.findViewById(R.id.scr_org_role).setVisibility(View.GONE);
        return convertView;
    }

    /** Fills the common parts of a member row. */
    static void bind(View view, RespJudgeOrganization.DnUselistBean member) {
        member.displayMoodRing((MoodRing) view.findViewById(R.id.common_mood_ring));
        member.displayLevel((ImageView) view.findViewById(R.id.common_level));
        Glide.with(view.getContext()).load(member.dnRealHeadImg)
                .placeholder(R.mipmap.im_skin_icon_imageload_default)
                .error(R.mipmap.im_skin_icon_imageload_failed)
                .into((ImageView) view.findViewById(R.id.common_avatar));
        ((TextView) view.findViewById(R.id.scr_org_name)).setText(member.dnRealName);
    }
}
