/*
 * A response with a single dnMaSw int. Its constants give OFF as 0 and ON as 1.
 */
package com.quanomex.Quanomex.chat;

public class RespVoiceStatus {
    public int dnMaSw;

    public static final int OFF = 0;
    public static final int ON = 1;
}
