/*
 * Starts a loopback Netty WebSocket server that answers each binary frame with its bytes
 * upper-cased, and a ProxyRelay that needs a username and password. Each test opens a plain socket
 * to the relay, sends an HTTP CONNECT carrying Basic proxy credentials and a header naming the
 * WebSocket URI, then reads the response head. With the right credentials the relay answers 200,
 * and bytes written afterwards come back upper-cased from the server. With a wrong password it
 * answers 407. setUp and tearDown wrap every test, so each one gets a fresh server and relay.
 */
package com.galsario.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The local relay on loopback: an authorised client's bytes cross a WebSocket to a local server and back. */
public class ProxyRelayTest {
    private EventLoopGroup serverGroup;
    private Channel wsServer;
    private ProxyRelay relay;

    @Before
    public void setUp() throws Exception {
        // A single event-loop thread serves both the listening socket and its accepted
        // connections, which is enough for one test client.
        serverGroup = new NioEventLoopGroup(1);
        // a WebSocket server that answers each binary frame with its bytes upper-cased
        wsServer = new ServerBootstrap().group(serverGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The aggregator joins the upgrade request into one full HTTP message,
                        // which the WebSocket protocol handler needs before it can run the
                        // handshake on /ws. After the handshake, binary frames reach the last
                        // handler.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/ws"),
                                new SimpleChannelInboundHandler<BinaryWebSocketFrame>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) {
                                        ByteBuf in = frame.content();
                                        // Decoding as US-ASCII and upper-casing keeps the byte
                                        // count, so the eleven bytes sent come back as eleven
                                        // bytes.
                                        String text = in.toString(StandardCharsets.US_ASCII).toUpperCase();
                                        ctx.writeAndFlush(new BinaryWebSocketFrame(
                                                ctx.alloc().buffer().writeBytes(text.getBytes(StandardCharsets.US_ASCII))));
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        // The relay also listens on port 0, so it takes a free port that getPort reports to the
        // tests. The username and password set below are the credentials every CONNECT must carry.
        ProxyRelay.ProxyConfig config = new ProxyRelay.ProxyConfig("127.0.0.1", 0);
        config.username = "flow";
        config.password = "key";
        relay = new ProxyRelay().setConfig(config).start();
    }

    @After
    public void tearDown() {
        // The relay stops first. The WebSocket channel closes next, and its event loop shuts down
        // last, after the channel it served.
        relay.stop();
        wsServer.close().syncUninterruptibly();
        serverGroup.shutdownGracefully().syncUninterruptibly();
    }

    private String request(String user, String password) {
        // The WebSocket server was bound to port 0, so its real port is read back from the bound
        // channel.
        int wsPort = ((InetSocketAddress) wsServer.localAddress()).getPort();
        // Basic credentials are user and password joined by a colon, encoded as UTF-8 and then
        // Base64.
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // The CONNECT target is only a name. The X-SP-WebSocketURI header names the server's real
        // loopback port and path, and the empty line ends the request head.
        return "CONNECT relay:443 HTTP/1.1\r\nHost: relay:443\r\nProxy-Authorization: Basic " + auth
                + "\r\nX-SP-WebSocketURI: ws://127.0.0.1:" + wsPort + "/ws\r\n\r\n";
    }

    /**
     * Reads one byte at a time until the buffer ends with CRLF CRLF, so it never takes bytes past
     * the head. At end of stream it returns whatever arrived.
     */
    private static String readHead(InputStream in) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) break;
            head.write(b);
        }
        return head.toString("US-ASCII");
    }

    @Test
    public void tunnelPassesBytesBothWays() throws Exception {
        try (Socket client = new Socket("127.0.0.1", relay.getPort())) {
            // A five-second read timeout turns a stalled relay into a SocketTimeoutException
            // instead of a test that hangs.
            client.setSoTimeout(5000);
            OutputStream out = client.getOutputStream();
            InputStream in = client.getInputStream();
            out.write(request("flow", "key").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            assertTrue(readHead(in).startsWith("HTTP/1.1 200"));

            // "hello relay" is eleven ASCII bytes, the size of the reply buffer below.
            out.write("hello relay".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            byte[] reply = new byte[11];
            int n = 0;
            // TCP may deliver the reply in pieces, so the loop reads until all eleven bytes are
            // in. A read that returns -1 or 0 fails the assertion.
            while (n < reply.length) {
                int r = in.read(reply, n, reply.length - n);
                assertTrue(r > 0);
                n += r;
            }
            assertEquals("HELLO RELAY", new String(reply, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        try (Socket client = new Socket("127.0.0.1", relay.getPort())) {
            client.setSoTimeout(5000);
            // Only the password differs from the configured one, and that alone is enough for the
            // relay to answer 407.
            client.getOutputStream().write(request("flow", "other").getBytes(StandardCharsets.US_ASCII));
            assertTrue(readHead(client.getInputStream()).startsWith("HTTP/1.1 407"));
        }
    }
}
