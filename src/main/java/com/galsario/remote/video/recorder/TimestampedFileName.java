/*
 * Builds rolling file names from an optional prefix, base name, a timestamp, optional suffix and
 * tag, a two-digit index and the extension, joined by the superclass separator. Setters change the
 * parts and return this for chaining, and buildName reads them each time it runs.
 */
package com.galsario.remote.video.recorder;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.rolling.RollingFileName;
import com.galsario.remote.utils.rolling.RollingPolicy;

import java.util.Locale;

public class TimestampedFileName extends RollingFileName {
    private final String datePattern = "yyyymmdd_HHmmss";
    /**
     * These fields are set by the setters below; the constructor's prefix and suffix also go to
     * the superclass.
     */
    private String suffix;
    private String tag;
    private String prefix;
    private int index;

    /**
     * Leaves the local prefix and suffix null until their setters are called.
     */
    public TimestampedFileName(@Nullable String extension) {
        super(extension);
    }

    @VisibleForTesting
    public TimestampedFileName(@Nullable String extension,@Nullable String prefix,@Nullable String suffix,RollingPolicy policy) {
        super(extension,prefix,suffix,policy);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    protected String buildName() {
        String filePath="";

        // Prefix and base name are skipped when empty; a base name that follows a prefix is joined
        // with separator.
        if(!StringUtils.isEmpty(prefix)) {
            filePath+=(StringUtils.isEmpty(filePath)?prefix:separator+prefix);
        }

        if(!StringUtils.isEmpty(baseName)) {
            filePath+=(StringUtils.isEmpty(filePath)?baseName:separator+baseName);
        }

        // From here filePath is never empty, so suffix, tag and extension are always joined with
        // separator.
        filePath+=separator+getTimeStamp();

        if(!StringUtils.isEmpty(suffix)) {
            filePath+=(StringUtils.isEmpty(filePath)?suffix:separator+suffix);
        }

        if(!StringUtils.isEmpty(tag)) {
            filePath+=(StringUtils.isEmpty(filePath)?tag:separator+tag);
        }

        // The index is joined with an underscore, not separator, and padded to two digits: 3 gives
        // "_03", 123 gives "_123", and an unset index gives "_00".
        filePath+= "_"+ String.format(Locale.US,"%02d",index);

        String ext = getExtension();
        if(!StringUtils.isEmpty(ext)) {
            filePath+=(StringUtils.isEmpty(filePath)?ext:separator+ext);
        }
        return filePath;
    }

    public TimestampedFileName setIndex(int index) {
        this.index = index;
        return this;
    }

    public TimestampedFileName setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public TimestampedFileName setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TimestampedFileName setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }
}
