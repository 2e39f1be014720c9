/*
 * Checks the download job the application hands out. The test registers a listener, starts the
 * job, and waits on a latch that either callback releases. It then asserts that onError reported
 * the client file, and polls WorkManager until the job tagged "download_stb_file" reaches a
 * finished state, which must be FAILED.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.galsario.fulong.service.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The STB client download the login screen queues: a WorkManager job that reports to the screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class StbFileDownloaderTest {

    @Test
    public void unreachableDownloadReportsTheErrorAndFailsTheJob() throws Exception {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        CountDownLatch done = new CountDownLatch(1);
        // Only onError fills this reference, so if onComplete fires instead, the later getFile
        // call throws on null.
        AtomicReference<FileDownloader.DownloadInfo> failed = new AtomicReference<>();
        StbFileDownloader downloader = app.getLazyModule();
        downloader.setCredentials(new FileDownloader.Listener() {
            public void onProgress(long total, long finished) {
            }

            public void onComplete(FileDownloader.DownloadInfo info) {
                done.countDown();
            }

            public boolean onError(FileDownloader.DownloadInfo info, String error, Throwable t) {
                failed.set(info);
                done.countDown();
                return true;
            }
        });
        downloader.start();

        // Each round runs posted main-thread callbacks and then waits up to 10 ms on the latch, so
        // the wait is capped at 2000 rounds of about 10 ms each.
        for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("remote_client_arm.apk", failed.get().getFile().getName());
        List<WorkInfo> jobs = null;
        // The job can still be running after the listener has fired, so its state is re-read up to
        // 200 times, 10 ms apart.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            jobs = WorkManager.getInstance(app).getWorkInfosByTag("download_stb_file").get();
            // The first job carrying the tag is the one checked; if none carries it, get(0)
            // throws.
            if (jobs.get(0).getState().isFinished()) break;
            Thread.sleep(10);
        }
        assertEquals(WorkInfo.State.FAILED, jobs.get(0).getState());
    }
}
