/*
 * Inflates activity_msg_box_search as the content of a plain AppCompatActivity and does nothing
 * more; it does not extend BaseActivity.
 */
package com.quanomex.Quanomex.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quanomex.Quanomex.R;

public class MsgBoxSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box_search);
    }
}
