/*
 * A response with a user id and a state. canRepeatHello is true only when dnState is 1; 0 or any
 * other value means false.
 */
package com.quanomex.Quanomex.chat;

public class RespCanRepeatHello {
    public int dnDirUserId;
    public int dnState;
    public final int STATE_SAYHI_YES = 1;
    public final int STATE_SAYHI_NO = 0;

    public boolean canRepeatHello()
    {
        return (dnState == STATE_SAYHI_YES);
    }
}
