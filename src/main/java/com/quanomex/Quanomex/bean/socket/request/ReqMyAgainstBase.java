/*
 * Base for request payloads that carry my identity and the other side's. The fields are protected,
 * so subclasses and outside callers reach them through these getters and setters.
 */
package com.quanomex.Quanomex.bean.socket.request;

import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;

public class ReqMyAgainstBase implements ISetDataTransPacket{

    public int getDnMyIdentity() {
        return dnMyIdentity;
    }

    public int getDnAgainstIdentity() {
        return dnAgainstIdentity;
    }

    public void setDnMyIdentity(int dnMyIdentity) {
        this.dnMyIdentity = dnMyIdentity;
    }

    public void setDnAgainstIdentity(int dnAgainstIdentity) {
        this.dnAgainstIdentity = dnAgainstIdentity;
    }

    protected int dnMyIdentity;

    protected int dnAgainstIdentity; //对方身份都希望传值过取
}
