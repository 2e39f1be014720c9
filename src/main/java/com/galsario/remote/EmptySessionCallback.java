/*
 * Implements JNILib2.SessionEventListener with no behavior. Every void callback ignores its
 * arguments. The four methods that return a value give null or 0, so a caller gets no audio
 * stream, video listener or file utility and a zero clipboard description. A subclass can override
 * only the callbacks it needs and keep the no-op behavior for the rest.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioClientParams;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.ssh.SshClient;
import com.galsario.remote.video.stream.VideoListener;
import com.galsario.usb.UsbVhci;

/**
 * No state is kept, so one instance can be registered for any number of sessions.
 */
public class EmptySessionCallback implements JNILib2.SessionEventListener {

    @Override
    public void onSessionAdded(long sid, ServerInfoBean serverInfo) {

    }

    @Override
    public void onSessionRemoved(long sid) {

    }

    /**
     * Builder progress, errors and the optional benchmark are dropped; nothing records the
     * connection state.
     */
    @Override
    public void onBuilderStatus(long sid, int state, SessionBuilder.BuilderError info, ServerInfoBean serverInfo, @Nullable ConnBenchmark connBenchmark) {

    }

    @Override
    public void onBuilderMsg(long sid, int type, long msg) {

    }

    @Override
    public void onSessionProfile(long sid, byte[] data) {

    }

    @Override
    public void onSessionStatus(long sid, @NonNull SessionEof err) {

    }

    @Override
    public void onSessionMsg(long sid, int type, long msg) {

    }

    @Override
    public void onSessionCmd(long sid, SessionCmdBean cmd) {

    }

    @Override
    public void onSessionDataCmpt(long sid, byte[] data) {

    }

    @Override
    public void onSessionDataCommand(long sid, byte[] data) {

    }

    @Override
    public void onSessionDataPush(long sid, int command, byte[] data) {

    }

    /**
     * Cursor payloads are discarded; hasData and isMove are not examined.
     */
    @Override
    public void onSessionCursorUpdate(long sid, int hasData, int isMove, byte[] data) {

    }

    @Override
    public void onSessionDataReceived(long sid, byte[] data) {

    }

    @Override
    public void onSessionConnecting(long sid) {

    }

    @Override
    public void onSessionConnected(long sid) {

    }

    @Override
    public void onSessionClosed(long sid) {

    }

    @Override
    public void onSessionDisconnected(long sid) {

    }

    /**
     * Returns null, so no audio client parameters are offered for any session or window.
     */
    @Override
    public AudioClientParams createAudioStream(long sid, int windowId) {
        return null;
    }

    /**
     * Returns null, so no video listener is attached to the session.
     */
    @Override
    public VideoListener createVideoStream(long sid) {
        return null;
    }

    /**
     * The supplied clients are not stored here, so this listener keeps no reference to them.
     */
    @Override
    public void attachFileClient(long sid, FileClient.Client fileClient) {

    }

    @Override
    public void attachSshClient(long sid, SshClient sshClient) {

    }

    @Override
    public void attachUsbVhci(long sid, UsbVhci usbVhci) {

    }

    /**
     * Clipboard contents are ignored; the native buffer handle is neither read nor released here.
     */
    @Override
    public void onSessionClipboard(long sid,
                                   long clipboardBuffer,
                                   SessionClipData[] clip) {

    }

    @Override
    public void onClipboard2StatusChanged(long sid,
                                           long clipboardBuffer,
                                           int type, int status) {

    }

    /**
     * Reports 0 whatever maxBytesPerChannel is.
     */
    @Override
    public int onClipboard2Description(long sid,
                                        long clipboardBuffer,
                                        int maxBytesPerChannel) {
        return 0;
    }

    /**
     * File download and upload segments are not written anywhere; offset and flag are ignored.
     */
    @Override
    public void onSessionFileDownload(long sid,
                                      byte[] filename,
                                      byte[] header,
                                      long segmentSize,
                                      long offset,
                                      int flag) {

    }

    @Override
    public void onSessionDataFileUpload(long sid, byte[] filename, byte[] content,
                                        long sizeOfDirAndCnt, long sizeOfFile, int flag) {
    }

    @Override
    public void onNativeReady() {

    }

    /**
     * Returns null, so no FileUtils is provided for the session.
     */
    @Override
    public FileUtils createFileUtils(long sid) {
        return null;
    }

    /**
     * Relay requests get no reply from this listener.
     */
    @Override
    public void onRequestMeshRelay(long sid, RelayInfo info) {

    };
}
