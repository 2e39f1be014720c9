package nal;

import androidx.annotation.Nullable;

public interface NalReader {
    /**
     * The first unit of this kind in the data, or null.
     */
    @Nullable
    NalResult.NalUnit find(int kind);
}
