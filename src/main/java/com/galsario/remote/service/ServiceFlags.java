package com.galsario.remote.service;

/**
 * Final holder class whose body declares no members.
 */
public final class ServiceFlags {
}
