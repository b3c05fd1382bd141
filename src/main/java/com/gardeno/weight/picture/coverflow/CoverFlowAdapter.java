package com.gardeno.weight.picture.coverflow;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;

/**
 * Source of the images of a CoverFlowView. Subclasses call notifyDataSetChanged after changing
 * their images so the view redraws.
 */
public abstract class CoverFlowAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Bitmap getImage(int position);

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
