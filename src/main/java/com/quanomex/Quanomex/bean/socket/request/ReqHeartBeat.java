/*
 * Request payload type that declares no fields, so it carries nothing.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqHeartBeat implements ISetDataTransPacket {
}
