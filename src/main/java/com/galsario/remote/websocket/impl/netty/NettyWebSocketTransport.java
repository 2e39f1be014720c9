/*
 * Runs one WebSocket client connection on a single-threaded Netty event loop group, so channel
 * callbacks, ping scheduling and pingTask updates all happen on one thread. connect builds the
 * headers, an optional TLS layer and the pipeline. FrameHandler then drives the handshake,
 * delivers frames to the listener and reports status. Callbacks compare their channel with the
 * volatile current one, together with the closing flag, to report IDLE for closes the app asked
 * for or stale channels, and DISCONNECTED otherwise. Events that arrive before setListeners are
 * dropped.
 */
package com.galsario.remote.websocket.impl.netty;

import com.galsario.remote.websocket.WebSocketConnection;
import com.galsario.remote.websocket.service.WebSocketAddress;
import com.galsario.remote.websocket.service.WebSocketHandlerSet;
import com.galsario.remote.websocket.service.WebSocketTransport;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket transport on Netty: one connection, text frames, pings at the configured interval.
 * Status goes connecting (1), handshaking (2), connected (4), then disconnected (5) when the link
 * drops, or idle (0) after disconnect().
 */
public class NettyWebSocketTransport implements WebSocketTransport {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WS");

    /**
     * A single thread serves every channel this transport opens, which is what lets pingTask and
     * pingChannel go without locks or volatile.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private volatile WebSocketHandlerSet.WebSocketListener listener;
    private volatile WebSocketHandlerSet.WebSocketStatusListener statusListener;
    private volatile Channel channel;
    private volatile long pingInterval;
    /**
     * Set by disconnect and cleared by connect; it tells the close and failure paths that the app
     * asked for this close.
     */
    private volatile boolean closing;
    /**
     * Touched only on the event loop thread, from schedulePing and channelInactive; pingChannel
     * records which channel the task writes to.
     */
    private ScheduledFuture<?> pingTask;
    private Channel pingChannel;

    @Override
    public void setListeners(WebSocketHandlerSet.WebSocketListener listener, WebSocketHandlerSet.WebSocketStatusListener statusListener) {
        this.listener = listener;
        this.statusListener = statusListener;
    }

    private void status(int status, int error) {
        final WebSocketHandlerSet.WebSocketStatusListener l = statusListener;
        if (l != null) {
            l.onStatusChanged(status, error);
        }
    }

    /**
     * Synchronized with disconnect, so the two never interleave their updates of closing and
     * channel.
     */
    @Override
    public synchronized void connect(WebSocketConnection connection) {
        closing = false;
        pingInterval = connection.getPingInterval();
        final WebSocketAddress address = connection.getAddress();
        final HttpHeaders headers = new DefaultHttpHeaders();
        if (connection.getUserAgent() != null) {
            headers.add("User-Agent", connection.getUserAgent());
        }
        if (connection.getAuthorization() != null) {
            headers.add("Authorization", connection.getAuthorization());
        }
        if (connection.getDeviceUuid() != null) {
            headers.add("X-Device-UUID", connection.getDeviceUuid());
        }
        // Version 13 handshake with no subprotocol and extensions allowed; the headers built above
        // go out with the upgrade request.
        final WebSocketClientHandshaker handshaker = WebSocketClientHandshakerFactory.newHandshaker(
                address.getUri(), WebSocketVersion.V13, null, true, headers);
        final SslContext ssl;
        try {
            // A TLS context is built only for wss; for ws it stays null and initChannel adds no
            // TLS handler.
            ssl = address.isSecure() ? SslContextBuilder.forClient().build() : null;
        } catch (Exception e) {
            LOG.error("ssl setup failed:\n", e);
            // A TLS setup failure ends connect before any channel exists and is reported as
            // DISCONNECTED with error -1.
            status(WebSocketHandlerSet.STATUS_DISCONNECTED, -1);
            return;
        }
        final Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        final ChannelPipeline p = ch.pipeline();
                        if (ssl != null) {
                            // Passing host and port, with the HTTPS endpoint identification set
                            // next, makes the engine check the server certificate against the host
                            // name.
                            final SslHandler sslHandler = ssl.newHandler(ch.alloc(), address.getHost(), address.getPort());
                            final SSLParameters params = sslHandler.engine().getSSLParameters();
                            params.setEndpointIdentificationAlgorithm("HTTPS");
                            sslHandler.engine().setSSLParameters(params);
                            p.addLast(sslHandler);
                        }
                        // If nothing is read for this many milliseconds, the handler raises an
                        // exception, and exceptionCaught answers it by closing the channel.
                        if (connection.getReadTimeout() > 0) {
                            p.addLast(new ReadTimeoutHandler(connection.getReadTimeout(), TimeUnit.MILLISECONDS));
                        }
                        // The aggregator joins the HTTP upgrade response into one FullHttpResponse
                        // of at most 65536 bytes, which finishHandshake needs.
                        p.addLast(new HttpClientCodec(), new HttpObjectAggregator(65536), new FrameHandler(handshaker));
                    }
                });
        if (connection.getConnectionTimeout() > 0) {
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connection.getConnectionTimeout());
        }
        // Reported before connecting, so CONNECTING comes ahead of any failure or HANDSHAKING
        // report for this attempt.
        status(WebSocketHandlerSet.STATUS_CONNECTING, 0);
        final ChannelFuture future = bootstrap.connect(address.getHost(), address.getPort());
        channel = future.channel();
        future.addListener(f -> {
            if (!f.isSuccess()) {
                LOG.warn("connect failed: {}", String.valueOf(f.cause()));
                // A failed attempt that was cancelled by disconnect or replaced by a newer connect
                // reports IDLE; only the current attempt reports DISCONNECTED. Both carry -1.
                status(closing || channel != future.channel() ? WebSocketHandlerSet.STATUS_IDLE : WebSocketHandlerSet.STATUS_DISCONNECTED, -1);
            }
        });
    }

    @Override
    public synchronized void disconnect(boolean immediately) {
        // Clearing channel makes later send and setPingInterval calls do nothing, and makes this
        // channel's callbacks report IDLE.
        closing = true;
        final Channel ch = channel;
        channel = null;
        if (ch == null) {
            return;
        }
        if (!immediately && ch.isActive()) {
            ch.writeAndFlush(new CloseWebSocketFrame());
        }
        ch.close();
    }

    @Override
    public void send(String message) {
        final Channel ch = channel;
        if (ch != null && ch.isActive()) {
            ch.writeAndFlush(new TextWebSocketFrame(message));
        }
    }

    @Override
    public void setPingInterval(long intervalMillis) {
        // The value is stored even with no channel, so the next handshake picks it up; on a live
        // channel the task is rebuilt on the event loop thread.
        pingInterval = intervalMillis;
        final Channel ch = channel;
        if (ch != null && ch.isActive()) {
            ch.eventLoop().execute(() -> schedulePing(ch));
        }
    }

    private void schedulePing(Channel ch) {
        // The old task is cancelled first, so at most one ping task exists; an interval of 0 or
        // less leaves pings off.
        if (pingTask != null) {
            pingTask.cancel(false);
            pingTask = null;
        }
        final long interval = pingInterval;
        if (interval > 0) {
            pingTask = ch.eventLoop().scheduleAtFixedRate(
                    () -> ch.writeAndFlush(new PingWebSocketFrame()), interval, interval, TimeUnit.MILLISECONDS);
            pingChannel = ch;
        }
    }

    private class FrameHandler extends SimpleChannelInboundHandler<Object> {
        private final WebSocketClientHandshaker handshaker;

        FrameHandler(WebSocketClientHandshaker handshaker) {
            this.handshaker = handshaker;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            status(WebSocketHandlerSet.STATUS_HANDSHAKING, 0);
            handshaker.handshake(ctx.channel());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            final Channel current = channel;
            // Only this channel's ping task is cancelled, so a late close of an old channel can't
            // stop a newer channel's pings.
            if (pingTask != null && pingChannel == ctx.channel()) {
                pingTask.cancel(false);
                pingTask = null;
            }
            final WebSocketHandlerSet.WebSocketListener l = listener;
            // Called only after a completed handshake, so a failed or aborted handshake gives
            // neither onOpen nor onClosed.
            if (l != null && handshaker.isHandshakeComplete()) {
                l.onClosed();
            }
            // IDLE when the app closed the channel or it is no longer current; DISCONNECTED for an
            // unexpected drop of the current channel.
            status(closing || current != ctx.channel() ? WebSocketHandlerSet.STATUS_IDLE : WebSocketHandlerSet.STATUS_DISCONNECTED, 0);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            final WebSocketHandlerSet.WebSocketListener l = listener;
            // Until the handshake completes, the message here is the aggregated upgrade response;
            // finishHandshake throws on a rejected upgrade, and exceptionCaught then closes the
            // channel.
            if (!handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
                // Pings start once the channel carries WebSocket frames, and listeners get onOpen
                // before the CONNECTED status.
                schedulePing(ctx.channel());
                if (l != null) {
                    l.onOpen();
                }
                status(WebSocketHandlerSet.STATUS_CONNECTED, 0);
                return;
            }
            final WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof TextWebSocketFrame) {
                if (l != null) {
                    l.onMessage(((TextWebSocketFrame) frame).text());
                }
            } else if (frame instanceof BinaryWebSocketFrame) {
                if (l != null && l.isBinaryMode()) {
                    l.onMessage(frame.content().toString(java.nio.charset.StandardCharsets.UTF_8));
                }
            } else if (frame instanceof PingWebSocketFrame) {
                // retain is needed because SimpleChannelInboundHandler releases the ping after
                // this method returns, while the pong reuses its payload buffer.
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof CloseWebSocketFrame) {
                status(WebSocketHandlerSet.STATUS_CLOSING, ((CloseWebSocketFrame) frame).statusCode());
                ctx.close();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Every error, including a read timeout or a rejected handshake, ends in a close, so
            // the final status comes from channelInactive.
            LOG.warn("websocket error: {}", String.valueOf(cause));
            ctx.close();
        }
    }
}
