/*
 * Holds one search entry made of a title, an optional icon and a view type. The view type defaults
 * to 0 unless the (int, String) constructor sets it.
 */
package com.gardeno.core.ui.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {
    public int    viewType = 0;
    public String title;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public SearchResult(int viewType, String title) {
        this.viewType = viewType;
        this.title = title;
    }

    public SearchResult(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Only the title is returned, so any string-based display or filtering sees just that
        // text.
        return title;
    }
}
