/*
 * Response holder with one public long dnOrderId; it implements no interfaces.
 */
package com.quanomex.Quanomex.exactreservation.bean.resp;

public class Resp113 {

    /** id */
    public long dnOrderId;
}
