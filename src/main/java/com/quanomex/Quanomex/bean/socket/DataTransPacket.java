/*
 * Wraps a payload with a protocol type and sequence number. toString serializes the whole packet
 * to JSON. toJavaObj parses data's string form into the given class, so data must be set first.
 */
package com.quanomex.Quanomex.bean.socket;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 数据传输的javabean 或 request ,response 并且提供快速对象转换的接口.
 */
public class DataTransPacket implements Serializable {

    public int pid; // 协议类型
    public int seq;
    public Object data = null;

    public DataTransPacket(final Object dataobj) {
        super();
        data = dataobj;
    }

    public DataTransPacket() {
        super();
    }

    public <T> T toJavaObj(Class<T> c) {
        return JSON.parseObject(data.toString(), c);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
