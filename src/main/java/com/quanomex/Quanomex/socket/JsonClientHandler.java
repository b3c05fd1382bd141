/*
 * Runs the client side of one Netty connection. When the channel becomes active, it writes the
 * connect packet given to the constructor and then starts a heartbeat loop on the Android
 * Handler's thread. Each incoming DataTransPacket is rebroadcast as an app-internal Intent, and
 * any pipeline exception posts RECONNECT to the same Handler. The heartbeat field links
 * channelActive, which creates it, to channelInactive, which cancels it.
 */
package com.quanomex.Quanomex.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

public class JsonClientHandler extends ChannelInboundHandlerAdapter {

    private final String TAG="JsonClientHandler";

    /**
     * Packet sent as the first write on the channel, before any heartbeat.
     */
    private final DataTransPacket message;
    private Handler handler;
    private Context context;
    /**
     * Null until channelActive runs, hence the null check in channelInactive.
     */
    private Runnable heartbeat;

    public JsonClientHandler(DataTransPacket message, Context context, Handler handler) {
        this.message = message;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        ctx.writeAndFlush(message);
        // The first heartbeat runs at once, then every 30000 ms on the Handler's thread. The
        // callback reposts itself each run while the channel is active; channelInactive removes it.
        heartbeat = new Runnable() {
            @Override
            public void run() {
                if (!ctx.channel().isActive()) {
                    return;
                }
                SocketHelper.sendHeartbeat(ctx);
                handler.postDelayed(this, 30000);
            }
        };
        handler.postDelayed(heartbeat, 0);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (heartbeat != null) {
            // Without this removal the callback stays queued on the Handler, though it returns at
            // once when it finds the channel inactive.
            handler.removeCallbacks(heartbeat);
        }
        Log.i(TAG, "socketInit: 要执行断线重连");
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Message m = new Message();
        if(msg instanceof DataTransPacket){
            DataTransPacket dtp = (DataTransPacket)msg;
            m.what = dtp.pid;
            Log.i(TAG,"SocketCommandType: " + dtp.pid);
            Log.i(TAG, "收到消息: " + msg);
            Intent intent = new Intent();
            intent.setAction("com.quanomex.Quanomex.socket");
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("message_data", dtp);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Message msg = new Message();
        // The exception is neither logged nor passed on through super, and the channel is not
        // closed here; reconnecting is left to whatever handles RECONNECT on the Handler.
        msg.what = SocketCommandType.RECONNECT;
        handler.sendMessage(msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
        }
    }
}
