package com.galsario.file.utils;

/**
 * Keeps the name; the existing file is replaced.
 */
public class OverwriteNameStrategy implements ConflictNameStrategy {
    @Override
    public String generateUniqueName(String name, NameChecker checker) {
        return name;
    }
}
