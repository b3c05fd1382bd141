/*
 * Holds one blog post as fastjson fills it and as it is passed around as Serializable: the posting
 * user, optional source and forwarded-by users, counters, flags, media and tags. Accessors add
 * fallbacks, and updateForwardFeeling renders the forward text into a TextView with highlighted
 * segments.
 */
package com.quanomex.Quanomex.bean;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanomex.Quanomex.R;
import com.gardeno.tool.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyBlogBean implements Serializable {

    public long dnBlogId;
    public UserBean dnUserInfo;

    public UserBean dnSrcUserInfo;

    public UserBean dnForwardedUserInfo;
    public long dnPublishTime;
    public String dnContent;
    public int dnAgreeCount;
    public int dnFavoriteCount;
    public int dnRateCount;
    public int dnBlogType;

    public int dnNewRateCount;
    public int dnShareCount;
    public int dnForwardCount;
    public boolean dnAgreeStatus;
    public boolean dnFavoStatus;
    public boolean dnFollowStatus;
    public boolean dnShareStatus;
    public int dnSrcBlogId;
    public long dnForwardBlogId;
    public String dnForwardKey;
    /**
     * fastjson reads this field from the JSON key spelled dnVedioUrl.
     */
    @JSONField(name = "dnVedioUrl")
    public String dnVideoUrl;
    public int dnReadCount;

    public int dnFollowCount;

    public String dnLink;
    public String dnLinkName;
    public List<String> dnImageUrls = new ArrayList<>();
    public List<String> dnTabs = new ArrayList<>();

    /**
     * Falls back to the posting user when no source user was given, so callers get a user without
     * their own null check.
     */
    public UserBean getDnSrcUserInfo() {
        if (dnSrcUserInfo == null) {
            return dnUserInfo;
        }
        return dnSrcUserInfo;
    }

    public UserBean getUserBean(){
        return dnUserInfo;
    }


    /**
     * A post counts as forwarded only when its type is positive and the forwarded user is present;
     * either one alone is not enough.
     */
    public boolean isForward() {
        return dnBlogType > 0 && dnForwardedUserInfo != null;
    }

    private String dnForwardFeeling;

    /**
     * Null or empty input is replaced by the default forward text, and the getter applies the same
     * default if the field is still empty.
     */
    public void setDnForwardFeeling(String dnForwardFeeling) {
        this.dnForwardFeeling = TextUtils.isEmpty(dnForwardFeeling)? "转发" : dnForwardFeeling;
    }

    public String getDnForwardFeeling() {

        if (TextUtils.isEmpty(dnForwardFeeling)) {
            dnForwardFeeling = "转发";
        }
        return dnForwardFeeling;
    }

    /**
     * Colors every part of the forward text that lies between "//" and the following colon.
     */
    public void updateForwardFeeling(TextView tv) {
        String origin = dnForwardFeeling;
        SpannableStringBuilder builder = new SpannableStringBuilder(origin);
        int start = 0;
        int length = origin.length();
        while (start < length) {
            // indexOf gives -1 when no "//" remains, so start becomes 1, which the check below
            // treats as the end; for "a//bob:hi" start is 3 and end is 6, "bob" is colored, then
            // the next search fails and the loop stops.
            start = origin.indexOf("//", start) + 2;
            int end = origin.indexOf(":", start);
            if (end == -1) {
                // An ASCII colon anywhere after start is chosen over a nearer full-width one; the
                // full-width colon is searched only when no ASCII colon remains.
                end = origin.indexOf("：", start);
            }
            if (start <= 1 || end == -1 || end >= length) {
                break;
            }
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(tv.getContext(),R.color.chromeColor)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tv.setText(builder);
    }

    public String getFirstImage(){
        if(dnImageUrls != null && dnImageUrls.size() > 0){
            return dnImageUrls.get(0);
        }else{
            return "";
        }
    }
}
