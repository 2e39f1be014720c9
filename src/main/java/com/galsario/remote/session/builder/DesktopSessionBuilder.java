/*
 * Builds desktop sessions. Callers can set a file client, transfer listener and USB service
 * through chained setters before createSession, which passes them to SessionDesktop.DesktopBuilder
 * together with the builder's server, user and option state, the connect option and its parsed
 * flag bits. Collaborators that were never set are passed on as null.
 */
package com.galsario.remote.session.builder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galsario.remote.LongStrings;
import com.galsario.media.audio.AudioTrackPlayer;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.TransferListener;
import com.galsario.remote.utils.BitFlagParser;
import com.galsario.usb.UsbVhci;
import com.galsario.utils.clipboard.ClipboardImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopSessionBuilder extends SessionBuilderBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    static public class DesktopBuilderFactory extends SessionBuilderFactory {
        @Override
        public SessionBuilder build() {
            return new DesktopSessionBuilder(this);
        }
    }
    /**
     * The file client, listener and USB service are stored here until createSession, and each
     * session created after that receives the same instances.
     */
    private FileClient.Client fileClient;
    private TransferListener service;

    private UsbVhci usbService;

    public DesktopSessionBuilder setFileClient(FileClient.Client fileClient) {
        this.fileClient = fileClient;
        return this;
    }

    public DesktopSessionBuilder setService(TransferListener service) {
        this.service = service;
        return this;
    }

    public DesktopSessionBuilder setUsbService(UsbVhci usbService) {
        this.usbService = usbService;
        return this;
    }

    @Override
    public Session createSession(@NonNull ServerInfoBean serverInfo) {
        // Each session gets its own ClipboardImpl and AudioPlayer, both created from this
        // builder's context.
        SessionDesktop.DesktopBuilder builder = new SessionDesktop.DesktopBuilder()
                .setClipboardManager(new ClipboardImpl(getContext()))
                .setSessionParams(new SessionParams() {
                    @Override
                    public Context getContext() {
                        return DesktopSessionBuilder.this.getContext();
                    }
                })
                .setAudioSource(new AudioTrackPlayer());
        // The option and the connect option are read once, so every flag below comes from the same
        // snapshot.
        final SessionConfig config = getOption();
        final SessionConnectOption connectOption = getConnectOption();
        // Full-screen, recording, encryption, compression, auto-reconnect and touch mode come from
        // the option. The option bits come from BitFlagParser.parse over the connect option's
        // flags, and the feature set is passed as the fulong callback.
        return builder.setFileClient(fileClient)
                .setUsbManager(usbService)
                .setServiceManager(service)
                .setConnectTag(null)
                .setStartTime(getId())
                .setPriority(getSessionType())
                .setUserId(getUserId())
                .setDeviceId(ServerTextSupplier.fromServerBean(getServer()).get())
                .setJniBridge(getJniClient())
                .setServerBean(getServer())
                .setServerInfo(serverInfo)
                .setIndex(System.currentTimeMillis())
                .setSessionMode(getStateBuilder())
                .setStatus(Session.SessionStatus.STATUS_SESSION_INITILIZED)
                .setSessionExtras(getStatusInfo())
                .setFullScreen(config.fullScreen)
                .setRecording(config.recording)
                .setEncrypted(config.encrypted)
                .setCompressed(config.compressed)
                .setAutoReconnect(config.autoReconnect)
                .setOptions(BitFlagParser.parse(connectOption.getFlags()))
                .setTouchMode(config.touchMode)
                .setFulongCallback(getFeatureSet())
                .setConnectOption(connectOption)
                .setFulongConn(fulongContextHolder.get())
                .build();
    }

    /**
     * The constructor is private, so DesktopBuilderFactory.build is the only way to get an
     * instance.
     */
    private DesktopSessionBuilder(@NonNull SessionBuilderFactory builderFactory) {
        super(builderFactory);
        logTag = "SessionBuilderDesktop-" + LongStrings.toUnsignedString(getId());
    }
}
