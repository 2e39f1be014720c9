package com.galsario.remote;

/**
 * Final class with an empty body; it declares no state or methods.
 */
public final class EmptyHolderJ3 {
}
