/*
 * RecyclerView holder that only wraps the given item view and adds no fields or binding logic.
 */
package com.quanomex.Quanomex.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder {
    public VideoUserStatusHolder(View v) {
        super(v);
    }
}
