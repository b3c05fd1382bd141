package com.quanomex.Quanomex.studyhall;

import android.content.Context;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;

import java.util.List;

/**
 * The report reasons offered in ReportDialog, one per row.
 */
public class ReportAdapter extends CommonAdapter<ReportModel> {

    public ReportAdapter(Context context, List<ReportModel> reports) {
        super(context, R.layout.scr_report_item, reports);
    }

    @Override
    protected void convert(ViewHolder holder, int position, ReportModel report) {
        holder.setText(R.id.scr_report_text, report.getName());
    }
}
