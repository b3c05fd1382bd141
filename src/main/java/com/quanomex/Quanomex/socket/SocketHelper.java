/*
 * Opens and uses the chat socket. connect builds a USER_CONNECT packet from the user bean and
 * hands it to JsonClientInitializer along with the context and Handler. It then connects
 * synchronously and reports the result through SocketLoginListener, also storing the channel on a
 * VoiceChatService context. sendMessage wraps a payload and writes it on that stored channel.
 * sendHeartbeat is what JsonClientHandler's heartbeat loop calls with its own context.
 */
package com.quanomex.Quanomex.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.bean.ReqUserConnect;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.DataTransPacket;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.quanomex.Quanomex.bean.socket.request.ReqHeartBeat;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class SocketHelper {

    /**
     * 连接服务器
     *
     * @param context
     * @param handler
     * @param bean
     */
    public static void connect(Context context, Handler handler, UserBean bean, SocketLoginListener loginListener) {
        // Does nothing, and calls neither listener method, while MyApplication's chatChannel
        // exists and is still active.
        if (MyApplication.getInstance().chatChannel == null || !MyApplication.getInstance().chatChannel.isActive()) {
            ReqUserConnect cp=new ReqUserConnect();
            cp.dnAccountId = bean.dnAccountId;
            cp.dnUserId = bean.dnUserId;
            // 1 when the app is in guider mode, otherwise 0.
            cp.dnRole = MyApplication.isGuider?1:0;
            cp.dnToken = bean.dnToken;
            DataTransPacket message = new DataTransPacket(cp);
            message.pid = SocketCommandType.USER_CONNECT;
            message.seq = 1;
            Log.d("socketInit ","socketInit "+JSON.toJSONString(cp));

            // This check comes after the packet is built but before any network work; like the
            // active-channel case, it returns without notifying the listener.
            if(bean.dnIp == null || bean.dnPort==0){
                MyApplication.makeShortToast("无法连接到服务器！");
                return;
            }

            // Declared outside the try so the catch block can shut down the group's threads if
            // setup or connect throws.
            NioEventLoopGroup mGroup = null;
            try {
                final Bootstrap bootstrap = new Bootstrap();
                //创建事件处理器
                mGroup = new NioEventLoopGroup();
                bootstrap.group(mGroup);
                bootstrap.channel(NioSocketChannel.class);
                bootstrap.handler(new JsonClientInitializer(message, context, handler));
                bootstrap.option(ChannelOption.SO_KEEPALIVE,true);
                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
                // sync() blocks the calling thread until the attempt finishes (the connect timeout
                // is 5000 ms) and rethrows a failed attempt's cause, which lands in the catch
                // block.
                ChannelFuture cf = bootstrap.connect(new InetSocketAddress(bean.dnIp, bean.dnPort)).sync();
                if (!cf.isSuccess()) {
                    // On this branch loginFail is reported only while the app is in the
                    // foreground; the catch block reports it unconditionally.
                    if (MyApplication.lifecycle.isForeground()) {
                        loginListener.loginFail();
                    }
                    mGroup.shutdownGracefully();
                    return;
                } else {
                    Channel mChannel = cf.channel();
                    // Stored so sendMessage can write on this channel later.
                    if (context instanceof VoiceChatService) {
                        ((VoiceChatService) context).mChannel = mChannel;
                    }
                    Log.i("socketInit", "socketInit: 连接成功！");
                    loginListener.loginSuccess(mChannel);
                }
            } catch (Exception e) {
                if (mGroup != null) {
                    mGroup.shutdownGracefully();
                }
                loginListener.loginFail();
            }
        }
    }

    public static void sendMessage(VoiceChatService service,  ISetDataTransPacket packet,int socketCommandType){
        DataTransPacket message=new DataTransPacket(packet);
        message.pid=socketCommandType;
        message.seq=1;
        Log.e("发送消息","向服务器发送消息"+JSON.toJSONString(message));
        // With no stored channel the packet is logged but dropped, and the caller is not told.
        if(service.mChannel != null){
            service.mChannel.writeAndFlush(message);
        }
    }

    public static void sendHeartbeat(ChannelHandlerContext ctx){
        // Unlike the other two packet builders, seq is left unset here.
        DataTransPacket message = new DataTransPacket(new ReqHeartBeat());
        message.pid = SocketCommandType.HEART_BEAT;
        Log.e("发送消息","向服务器发送心跳包");
        ctx.writeAndFlush(message);
    }
}
