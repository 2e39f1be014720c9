package com.galsario.remote.update;

/**
 * Where a download comes from and the file name it is saved under.
 */
public class DownloadConfig {
    public final String url;
    public final String fileName;

    public DownloadConfig(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    /** The STB client APK. */
    public static DownloadConfig stbClient() {
        return new DownloadConfig("https://download.example/client/remote_client_arm.apk", "remote_client_arm.apk");
    }
}
