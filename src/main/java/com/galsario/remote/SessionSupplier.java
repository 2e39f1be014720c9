/*
 * Supplies a FulongContext on demand for each channel-list poll.
 */
package com.galsario.remote;

import com.galsario.fulong.FulongContext;

public interface SessionSupplier {
    FulongContext get();
}
