/*
 * Base model for screens that use the chat socket. The constructor keeps the Netty channel that
 * MyApplication holds at that moment, and subclasses supply onClick. send hands a packet and its
 * code to ChatUtils.sendMessage rather than writing to mChannel.
 */
package com.quanomex.Quanomex.base;

import android.view.View;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.socket.ISetDataTransPacket;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.gardeno.base.BaseModel;

import io.netty.channel.Channel;

/**
 * 基类
 */

public abstract class BaseSocketModel extends BaseModel {

    protected MyApplication myapp;
    protected Channel mChannel;

    public BaseSocketModel(BaseActivity context) {
        super(context);
        myapp = (MyApplication) context.getApplication();
        mChannel = myapp.chatChannel;

    }

    abstract public void onClick(View view);


    public void send(ISetDataTransPacket dataTransPacket,int code) {
        ChatUtils.sendMessage(dataTransPacket, code);
    }




}
