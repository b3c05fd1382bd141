/*
 * Empty marker interface; it declares no members for response payload types.
 */
package com.quanomex.Quanomex.bean.socket;

public interface IRespDataTransPacket {
}
