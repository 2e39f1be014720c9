/*
 * Maps three settings to one of the CodecCreator constants: the role, the codec kind, and hardware
 * or software. The setters return this so calls can be chained. The choice is made again on each
 * getFactory call, so later setter calls change what the next call returns. With no setters called
 * it yields the hardware AVC decoder.
 */
package com.galsario.media.video;

import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = VERSION_CODES.JELLY_BEAN)
public class CodecFactorySelector implements CodecCreator.CodecFactoryProvider {
    public enum Role {
        DECODER,
        ENCODER
    }

    public enum CodecKind {
        AVC,
        HEVC
    }

    public enum Implementation {
        HW,
        SW
    }

    /**
     * Defaults give the hardware AVC decoder.
     */
    private Role role = Role.DECODER;
    private CodecKind codecKind = CodecKind.AVC;
    private Implementation implementation = Implementation.HW;

    public CodecFactorySelector setRole(@NonNull Role role) {
        this.role = role;
        return this;
    }

    @Override
    @NonNull
    public CodecCreator getFactory() {
        // Nested checks run over implementation, then kind, then role. A combination with no
        // branch, such as software HEVC encoding, falls through to the creator at the end.
        if (implementation == Implementation.HW) {
            if (codecKind == CodecKind.AVC) {
                if (role == Role.DECODER) {
                    return CodecCreator.AVC_DECODER;
                } else if (role == Role.ENCODER) {
                    return CodecCreator.AVC_ENCODER;
                }
            } else if (codecKind == CodecKind.HEVC) {
                if (role == Role.DECODER) {
                    return CodecCreator.HEVC_DECODER;
                } else if (role == Role.ENCODER) {
                    return CodecCreator.HEVC_ENCODER;
                }
            }
        } else if (implementation == Implementation.SW) {
            if (codecKind == CodecKind.AVC) {
                if (role == Role.DECODER) {
                    return CodecCreator.AVC_SOFTWARE_DECODER;
                } else if (role == Role.ENCODER) {
                    return CodecCreator.AVC_SOFTWARE_ENCODER;
                }
            } else if (codecKind == CodecKind.HEVC) {
                if (role == Role.DECODER) {
                    return CodecCreator.HEVC_SOFTWARE_ENCODER;
                }
            }
        }
        // Never returns null itself, which keeps the @NonNull contract. The creator it returns
        // yields a null codec, so the caller must check what createCodec gives back.
        return () -> null;
    }

    public CodecFactorySelector setCodecKind(@NonNull CodecKind codecKind) {
        this.codecKind = codecKind;
        return this;
    }

    public CodecFactorySelector setImplementation(@NonNull Implementation implementation) {
        this.implementation = implementation;
        return this;
    }
}
