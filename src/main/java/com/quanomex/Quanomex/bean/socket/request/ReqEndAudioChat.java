/*
 * Adds an audio chat id, with its getter and setter, to the inherited identity pair; runImpl is
 * empty.
 */
package com.quanomex.Quanomex.bean.socket.request;

public class ReqEndAudioChat extends ReqMyAgainstBase {

    public void runImpl() throws Throwable {

    }

    /**
     * dnAudioChatId
     */
    public long dnAudioChatId;

    public long getDnAudioChatId() {
        return dnAudioChatId;
    }

    public void setDnAudioChatId(long dnAudioChatId) {
        this.dnAudioChatId = dnAudioChatId;
    }

}
