/*
 * Request payload whose dnAction takes one of the three BLACK_ACTION values, applied to user
 * dnDirId under the given identity pair.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqBlack implements ISetDataTransPacket {
    public static final int BLACK_ACTION_ADD = 1;
    public static final int BLACK_ACTION_CANCLE = 0;
    public static final int BLACK_ACTION_REQ = 2;

    public int dnAction; // 参考 ReqBlack.BLACK_ACTION_XXXX

    public int dnDirId;
    public int dnMyIdentity;
    public int dnAgainstIdentity; //对方身份都希望传值过取

}
