/*
 * Declares an empty final class with no members.
 */
package com.galsario.remote.service;

public final class ServiceHelper {
}
