/*
 * Builds the Netty client pipeline for one outbound WebSocket connection that relays traffic for
 * an already open local channel. The constructor prepares a TLS context for wss URIs. initChannel
 * stacks optional HTTP proxy, TLS and read-timeout handlers ahead of the HTTP codec, the
 * aggregator and the WebSocket handshake handler. When the handshake completes, the listener adds
 * a keep-alive pinger, installs relay handlers on both channels, ties each channel's close to
 * closing the other, and fires REMOTE_READY. An exception instead fires REMOTE_FAILED and closes
 * the remote channel.
 */
package com.galsario.proxy;

import com.galsario.proxy.ProxyRelay.ProxyConfig;
import com.galsario.proxy.ProxyRelay.RemoteEvent;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleUserEventChannelHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler.ClientHandshakeStateEvent;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketChannelInitializer extends ChannelInitializer<SocketChannel> {
    private static final Logger logger = LoggerFactory.getLogger("ST-H2W");

    private final ProxyConfig options;
    /**
     * The local channel whose traffic is relayed; it gets the LocalToRemoteHandler and is closed
     * when the remote side closes.
     */
    private final Channel channel;
    private final URI uri;
    /**
     * Null means no TLS handler is added; it is read only when initChannel runs.
     */
    private SslContext sslContext;

    public WebSocketChannelInitializer(ProxyConfig options, Channel local, URI uri) {
        logger.trace("<init> channel={} uri=<{}>", local, uri);
        this.options = options;
        this.channel = local;
        this.uri = uri;

        // The scheme check ignores case, and with verifyCert off any server certificate is
        // accepted; a failed build is only logged, leaving sslContext null, so the connection goes
        // ahead without TLS.
        if (uri != null && uri.getScheme().equalsIgnoreCase("wss")) {
            try {
                SslContextBuilder builder = SslContextBuilder.forClient();
                if (!options.verifyCert) {
                    builder.trustManager(InsecureTrustManagerFactory.INSTANCE);
                }
                sslContext = builder.build();
            } catch (SSLException e) {
                logger.warn("Failed to init ssl - {}", e.getMessage());
            }
        }
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        logger.trace("initChannel");
        // Add http proxy handler
        if (options.hasProxy()) {
            // Added first so the proxy tunnel is set up before TLS and the WebSocket handshake
            // pass through it.
            ch.pipeline().addLast(
                    new HttpProxyHandler(options.proxy.address()));
        }

        if (sslContext != null ) {
            ch.pipeline().addLast(sslContext.newHandler(ch.alloc(),
                    uri.getHost(),
                    uri.getPort()));
        }

        if (options.timeoutMs > 0) {
            // toSeconds truncates, so a timeoutMs of 45500 becomes a 45 second read timeout.
            ch.pipeline().addLast(new ReadTimeoutHandler(
                    (int) TimeUnit.MILLISECONDS.toSeconds(options.timeoutMs)
            ));
        }

        // The codec and the 64 KiB aggregator hand the handshake response to the protocol handler
        // as one message; the V13 handshake uses the configured subprotocol, no extensions, no
        // extra headers and a 65535-byte frame payload limit.
        ch.pipeline().addLast(
                new HttpClientCodec())
        .addLast(
                new HttpObjectAggregator(65536))
        .addLast(
                new WebSocketClientProtocolHandler(
                        uri,
                        WebSocketVersion.V13,
                        options.subprotocol,
                        false,
                        null,
                        65535))
        .addLast(new SimpleUserEventChannelHandler<ClientHandshakeStateEvent>() {
            @Override
            protected void eventReceived(ChannelHandlerContext ctx, ClientHandshakeStateEvent evt) throws Exception {
                logger.info("channel {} - {} event {}",
                        ctx.channel().localAddress(),
                        ctx.channel().remoteAddress(),
                        evt);

                if (ClientHandshakeStateEvent.HANDSHAKE_COMPLETE.equals(evt)) {
                    if (options.timeoutMs > 0) {
                        // Ping at half the read timeout to keep the connection alive
                        double periodSec = Math.ceil(
                                TimeUnit.MILLISECONDS.toSeconds(options.timeoutMs) / 2.0f);
                        // Worked number: timeoutMs 45000 gives 45 s, half is 22.5, rounded up to
                        // 23, so a ping is written after 23 s with no writes.
                        ctx.pipeline().addLast(new IdleStateHandler(0, (int) periodSec, 0) {
                            @Override
                            protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt) throws Exception {
                                logger.trace("evt={} ctx={}", evt, ctx);
                                if (evt.state() == IdleState.WRITER_IDLE) {
                                    ctx.writeAndFlush(new PingWebSocketFrame());
                                }
                            }
                        });
                    }

                    // Setup bi.direction relay
                    ctx.pipeline().addLast(new RemoteToLocalHandler(channel)).remove(this);
                    // When the remote channel closes, an empty buffer is written to the local
                    // channel, and the local channel closes once that write completes, after
                    // anything queued before it.
                    ctx.channel().closeFuture().addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            logger.warn("Remote connection lost {}",
                                    future.channel().remoteAddress());
                            channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
                        }
                    });

                    // The mirror direction: local reads go to the remote channel, and a local
                    // close flushes and then closes the remote one.
                    channel.pipeline().addLast(new LocalToRemoteHandler(ctx.channel()));
                    channel.closeFuture().addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            logger.warn("Local connection lost {}",
                                    future.channel().remoteAddress());
                            ctx.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
                        }
                    });

                    // Fired from the head of the remote pipeline, so the newly added relay handler
                    // also sees it.
                    ctx.pipeline().fireUserEventTriggered(RemoteEvent.REMOTE_READY);
                }
            }
        })
        .addLast(new ChannelInboundHandlerAdapter() {
            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                logger.warn("{}", cause.toString());
                // The event passes through the whole remote pipeline before the close, and the
                // exception is not passed on.
                ctx.pipeline()
                        .fireUserEventTriggered(RemoteEvent.REMOTE_FAILED)
                        .close();
            }
        });
    }

    public WebSocketChannelInitializer withSslContext(SslContext sslContext) {
        // Replaces any context the constructor built and must be called before the channel is
        // initialized; host and port still come from uri, which must then be non-null.
        this.sslContext = sslContext;
        return this;
    }
}
