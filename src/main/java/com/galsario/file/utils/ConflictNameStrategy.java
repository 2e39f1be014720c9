package com.galsario.file.utils;

import java.util.List;

/**
 * Chooses the name a transferred file gets when its name is already taken at the destination.
 */
public interface ConflictNameStrategy {
    interface Factory {
        ConflictNameStrategy create(int type);
    }

    interface NameChecker {
        boolean exists(String name);
    }

    String generateUniqueName(String name, NameChecker checker);

    default String generateName(String name, List<String> existingNames) {
        return generateUniqueName(name, existingNames::contains);
    }
}
