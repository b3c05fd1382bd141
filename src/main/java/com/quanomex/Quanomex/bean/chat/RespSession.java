/*
 * Session response listing RespSessionMsg entries in msgs.
 */
package com.quanomex.Quanomex.bean.chat;

import java.util.List;

public class RespSession {
    public List<RespSessionMsg> msgs;
}
