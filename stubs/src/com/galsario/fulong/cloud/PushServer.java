// Stands in for the maker's cloud push service (WebSocket): in-process, on the loopback interface.
package com.galsario.fulong.cloud;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

/**
 * Accepts push-channel connections whose Authorization is a signed-in session's bearer token and
 * sends each account's pushed messages to its connections. Once a connection of an account with a
 * message list ("messages" of its record) is open, it is told to fetch it: the command
 * "update_notification" (seconds to wait before the poll, 0). Port: setting "fulong.cloud.push.port"
 * (0 = any free port).
 */
public final class PushServer {
    private final LocalCloud cloud;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Map<String, Set<Channel>> channels = new ConcurrentHashMap<>();
    private final Channel server;

    PushServer(LocalCloud cloud) throws InterruptedException {
        this.cloud = cloud;
        final int port = Integer.getInteger("fulong.cloud.push.port", 0);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new AuthHandler(), new WebSocketServerProtocolHandler("/ws"));
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).sync().channel();
    }

    /** The address clients connect to. */
    public String getAddress() {
        return "ws://localhost:" + ((InetSocketAddress) server.localAddress()).getPort() + "/ws";
    }

    /** Sends a message to every push connection of the account; returns how many got it. */
    public int push(String email, String message) {
        final Set<Channel> set = channels.get(email.toLowerCase(java.util.Locale.ROOT));
        int sent = 0;
        if (set != null) {
            for (Channel ch : set) {
                if (ch.isActive()) {
                    ch.writeAndFlush(new TextWebSocketFrame(message));
                    sent++;
                }
            }
        }
        return sent;
    }

    void stop() {
        server.close();
        group.shutdownGracefully();
    }

    private class AuthHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                final String auth = ((FullHttpRequest) msg).headers().get("Authorization");
                final String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                final com.google.gson.JsonObject account = cloud.account(token);
                if (account == null) {
                    ((FullHttpRequest) msg).release();
                    ctx.writeAndFlush(new DefaultFullHttpResponse(((FullHttpRequest) msg).protocolVersion(),
                            HttpResponseStatus.UNAUTHORIZED)).addListener(f -> ctx.close());
                    return;
                }
                final String email = account.get("email").getAsString().toLowerCase(java.util.Locale.ROOT);
                final Set<Channel> set = channels.computeIfAbsent(email, k -> ConcurrentHashMap.newKeySet());
                set.add(ctx.channel());
                ctx.channel().closeFuture().addListener(f -> set.remove(ctx.channel()));
                if (account.has("messages")) ctx.pipeline().addLast(new MessageNotice());
                ctx.pipeline().remove(this);
            }
            ctx.fireChannelRead(msg);
        }
    }

    /** Tells the client, once the WebSocket handshake is done, that its account's messages are ready. */
    private static final class MessageNotice extends ChannelInboundHandlerAdapter {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                ctx.writeAndFlush(new TextWebSocketFrame("{\"commands\":{\"update_notification\":0}}"));
            }
            super.userEventTriggered(ctx, evt);
        }
    }
}
