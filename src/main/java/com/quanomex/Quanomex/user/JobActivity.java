/*
 * Shows a grid of fixed names from a string array resource and returns the tapped name to the
 * caller. The "from_type" extra, defaulting to FROM_JOB, picks the job list; any other value picks
 * the love list. The tap handler puts the chosen string under "data" with RESULT_OK and closes the
 * screen.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;

public class JobActivity extends BaseActivity {

    private ImageView activity_back;
    private String[] jobs;
    private int fromType;
    public static final int FROM_JOB = 1;
    public static final int FROM_LOVE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        fromType = getIntent().getIntExtra("from_type", FROM_JOB);
        initView();
    }

    @Override
    protected void initView() {
        // jobs must be set before the adapter is attached, because getCount and getView read it
        // directly.
        if (fromType == FROM_JOB) {
            jobs = getResources().getStringArray(R.array.job_names);
        } else {
            jobs = getResources().getStringArray(R.array.love_names);
        }
        activity_back = findViewById(R.id.activity_back);
        activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGridView = findViewById(R.id.grid_view);
        mJobAdapter = new JobAdapter();
        mGridView.setAdapter(mJobAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the same array the adapter draws from, so the returned
                // string is the one that was shown.
                String job = jobs[position];
                Intent intent = new Intent();
                intent.putExtra("data", job);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private GridView mGridView;
    private JobAdapter mJobAdapter;


    class JobAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jobs.length;
        }

        @Override
        public Object getItem(int position) {
            return jobs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, and passes no
            // parent.
            View view = LayoutInflater.from(JobActivity.this).inflate(R.layout.item_job, null);
            TextView tv = view.findViewById(R.id.job);
            tv.setText(jobs[position]);
            return view;
        }
    }
}
