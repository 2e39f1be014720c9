/*
 * Final class with no members declared.
 */
package com.galsario.remote.session;

public final class SessionHelper {
}
