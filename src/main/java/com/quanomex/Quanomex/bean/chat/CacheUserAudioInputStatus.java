/*
 * Holds the identity pair and whether audio input is open.
 */
package com.quanomex.Quanomex.bean.chat;

/**
 * 缓存用户语音输入状态，区分聊天双方的身份
 */
public class CacheUserAudioInputStatus {
    public int otherIdentity;
    public int myIdentity;
    public boolean isAudioOpen = false;
}
