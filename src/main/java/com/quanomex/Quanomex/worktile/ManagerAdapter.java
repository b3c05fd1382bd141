package com.quanomex.Quanomex.worktile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

/**
 * The administrators of an organisation (list in OrganizationActivity), each marked as creator
 * (role 1) or administrator. The creator (isAdmin) can open an administrator's work tile, as the
 * member grid does for members.
 */
public class ManagerAdapter extends MemberAdapter {

    private final boolean isAdmin;
    /** Id of the organisation entry the list belongs to. */
    private final int orgDocId;

    public ManagerAdapter(Context context, boolean isAdmin, int orgDocId) {
        super(context);
        this.isAdmin = isAdmin;
        this.orgDocId = orgDocId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scr_org_member_item, parent, false);
        }
        final RespJudgeOrganization.DnUselistBean manager = data.get(position);
        bind(convertView, manager);
        TextView role = (TextView) convertView.findViewById(R.id.scr_org_role);
        role.setVisibility(View.VISIBLE);
        role.setText(manager.dnRole == 1 ? "创建者" : "管理员");
        if (isAdmin && manager.dnRole != 1) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkTileActivity.class);
                    intent.putExtra("intent_soulid", manager.dnUserId);
                    intent.putExtra("intent_relname", manager.dnRealName);
                    context.startActivity(intent);
                }
            });
        } else {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
