/*
 * Sits in the local client's pipeline and holds the remote WebSocket channel it writes to. Each
 * read becomes one flushed frame write, with no batching, and an error closes the local channel.
 */
package com.galsario.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On the local side: bytes read from the local connection go to the WebSocket as binary frames.
 */
public class LocalToRemoteHandler extends ChannelInboundHandlerAdapter {
    private static final Logger logger = LoggerFactory.getLogger("ST-H2W");

    private final Channel remote;

    public LocalToRemoteHandler(Channel remote) {
        this.remote = remote;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof ByteBuf) {
            ByteBuf buf = (ByteBuf) msg;
            if (buf.isReadable()) {
                // The frame takes over the buffer, so it isn't released here; Netty releases it
                // once the frame has been written.
                remote.writeAndFlush(new BinaryWebSocketFrame(buf));
                return;
            }
        }
        // Empty buffers and non-buffer messages have nowhere to go, so they are released here so
        // they don't leak.
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The logger name matches ProxyRelay and RemoteToLocalHandler, so all tunnel logs share
        // one logger.
        logger.warn("local {} - {}", ctx.channel().remoteAddress(), cause.toString());
        ctx.close();
    }
}
