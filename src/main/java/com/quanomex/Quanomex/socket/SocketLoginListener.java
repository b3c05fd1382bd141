/*
 * Receives the outcome of SocketHelper.connect: the connected channel on success, or a failure
 * signal.
 */
package com.quanomex.Quanomex.socket;

import io.netty.channel.Channel;

public interface SocketLoginListener {

    void loginSuccess(Channel mChannel);

    void loginFail();
}
