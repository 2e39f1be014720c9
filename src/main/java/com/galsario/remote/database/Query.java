package com.galsario.remote.database;

/**
 * A key a repository looks rows up by.
 */
public interface Query {
}
