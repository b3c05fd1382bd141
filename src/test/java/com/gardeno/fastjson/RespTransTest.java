package com.gardeno.fastjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class RespTransTest {

    private static RespTrans reply(String json) {
        return JSON.parseObject(json, RespTrans.class);
    }

    @Test
    public void successIsAPositiveCodeAndDataParsesIntoItsType() {
        RespTrans ok = reply("{\"errCode\":1,\"errMsg\":\"\",\"dnData\":{\"errCode\":5},\"dnSysTime\":9}");
        assertTrue(ok.isOk());
        assertEquals(5, ok.toJavaObj(RespTrans.class).errCode);

        RespTrans unpaid = reply("{\"errCode\":77,\"dnData\":{}}");
        assertTrue(unpaid.isOk());
        assertTrue(unpaid.hasNanPayReserve());

        assertFalse(reply("{\"errCode\":0,\"errMsg\":\"no\"}").isOk());
        RespTrans refused = reply("{\"errCode\":-47,\"errMsg\":\"balance\"}");
        assertFalse(refused.isOk());
        assertFalse(refused.hasNanPayReserve());
        assertNull(refused.toJavaObj(RespTrans.class));
    }
}
