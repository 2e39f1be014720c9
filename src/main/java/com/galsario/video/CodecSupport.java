/*
 * Reports whether the device has a hardware HEVC decoder by scanning the regular codec list for
 * decoders that declare the HEVC type.
 */
package com.galsario.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Decoder capabilities of this device.
 */
public final class CodecSupport {

    private CodecSupport() {
    }

    /**
     * True when a hardware (not software-only) decoder for video/hevc exists.
     */
    public static boolean isHevcHwSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || !supports(info, DecoderOutput.MIME_HEVC)) {
                continue;
            }
            // From API 29 the codec's own flags decide; before that, names starting with the
            // platform software prefixes are skipped and any other matching decoder counts as
            // hardware.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (info.isHardwareAccelerated() && !info.isSoftwareOnly()) {
                    return true;
                }
            } else {
                String name = info.getName().toLowerCase();
                if (!name.startsWith("omx.google.") && !name.startsWith("c2.android.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean supports(MediaCodecInfo info, String mime) {
        // The type match ignores case.
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }
}
