/*
 * Wraps a list of ChatVoiceFile entries under the key dnList.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class ChatVoiceFileBean {
    public List<ChatVoiceFile> dnList;
}
