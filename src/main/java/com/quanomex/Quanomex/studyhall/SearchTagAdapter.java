package com.quanomex.Quanomex.studyhall;

import android.content.Context;

import java.util.List;

/**
 * The tags chosen for a new post (horizontal list in StudyInputActivity), shown as a post's tags are.
 */
public class SearchTagAdapter extends SecondTagAdapter {

    public SearchTagAdapter(Context context, List<String> tags) {
        super(context, tags);
    }
}
