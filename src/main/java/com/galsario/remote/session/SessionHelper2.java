/*
 * Declares a final class with no declared members.
 */
package com.galsario.remote.session;

public final class SessionHelper2 {
}
