/*
 * Reply body holding one integer switch value sent by the server.
 */
package com.quanomex.Quanomex.main.fragment;

public class RespUserIMSwitch {

    /**
     * IM开关
     */
    public int dnImSwitch;
}
