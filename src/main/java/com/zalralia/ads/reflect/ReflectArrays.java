/*
 * Array and class-hierarchy helpers for the reflection package. getAllInterfaces walks a class,
 * its superclasses and each interface's superinterfaces, keeping first-seen order without
 * duplicates. The other methods turn null or empty arrays into the shared empty constants and
 * compare argument-array lengths for MemberMatcher.isCompatible.
 */
package com.zalralia.ads.reflect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class ReflectArrays {

    static final Class<?>[] EMPTY_CLASSES = new Class[0];
    static final Object[] EMPTY_ARGS = new Object[0];

    /**
     * Null target gives null. Otherwise the list runs in discovery order: each direct interface is
     * followed depth-first by its superinterfaces, before the interfaces of the superclass.
     */
    public static List<Class<?>> getAllInterfaces(Class<?> target) {
        List<Class<?>> interfaces = null;
        if (target != null) {
            LinkedHashSet<Class<?>> typeSet = new LinkedHashSet<>();
            collectInterfaces(target, typeSet);
            interfaces = new ArrayList<>(typeSet);
        }
        return interfaces;
    }

    private static void collectInterfaces(Class<?> target, HashSet<Class<?>> destSet) {
        while (target != null) {
            final Class<?>[] interfaceArray = target.getInterfaces();
            for (final Class<?> anInterface : interfaceArray) {
                // add returns false for an interface already seen, which stops the recursion
                // there, so shared superinterfaces appear once.
                if (destSet.add(anInterface)) {
                    collectInterfaces(anInterface, destSet);
                }
            }
            target = target.getSuperclass();
        }
    }

    /**
     * Null and empty count as the same. Null matches null or a zero-length array, and two non-null
     * arrays match only on equal length. For example, (null, {}) gives true and (null, {x}) gives
     * false.
     */
    static boolean argsMatch(Object[] argv, Object[] varArgs) {
        boolean emptyOrderNull = argv == null && varArgs != null && varArgs.length > 0;
        if (emptyOrderNull) {
            return false;
        }

        boolean emptyVarArgs = varArgs == null && argv != null && argv.length > 0;
        if (emptyVarArgs) {
            return false;
        }

        if (argv != null && varArgs != null) {
            if (argv.length != varArgs.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-empty input is returned itself, not copied.
     */
    static Class<?>[] nullToEmptyClasses(final Class<?>[] array) {
        if (array == null || array.length == 0) {
            return EMPTY_CLASSES;
        }
        return array;
    }

    /**
     * Null in gives null out. A null element gives a null class, which isAssignable reads as a
     * null argument that fits any reference parameter.
     */
    static Class<?>[] toClasses(final Object... array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return ReflectArrays.EMPTY_CLASSES;
        }
        final Class<?>[] classes = new Class[array.length];
        for (int i = 0; i < array.length; i++) {
            classes[i] = array[i] == null ? null : array[i].getClass();
        }
        return classes;
    }

    static Object[] nullToEmptyObjects(final Object[] array) {
        if (array == null || array.length == 0) {
            return ReflectArrays.EMPTY_ARGS;
        }
        return array;
    }
}
