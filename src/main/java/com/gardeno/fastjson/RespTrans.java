/*
 * Carries a server reply decoded by fastjson: an error code and message, a payload in dnData, a
 * body and a server time.
 */
package com.gardeno.fastjson;

import com.alibaba.fastjson.JSON;

/**
 * RespTrans 响应
 * RespTrans <br/>
 *
 */

public class RespTrans {
    public int errCode;
    public String errMsg;
    public Object dnData;
    public Object body;
    public long dnSysTime;

    public RespTrans() {

    }
    
    public <T> T toJavaObj(Class<T> clazz) {
        // dnData is first turned into text with String.valueOf and then parsed again into the
        // requested class.
        return JSON.parseObject(String.valueOf(dnData), clazz);
    }
    
    public boolean isOk() {
        // Only positive codes count as success, so 0 and negative codes do not.
        return errCode > 0;
    }
    public boolean hasNanPayReserve() {
        return errCode == 77;
    }
}
