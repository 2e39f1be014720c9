package com.galsario.file.utils;

/**
 * Keeps both files: "a.txt" becomes "a (1).txt", then "a (2).txt", until the name is free.
 */
public class IncrementNameStrategy implements ConflictNameStrategy {
    @Override
    public String generateUniqueName(String name, NameChecker checker) {
        if (!checker.exists(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (!checker.exists(candidate)) {
                return candidate;
            }
        }
    }
}
