package com.galsario.remote.xpad.profile.dao;

/**
 * The corner of the screen a gamepad widget's margins are measured from.
 */
public enum LayoutGravity {
    LEFT_TOP
}
