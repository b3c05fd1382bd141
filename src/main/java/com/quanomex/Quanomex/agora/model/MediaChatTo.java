/*
 * Serializable description of a voice chat to start: service type, both sides' identities, text,
 * partner and matching flag.
 */
package com.quanomex.Quanomex.agora.model;

import java.io.Serializable;

public class MediaChatTo implements Serializable {

    /**
     * 服务类型
     */
    public int serviceType;

    /**
     * 对方身份
     */
    public int dnAgainstIdentity;

    /**
     * 我的身份
     */
    public int dnMyIdentity;

    /**
     * 文案
     */
    public String dnDesc;

    /**
     * 与谁聊天
     */
    public int withWho;

    public boolean isMatching;
}
