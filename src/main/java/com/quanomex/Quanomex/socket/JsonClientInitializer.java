package com.quanomex.Quanomex.socket;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * Pipeline of the chat socket. Frames both ways are a 4-byte big-endian body length followed by
 * the UTF-8 JSON of a DataTransPacket: inbound frames are cut and parsed into DataTransPacket for
 * JsonClientHandler, outbound packets are framed by JsonMsgEncoder.
 */
public class JsonClientInitializer extends ChannelInitializer<SocketChannel> {

    private static final int MAX_FRAME_LENGTH = 10 * 1024 * 1024;

    private final DataTransPacket message;
    private final Context context;
    private final Handler handler;

    /** message is the login packet JsonClientHandler writes once the channel is active. */
    public JsonClientInitializer(DataTransPacket message, Context context, Handler handler) {
        this.message = message;
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Write-idle events after 30 s without output, the heartbeat period.
        pipeline.addLast(new IdleStateHandler(0, 30, 0, TimeUnit.SECONDS));
        pipeline.addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4));
        pipeline.addLast(new JsonPacketDecoder());
        pipeline.addLast(new JsonMsgEncoder());
        pipeline.addLast(new JsonClientHandler(message, context, handler));
    }

    /** One frame body (UTF-8 JSON) to a DataTransPacket. */
    static class JsonPacketDecoder extends MessageToMessageDecoder<ByteBuf> {
        private static final Charset UTF8 = Charset.forName("UTF-8");

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
            String json = msg.toString(UTF8);
            DataTransPacket packet = JSON.parseObject(json, DataTransPacket.class);
            if (packet != null) {
                out.add(packet);
            }
        }
    }
}
