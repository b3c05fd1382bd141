/*
 * Lazily created singleton holding three fixed label lists, each read by index: emotional state,
 * how long it has lasted, and what help was sought. init must be called before any getter. Each
 * call to init appends six more entries to every list, so it is meant to run once. After a single
 * init, valid positions are 0 to 5, and any other position makes List.get throw
 * IndexOutOfBoundsException.
 */
package com.quanomex.Quanomex.exactreservation;

import java.util.ArrayList;
import java.util.List;

public class RobInfoManager {

    private static RobInfoManager instance;
    private RobInfoManager() {

    }
    /**
     * The instance is created on the first call and the same one is returned on every later call.
     */
    public static RobInfoManager getInstance() {
        if (instance == null) {
            instance = new RobInfoManager();
        }
        return  instance;
    }

    private List<String> emoState = new ArrayList<>();
    private List<String> emoStateTime = new ArrayList<>();
    private List<String> isHelp = new ArrayList<>();

    public void init() {
        emoState.add("不愉快");
        emoState.add("愉快");
        emoState.add("激动");
        emoState.add("平静");
        emoState.add("紧张");
        emoState.add("松弛");

        emoStateTime.add("两周");
        emoStateTime.add("一个月");
        emoStateTime.add("三个月");
        emoStateTime.add("六个月");
        emoStateTime.add("一年");
        emoStateTime.add("两年以上");

        isHelp.add("自己承受");
        isHelp.add("朋友倾诉");
        isHelp.add("倾诉咨询1-3次");
        isHelp.add("倾诉咨询多次");
        isHelp.add("医院就诊1-3次");
        isHelp.add("医院就诊多次");
    }

    /**
     * After one init, getEmoState(1) returns "愉快", the second label added.
     */
    public String getEmoState(int pos) {
        return emoState.get(pos);
    }
    public String getEmoStateTime(int pos) {
        return emoStateTime.get(pos);
    }
    public String getHelp(int pos) {
        return isHelp.get(pos);
    }
}
