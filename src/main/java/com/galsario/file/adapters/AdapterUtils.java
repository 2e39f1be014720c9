/*
 * Empty final class in the adapters package that declares no members.
 */
package com.galsario.file.adapters;

public final class AdapterUtils {
}
