/*
 * Declares an empty final class with no members or behaviour.
 */
package com.galsario.remote.sso;

public final class SsoUtil {
}
