package com.galsario.remote.utils.rolling;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A file name rebuilt each time it is taken (getName), from parts a subclass joins in buildName:
 * the base name, a timestamp of the policy's clock, and the extension.
 */
public abstract class RollingFileName {
    protected String separator = "_";
    @Nullable
    protected String baseName;
    @Nullable
    private final String extension;
    @Nullable
    protected final String namePrefix;
    @Nullable
    protected final String nameSuffix;
    private final RollingPolicy policy;

    protected RollingFileName(@Nullable String extension) {
        this(extension, null, null, RollingPolicy.SYSTEM);
    }

    protected RollingFileName(@Nullable String extension, @Nullable String prefix, @Nullable String suffix, @NonNull RollingPolicy policy) {
        this.extension = extension;
        this.namePrefix = prefix;
        this.nameSuffix = suffix;
        this.policy = policy;
    }

    protected abstract String buildName();

    @NonNull
    public String getName() {
        return buildName();
    }

    public RollingFileName setBaseName(@Nullable String baseName) {
        this.baseName = baseName;
        return this;
    }

    public RollingFileName setSeparator(@NonNull String separator) {
        this.separator = separator;
        return this;
    }

    @Nullable
    public String getExtension() {
        return extension;
    }

    /** The policy's current time as yyyyMMdd_HHmmss. */
    protected String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(policy.currentTimeMillis()));
    }

    @NonNull
    @Override
    public String toString() {
        return getName();
    }
}
