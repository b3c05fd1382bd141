/*
 * Frames each outgoing DataTransPacket as a 4-byte big-endian length followed by its fastjson JSON
 * in UTF-8, so the receiver can split messages on the stream.
 */
package com.quanomex.Quanomex.socket;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.UnsupportedEncodingException;

public class JsonMsgEncoder extends MessageToByteEncoder<DataTransPacket> {

    private byte[] convertToBytes(DataTransPacket car) {
        //把对象转换为字符串的方法，使用fastjson
        String json = JSON.toJSONString(car);
        Log.d("JsonMsgEncoder", "向服务器发送消息：" + json);
        //把字符串转换为byte数组
        byte[] buf = null;
        try {
            buf = json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return buf;
    }

    //关键是实现这个方法，这个方法决定报文的格式
    @Override
    protected void encode(ChannelHandlerContext ctx, DataTransPacket msg, ByteBuf out) throws Exception {
        //先把消息对象转换为字符串，然后再转为byte数组
        byte[] body = convertToBytes(msg);
        // The length counts bytes, not characters: a 10-character body with 2 Chinese characters
        // is 8 + 2×3 = 14 bytes, written as 00 00 00 0E.
        int dataLength = body.length;
        out.writeInt(dataLength);
        out.writeBytes(body);
    }
}
