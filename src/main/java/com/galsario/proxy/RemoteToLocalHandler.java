/*
 * Couples the WebSocket channel of one tunnel to its local client channel. RemoteEvents cross here
 * from the WebSocket pipeline to the local one, where TunnelRequestHandler acts on them, and an
 * exception closes the WebSocket channel.
 */
package com.galsario.proxy;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On the WebSocket side: the payload of each data frame goes to the local connection as plain
 * bytes, and the relay's events are passed to the local pipeline.
 */
public class RemoteToLocalHandler extends ChannelInboundHandlerAdapter {
    private static final Logger logger = LoggerFactory.getLogger("ST-H2W");

    private final Channel local;

    public RemoteToLocalHandler(Channel local) {
        this.local = local;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof BinaryWebSocketFrame || msg instanceof TextWebSocketFrame
                || msg instanceof ContinuationWebSocketFrame) {
            // The frame's content is handed to the local write without a retain, so that write
            // owns and releases it. Releasing the frame as well would free the same buffer. Text
            // frames pass as their raw bytes and fragmented messages piece by piece.
            local.writeAndFlush(((WebSocketFrame) msg).content());
        } else {
            // Ping, pong, close and any other messages are released, not forwarded.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof ProxyRelay.RemoteEvent) {
            // fireUserEventTriggered starts at the head of the local pipeline, so the event
            // reaches TunnelRequestHandler while it is still installed.
            local.pipeline().fireUserEventTriggered(evt);
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.warn("remote {} - {}", ctx.channel().remoteAddress(), cause.toString());
        // Closing the WebSocket channel before the tunnel is ready makes ProxyRelay's close
        // listener answer the client with 502.
        ctx.close();
    }
}
