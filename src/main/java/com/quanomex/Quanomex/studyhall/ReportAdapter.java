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
 * The report reasons offered in ReportDialog, one per row.
 */
public class ReportAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReportModel> reports;

    public ReportAdapter(Context context, List<ReportModel> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports == null ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scr_report_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.scr_report_text)).setText(reports.get(position).getName());
        return convertView;
    }
}
