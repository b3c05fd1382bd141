/*
 * Maps a mood area from the JSON keys dnAreaName, dnAlias and dnAreaColor onto readable fields. It
 * keeps the local selected flag out of output and sorts by ascending id.
 */
package com.quanomex.Quanomex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MoodBean implements Comparable<MoodBean> {

    public int id;
    @JSONField(name = "dnAreaName")
    public String mood;
    @JSONField(name = "dnAlias")
    public String moodDetail;
    @JSONField(name = "dnAreaColor")
    public String moodColor;
    @JSONField(serialize = false)
    public boolean selected = false;

    @Override
    @JSONField(deserialize=false,serialize=false)
    public int compareTo(MoodBean another) {
        // Ids 3 and 7 give -4, so id 3 sorts first.
        return this.id - another.id;
    }
}
