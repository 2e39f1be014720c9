/*
 * Robolectric tests that feed callbacks straight into the file client and check what the file and
 * transfer view models then expose. setUp wires one client to a FileModel and a TransferModel,
 * makes the transfer model the client's sink, and wraps the two models in view models. Most tests
 * first call a view model method so that a request is pending, then play the client callback that
 * answers it. The main looper is drained before LiveData is read. The last test attaches two
 * sessions to one notifier and checks the failure count in the upload notification.
 */
package com.galsario.remote.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsario.remote.R;
import com.galsario.remote.service.FileTransferNotifier;
import com.galsario.remote.service.TransferChannelConfig;
import com.galsario.remote.session.filemanger.fileutils.FileInfo;
import com.galsario.remote.session.filemanger.fileutils.FileInfo2;
import com.galsario.remote.session.filemanger.mvvm.model.FileListResult;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.TransferItem;
import com.galsario.remote.session.filemanger.mvvm.model.TransferModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileListViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileViewModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The native file client's callbacks reach the file session: listings, operations, transfers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileManagerJniImplTest {
    private FileManagerJniImpl client;
    private FileViewModel files;
    private FileListViewModel transfers;

    @Before
    public void setUp() {
        client = new FileManagerJniImpl();
        FileModel fileModel = new FileModel(client, "srv", null, null);
        // The TransferModel is built from the FileModel, so it can only be created after it.
        TransferModel transferModel = new TransferModel(fileModel, client, "srv", null, null);
        // The sink is set after both models exist, because the transfer model is what it points
        // at.
        client.setSink(transferModel);
        files = new FileViewModel(fileModel);
        // 1L sets this view model apart from the second one made with 2L in the last test.
        transfers = new FileListViewModel(1L, transferModel);
    }

    /**
     * Builds a listing entry with only name, attribute flags and size set. For a directory, the
     * size is what later shows as itemCount, 3 for docs.
     */
    private static FileClient.FileInfo entry(String name, int attribute, long size) {
        FileClient.FileInfo info = new FileClient.FileInfo();
        info.name = name;
        info.attribute = attribute;
        info.size = size;
        return info;
    }

    @Test
    public void rootsAndFolderListingsAndCommandErrors() {
        // The request comes first; the root callback that follows answers it.
        files.requestRootList(null);
        FileClient.DriveInfo drive = new FileClient.DriveInfo();
        drive.drive = 'C';
        // One drive, C, and no root links. The drive letter becomes the entry path C: in the
        // listing.
        client.onGetRootList(new FileClient.RootHeader(), new FileClient.RootLinkInfo[0], new FileClient.DriveInfo[]{drive});
        shadowOf(Looper.getMainLooper()).idle();
        TransferItem<FileListResult> roots = files.getFileListLiveData().getValue();
        assertEquals(TransferItem.Status.SUCCESS, roots.status);
        assertTrue(roots.data.loading);
        assertEquals("C:", roots.data.files.get(0).path);

        // The header path names the folder being listed. Each entry's path is that folder, a
        // backslash and the entry name: C:\Users with docs gives C:\Users\docs.
        files.loadDirectory("C:\\Users");
        FileClient.FileInfoHeader header = new FileClient.FileInfoHeader();
        header.path = "C:\\Users";
        client.onGetFileList(header, new FileClient.FileInfo[]{
                entry("docs", FileClient.FileAttribute.DIRECTORY, 3),
                entry("a.txt", FileClient.FileAttribute.HIDDEN, 10)});
        shadowOf(Looper.getMainLooper()).idle();
        List<FileInfo> list = files.getFileListLiveData().getValue().data.files;
        assertEquals("C:\\Users\\docs", list.get(0).path);
        // The DIRECTORY attribute shows up as isDirectory on docs, and HIDDEN as hidden on a.txt.
        assertTrue(list.get(0).isDirectory);
        assertEquals(3, list.get(0).itemCount);
        assertTrue(list.get(1).hidden);

        // A command status arriving after the listing turns the listing result into an error whose
        // errorCode is the status value: 2 for VALUE_2.
        client.onFileCmdStatusChanged(FileClient.CommandStatus.VALUE_2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransferItem.Status.ERROR, files.getFileListLiveData().getValue().status);
        assertEquals(2, files.getFileListLiveData().getValue().data.errorCode);

        // The second entry, a.txt, is deleted and answered with a DELETE result carrying VALUE_5.
        // The file-operation LiveData, separate from the listing, becomes ERROR with errorCode 5.
        files.deleteFiles(list.subList(1, 2));
        client.onFileOpResult(1, FileClient.FileOpCode.DELETE, FileClient.ErrorCode.VALUE_5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransferItem.Status.ERROR, files.getFileOpLiveData().getValue().status);
        assertEquals(5, files.getFileOpLiveData().getValue().data.errorCode);
    }

    @Test
    public void uploadProgressesToSuccessAndFailedDownloadCanBeRetried() {
        // A local file of 100 bytes with setSaf(true) and a content path is uploaded to
        // /home/u/a.txt, and the transfer is keyed by that remote path.
        FileInfo local = new FileInfo.Builder().setSaf(true).setPath("content://docs/a.txt").setName("a.txt").setSize(100).build();
        FileInfo remote = new FileInfo.Builder().setPath("/home/u/a.txt").setName("a.txt").build();
        transfers.uploadFile(local, remote);
        // 40 of 100 bytes moves the item to START with currentSize 40.
        client.onFileTransferProgress("/home/u/a.txt", 40, 100, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TransferItem<FileInfo2> item = transfers.get().getValue().get("/home/u/a.txt");
        assertEquals(TransferItem.Status.START, item.status);
        assertEquals(40, item.data.getCurrentSize());
        // The item's file path is the parent folder, /home/u, not the full file path.
        assertEquals("/home/u", item.data.file.getPath());

        // The done callback for the same path finishes the item as SUCCESS.
        client.onFileTransferDone("/home/u/a.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransferItem.Status.SUCCESS, transfers.get().getValue().get("/home/u/a.txt").status);

        FileInfo target = new FileInfo.Builder().setSaf(true).setPath("content://docs/b.bin").setName("b.bin").build();
        FileInfo source = new FileInfo.Builder().setPath("/home/u/b.bin").setName("b.bin").setSize(5).build();
        transfers.downloadFile(target, source);
        // Error code 3 with message disk full: the item becomes ERROR and keeps the message as
        // errorMessage.
        client.onFileTransferFailed("content://docs/b.bin", 3, "disk full");
        shadowOf(Looper.getMainLooper()).idle();
        TransferItem<FileInfo2> failed = transfers.get().getValue().get("content://docs/b.bin");
        assertEquals(TransferItem.Status.ERROR, failed.status);
        assertEquals("disk full", failed.data.errorMessage);

        // Retrying by the same key puts the failed item back to INIT.
        transfers.retryTransfer("content://docs/b.bin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransferItem.Status.INIT, transfers.get().getValue().get("content://docs/b.bin").status);
    }

    @Test
    public void uploadIntoRootFolderNamesTheRoot() {
        FileInfo local = new FileInfo.Builder().setPath("/sdcard/a.txt").setName("a.txt").setSize(10).build();
        FileInfo remote = new FileInfo.Builder().setPath("/a.txt").setName("a.txt").build();
        transfers.uploadFile(local, remote);
        shadowOf(Looper.getMainLooper()).idle();
        // No transfer callback is played. The item's folder path must be /, the root itself, and
        // not what comes before the slash.
        assertEquals("/", transfers.get().getValue().get("/a.txt").data.file.getPath());
    }

    /** A file session's upload fails; the next session stops while its own upload runs: the notification counts that one failure, not the earlier one too. */
    @Test
    public void nextSessionsUploadNotificationLeavesOutFinishedTransfers() {
        Application app = RuntimeEnvironment.getApplication();
        FileTransferNotifier notifier = new FileTransferNotifier(app, new TransferChannelConfig(app));
        // One notifier listens to this session's transfers, and its single upload fails.
        transfers.setTransferListener(notifier);
        transfers.uploadFile(new FileInfo.Builder().setPath("/sdcard/a.txt").setName("a.txt").setSize(10).build(),
                new FileInfo.Builder().setPath("/home/u/a.txt").setName("a.txt").build());
        client.onFileTransferFailed("/home/u/a.txt", 3, "disk full");

        // A second client, its models and a view model with id 2L stand for the next session,
        // sharing the same notifier.
        FileManagerJniImpl next = new FileManagerJniImpl();
        TransferModel model = new TransferModel(new FileModel(next, "srv", null, null), next, "srv", null, null);
        next.setSink(model);
        FileListViewModel session = new FileListViewModel(2L, model);
        session.setTransferListener(notifier);
        session.uploadFile(new FileInfo.Builder().setPath("/sdcard/b.txt").setName("b.txt").setSize(10).build(),
                new FileInfo.Builder().setPath("/home/u/b.txt").setName("b.txt").build());
        // The second session is released while its upload has had no callback, and the
        // notification is read right after under tag Upload and id 1.
        session.release();
        // The custom content view is inflated into a frame so its text view can be read.
        TextView text = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("Upload", 1)
                .contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_text);
        // The expected text is upload_failed_format with 1. A count of 2 would mean the first
        // session's failure was still included.
        assertEquals(app.getString(R.string.upload_failed_format, 1), text.getText().toString());
    }
}
