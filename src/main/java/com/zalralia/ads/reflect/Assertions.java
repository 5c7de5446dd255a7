/*
 * Throws IllegalArgumentException with a message formatted by String.format from the pattern and
 * arguments when a check fails.
 */
package com.zalralia.ads.reflect;

/**
 * Assertion methods.
 */
public final class Assertions {

    static void checkArgument(final boolean test,
                              final String messagePattern,
                              final Object... args) {
        if (!test) {
            throw new IllegalArgumentException(String.format(messagePattern, args));
        }
    }
}
