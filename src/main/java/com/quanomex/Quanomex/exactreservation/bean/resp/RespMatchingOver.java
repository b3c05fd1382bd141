/*
 * Socket response packet implementing IRespDataTransPacket, carrying only a long dnOrderId.
 */
package com.quanomex.Quanomex.exactreservation.bean.resp;

import com.quanomex.Quanomex.bean.socket.IRespDataTransPacket;

public class RespMatchingOver implements IRespDataTransPacket {
    public long dnOrderId;
}
