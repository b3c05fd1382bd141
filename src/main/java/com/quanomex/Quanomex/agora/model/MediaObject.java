/*
 * Serializable pair of audio chat responses, held as first and second line.
 */
package com.quanomex.Quanomex.agora.model;

import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;

import java.io.Serializable;

public class MediaObject implements Serializable {
    public RespAudioChat firstLine;
    public RespAudioChat secondLine;
}
