package com.galsario.remote.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.FulongContextGlobal;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log upload of Send Log fails without files to send or without a signed-in session (its upload is run in SettingsTest). */
public class LogFileInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failsWithoutFilesOrSession() throws Exception {
        LogFileInfo empty = run(new LogFileInfo.Builder().setLogFolder(tmp.newFolder("empty")).build());
        assertFalse(empty.isSucceeded());
        assertEquals(Integer.valueOf(LogFileInfo.ERROR_NO_FILES), empty.getErrorCode());

        File folder = tmp.newFolder("log2");
        Files.write(new File(folder, "a.txt").toPath(), new byte[]{1});
        LogFileInfo noSession = run(new LogFileInfo.Builder().setLogFolder(folder).setFulongContext(new FulongContextGlobal("dev-1", null, "test", null).createContext()).build());
        assertEquals(Integer.valueOf(LogFileInfo.ERROR_REFUSED), noSession.getErrorCode());
        assertEquals(1, folder.listFiles().length); // the temporary zip is gone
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
