package com.galsario.remote.session;

/**
 * The session screen started in its own task (guest/desktop mode); the manifest gives it a
 * separate task affinity.
 */
public class SessionSingleActivityAlias extends SessionSingleActivity {
}
