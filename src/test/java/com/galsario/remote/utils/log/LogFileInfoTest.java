package com.galsario.remote.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.FulongContextGlobal;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log upload of Send Log: the folder's files go zipped to the log server, which answers the log id. */
public class LogFileInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsTheZippedFolderAndKeepsTheLogId() throws Exception {
        File folder = tmp.newFolder("log");
        Files.write(new File(folder, "a.txt").toPath(), "one".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "b.txt").toPath(), "two".getBytes(StandardCharsets.UTF_8));
        List<String> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.readAllBytes()));
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    entries.add(e.getName());
                }
            }
            byte[] id = "LOG-42".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, id.length);
            exchange.getResponseBody().write(id);
            exchange.close();
        });
        server.start();
        try {
            FulongContext context = new FulongContextGlobal("dev-1", null, "test", null).createContext();
            context.setLogServerUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            LogFileInfo task = run(new LogFileInfo.Builder().setLogFolder(folder).setFulongContext(context).build());

            assertTrue(task.isSucceeded());
            assertEquals("LOG-42", task.getLogId());
            assertNull(task.getErrorCode());
            entries.sort(String::compareTo);
            assertEquals(List.of("a.txt", "b.txt"), entries);
            assertEquals(2, folder.listFiles().length); // the temporary zip is gone
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failsWithoutFilesOrServer() throws Exception {
        LogFileInfo empty = run(new LogFileInfo.Builder().setLogFolder(tmp.newFolder("empty")).build());
        assertFalse(empty.isSucceeded());
        assertEquals(Integer.valueOf(LogFileInfo.ERROR_NO_FILES), empty.getErrorCode());

        File folder = tmp.newFolder("log2");
        Files.write(new File(folder, "a.txt").toPath(), new byte[]{1});
        LogFileInfo noServer = run(new LogFileInfo.Builder().setLogFolder(folder).setFulongContext(new FulongContextGlobal("dev-1", null, "test", null).createContext()).build());
        assertEquals(Integer.valueOf(LogFileInfo.ERROR_NO_SERVER), noServer.getErrorCode());
    }

    private static LogFileInfo run(LogFileInfo task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.addObserver((o, state) -> {
            if (state == LogFileInfo.State.STOPPED) {
                done.countDown();
            }
        });
        task.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return task;
    }
}
