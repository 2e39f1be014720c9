/*
 * Runs the listening server and each connection's handshake. start() binds a single-thread Netty
 * server whose child pipelines decode one aggregated HTTP request. TunnelRequestHandler checks the
 * credentials and the target URI, opens the WebSocket connection on the same event loop, and waits
 * for a RemoteEvent before answering the client. config must be set before start(), and getPort()
 * shows whether the bind succeeded.
 */
package com.galsario.proxy;

import androidx.annotation.Nullable;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A local HTTP proxy that tunnels each connection over a WebSocket. The client sends one request
 * (CONNECT) with Proxy-Authorization (Basic, the relay's username and password) and the target in
 * the X-SP-WebSocketURI header; once the WebSocket is open it gets 200 and from then on its bytes
 * go to the WebSocket as binary frames and back.
 */
public class ProxyRelay {
    private static final Logger logger = LoggerFactory.getLogger("ST-H2W");

    /**
     * Request header carrying the ws or wss URI to tunnel to; a missing or unusable value gets
     * 400.
     */
    public static final String HEADER_WEBSOCKET_URI = "X-SP-WebSocketURI";

    /**
     * Events the local pipeline receives through RemoteToLocalHandler. READY answers the client
     * with 200 and starts the tunnel, and FAILED answers 502; each acts only before the tunnel is
     * ready.
     */
    public enum RemoteEvent {
        REMOTE_READY,
        REMOTE_FAILED
    }

    /**
     * host and port are read only by start(), while username, password and proxy are read on each
     * request, so changes to those reach later connections.
     */
    public static class ProxyConfig {
        public final String host;
        public final int port;
        public boolean debug;
        @Nullable
        public String username;
        @Nullable
        public String password;
        /**
         * Upstream HTTP proxy for the WebSocket connection; null connects directly.
         */
        @Nullable
        public volatile Proxy proxy;
        public boolean verifyCert = true;
        public long timeoutMs = 30_000L;
        @Nullable
        public String subprotocol;

        public ProxyConfig(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public boolean hasProxy() {
            // The volatile field is read once so the null, type and address checks all see the
            // same Proxy even if another thread replaces it.
            final Proxy proxy = this.proxy;
            // Only an HTTP proxy with an address counts; Proxy.NO_PROXY, whose type is DIRECT and
            // address null, returns false, as does a SOCKS proxy.
            return proxy != null && proxy.type() == Proxy.Type.HTTP && proxy.address() != null;
        }
    }

    private ProxyConfig config;
    /**
     * One event loop thread serves the server socket and every local connection. Because
     * TunnelRequestHandler reuses the local loop, it also serves every WebSocket connection; start
     * creates it and stop shuts it down.
     */
    private EventLoopGroup group;
    private Channel server;

    public ProxyRelay setConfig(ProxyConfig config) {
        this.config = config;
        return this;
    }

    public ProxyConfig getConfig() {
        return config;
    }

    /**
     * The port bound, or 0 when not running.
     */
    public synchronized int getPort() {
        // A bound NIO server channel's local address is an InetSocketAddress; with port 0 in the
        // config this returns the port the system chose.
        return server != null ? ((InetSocketAddress) server.localAddress()).getPort() : 0;
    }

    public synchronized ProxyRelay start() {
        // Calling start twice keeps the running server.
        if (server != null) {
            return this;
        }
        group = new NioEventLoopGroup(1);
        try {
            // Each accepted connection gets an HTTP codec, an aggregator that joins the request
            // into one FullHttpRequest of at most 65536 content bytes, and the tunnel handler. The
            // names "http" and "aggregator" are used later to remove them. sync() waits for the
            // bind, so a port already in use throws here.
            server = new ServerBootstrap()
                    .group(group)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline()
                                    .addLast("http", new HttpServerCodec())
                                    .addLast("aggregator", new HttpObjectAggregator(65536))
                                    .addLast("request", new TunnelRequestHandler());
                        }
                    })
                    .bind(config.host, config.port).sync().channel();
            logger.info("relay listening on {}", server.localAddress());
        } catch (Exception e) {
            logger.error("relay failed to start:\n", e);
            // A failed bind is undone: the group is shut down and both fields return to null, so
            // start() still returns this and getPort() reports 0.
            group.shutdownGracefully();
            group = null;
            server = null;
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            // Waits for the listening socket to close before its event loop is shut down; on a
            // stopped relay both checks skip.
            server.close().syncUninterruptibly();
            server = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
    }

    private boolean authorized(FullHttpRequest request) {
        // With no username configured, every request is let through and Proxy-Authorization is
        // ignored.
        if (config.username == null) {
            return true;
        }
        // The expected header is rebuilt per request and compared exactly; e.g. user "a" and
        // password "b" give "Basic YTpi".
        final String expected = "Basic " + Base64.getEncoder().encodeToString(
                (config.username + ":" + config.password).getBytes(StandardCharsets.UTF_8));
        return expected.equals(request.headers().get(HttpHeaderNames.PROXY_AUTHORIZATION));
    }

    private static void reply(Channel local, HttpResponseStatus status) {
        // Every error reply has an empty body with Content-Length 0, and the local connection
        // closes once the reply is written.
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.EMPTY_BUFFER);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, 0);
        // A 407 also tells the client to retry with Basic credentials.
        if (status == HttpResponseStatus.PROXY_AUTHENTICATION_REQUIRED) {
            response.headers().set(HttpHeaderNames.PROXY_AUTHENTICATE, "Basic realm=\"relay\"");
        }
        local.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * Handles the one request of a local connection, then steps aside for the tunnel.
     */
    private class TunnelRequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        /**
         * Set once the 200 is on its way. initChannel makes one handler per connection, and both
         * channels of a tunnel run on the same event loop, so this flag needs no locking.
         */
        private boolean ready;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
            final Channel local = ctx.channel();
            if (!authorized(request)) {
                logger.warn("relay refused {}: bad credentials", local.remoteAddress());
                reply(local, HttpResponseStatus.PROXY_AUTHENTICATION_REQUIRED);
                return;
            }
            final URI uri;
            try {
                // A value that doesn't parse as a URI gets 400.
                uri = new URI(request.headers().get(HEADER_WEBSOCKET_URI, ""));
            } catch (Exception e) {
                reply(local, HttpResponseStatus.BAD_REQUEST);
                return;
            }
            final String scheme = uri.getScheme();
            if (uri.getHost() == null || !("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))) {
                reply(local, HttpResponseStatus.BAD_REQUEST);
                return;
            }
            final int port = uri.getPort() > 0 ? uri.getPort() : "wss".equalsIgnoreCase(scheme) ? 443 : 80;
            // Stops reading from the client until the tunnel is ready, so bytes it sends early
            // stay in the socket instead of reaching the HTTP decoder; userEventTriggered turns
            // reading back on.
            local.config().setAutoRead(false);
            // createUnresolved skips the local DNS lookup when going through an upstream proxy; a
            // direct connection resolves the host right here.
            final InetSocketAddress target = config.hasProxy()
                    ? InetSocketAddress.createUnresolved(uri.getHost(), port)
                    : new InetSocketAddress(uri.getHost(), port);
            // The WebSocket channel joins the local channel's event loop, so both sides of a
            // tunnel run on one thread.
            new Bootstrap()
                    .group(local.eventLoop())
                    .channel(NioSocketChannel.class)
                    .handler(new WebSocketChannelInitializer(config, local, uri))
                    .connect(target)
                    .addListener((ChannelFutureListener) future -> {
                        // A failed TCP connect answers 502 and closes the local connection.
                        if (!future.isSuccess()) {
                            logger.warn("relay connect {} failed - {}", uri, future.cause().toString());
                            reply(local, HttpResponseStatus.BAD_GATEWAY);
                            return;
                        }
                        // A WebSocket that closes before the tunnel is ready, while the client is
                        // still connected, also gets 502.
                        future.channel().closeFuture().addListener(f -> {
                            if (!ready && local.isActive()) {
                                reply(local, HttpResponseStatus.BAD_GATEWAY);
                            }
                        });
                    });
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Only the first READY or FAILED acts; later or other events go on down the pipeline.
            if (evt == RemoteEvent.REMOTE_READY && !ready) {
                ready = true;
                final Channel local = ctx.channel();
                // The 200 is written while the HTTP encoder is still in place. Only after it is
                // flushed are the aggregator, the codec and this handler removed, leaving the
                // local pipeline with raw bytes, and then reading resumes.
                local.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                                new HttpResponseStatus(200, "Connection established")))
                        .addListener((ChannelFutureListener) future -> {
                            local.pipeline().remove("aggregator");
                            local.pipeline().remove("http");
                            local.pipeline().remove(TunnelRequestHandler.this);
                            local.config().setAutoRead(true);
                        });
            } else if (evt == RemoteEvent.REMOTE_FAILED && !ready) {
                // A failure before the tunnel starts answers 502 and closes the local connection.
                reply(ctx.channel(), HttpResponseStatus.BAD_GATEWAY);
            } else {
                super.userEventTriggered(ctx, evt);
            }
        }
    }
}
