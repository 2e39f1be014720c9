package com.galsario.remote.session.builder;

/** How a candidate reaches the computer; the name is the candidate's kind (connection types 1, 2). */
public enum RelayType {
    DIRECT,
    RELAY
}
