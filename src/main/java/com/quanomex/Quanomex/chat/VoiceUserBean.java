/*
 * Holds four int values named myId, otherId, UserNumbers and channelId as a Serializable bean,
 * with one getter and one setter per field; fields start at 0 until set.
 */
package com.quanomex.Quanomex.chat;

import java.io.Serializable;

public class VoiceUserBean implements Serializable {
    private  int myId;
    private  int otherId;
    private  int UserNumbers;
    private  int channelId;

    public void VoiceUserBean(){

    }
    /**
     * The only constructor, so every instance is built with all four values supplied.
     */
    public VoiceUserBean(int myId, int otherId, int UserNumbers, int channelId) {
        super();
        this.myId = myId;
        this.otherId = otherId;
        this.UserNumbers = UserNumbers;
        this.channelId = channelId;
    }

    public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public int getOtherId() {
        return otherId;
    }

    public void setOtherId(int otherId) {
        this.otherId = otherId;
    }

    public int getUserNumbers() {
        return UserNumbers;
    }

    public void setUserNumbers(int userNumbers) {
        UserNumbers = userNumbers;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

}
