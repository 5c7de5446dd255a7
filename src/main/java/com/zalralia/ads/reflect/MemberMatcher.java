/*
 * Matches reflective signatures against the classes of actual arguments. isCompatible accepts a
 * signature when each actual class can be passed to the declared class at the same index, allowing
 * boxing, unboxing and primitive widening. compareSpecificity ranks two candidate signatures by a
 * summed conversion cost, so the cheaper one sorts first. The two maps, built once in the static
 * initializer, drive the boxing and unboxing steps of both checks. makeAccessible and
 * isPublicMember test member and class modifiers.
 */
package com.zalralia.ads.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class MemberMatcher {

    /**
     * Widening chain for getMatchCost: each step from one entry to the next adds 0.1 to the cost.
     * Boolean and void are not in it.
     */
    private static final Class<?>[] PRIMITIVE_ORDER = new Class[]{Byte.TYPE,
            Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE,
            Float.TYPE, Double.TYPE};
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap<>();
    private static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;

    static {
        PRIMITIVE_TO_WRAPPER.put(Boolean.TYPE, Boolean.class);
        PRIMITIVE_TO_WRAPPER.put(Byte.TYPE, Byte.class);
        PRIMITIVE_TO_WRAPPER.put(Character.TYPE, Character.class);
        PRIMITIVE_TO_WRAPPER.put(Short.TYPE, Short.class);
        PRIMITIVE_TO_WRAPPER.put(Integer.TYPE, Integer.class);
        PRIMITIVE_TO_WRAPPER.put(Long.TYPE, Long.class);
        PRIMITIVE_TO_WRAPPER.put(Double.TYPE, Double.class);
        PRIMITIVE_TO_WRAPPER.put(Float.TYPE, Float.class);
        // Void maps to itself, so it has no wrapper; the inversion below skips it because the pair
        // is equal.
        PRIMITIVE_TO_WRAPPER.put(Void.TYPE, Void.TYPE);

        WRAPPER_TO_PRIMITIVE = new HashMap<>();
        // Built by inverting PRIMITIVE_TO_WRAPPER, so both maps hold the same seven boxing pairs.
        for (Class<?> primitiveClass : PRIMITIVE_TO_WRAPPER.keySet()) {
            final Class<?> wrapperClass = PRIMITIVE_TO_WRAPPER.get(primitiveClass);
            if (!primitiveClass.equals(wrapperClass)) {
                WRAPPER_TO_PRIMITIVE.put(wrapperClass, primitiveClass);
            }
        }
    }

    /**
     * Returns -1 when left costs less than right, 1 when it costs more, 0 on a tie. For actual
     * {int}: left {long} costs 0.1 and right {double} costs 0.3, so the result is -1.
     */
    static int compareSpecificity(final Class<?>[] left, final Class<?>[] right,
                                  final Class<?>[] actual) {
        float leftCost = getMatchCost(actual, left);
        float rightCost = getMatchCost(actual, right);
        return leftCost < rightCost ? -1 : rightCost < leftCost ? 1 : 0;
    }

    private static Class<?> toPrimitive(final Class<?> wrapper) {
        return WRAPPER_TO_PRIMITIVE.get(wrapper);
    }

    /**
     * A null src stands for a null argument, which fits any reference type but no primitive.
     */
    private static boolean isAssignable(Class<?> src, Class<?> dest) {
        if (dest == null) {
            return false;
        }
        if (src == null) {
            return !dest.isPrimitive();
        }
        // Boxing: int going to Object is checked as Integer to Object. Void stays primitive here
        // and is then rejected below.
        if (src.isPrimitive() && !dest.isPrimitive()) {
            src = PRIMITIVE_TO_WRAPPER.get(src);
            if (src == null) {
                return false;
            }
        }
        // Unboxing: Integer going to long is checked as int to long, which the widening table
        // accepts.
        if (dest.isPrimitive() && !src.isPrimitive()) {
            src = toPrimitive(src);
            if (src == null) {
                return false;
            }
        }
        if (src.equals(dest)) {
            return true;
        }
        if (src.isPrimitive()) {
            if (!dest.isPrimitive()) {
                return false;
            }
            // Widening table: byte goes to short and up; short and char go to int and up; int to
            // long, float, double; long to float, double; float to double. Double and boolean
            // never widen.
            if (Integer.TYPE.equals(src)) {
                return Long.TYPE.equals(dest)
                        || Float.TYPE.equals(dest)
                        || Double.TYPE.equals(dest);
            }
            if (Long.TYPE.equals(src)) {
                return Float.TYPE.equals(dest)
                        || Double.TYPE.equals(dest);
            }
            if (Boolean.TYPE.equals(src)) {
                return false;
            }
            if (Double.TYPE.equals(src)) {
                return false;
            }
            if (Float.TYPE.equals(src)) {
                return Double.TYPE.equals(dest);
            }
            if (Character.TYPE.equals(src)) {
                return Integer.TYPE.equals(dest)
                        || Long.TYPE.equals(dest)
                        || Float.TYPE.equals(dest)
                        || Double.TYPE.equals(dest);
            }
            if (Short.TYPE.equals(src)) {
                return Integer.TYPE.equals(dest)
                        || Long.TYPE.equals(dest)
                        || Float.TYPE.equals(dest)
                        || Double.TYPE.equals(dest);
            }
            if (Byte.TYPE.equals(src)) {
                return Short.TYPE.equals(dest)
                        || Integer.TYPE.equals(dest)
                        || Long.TYPE.equals(dest)
                        || Float.TYPE.equals(dest)
                        || Double.TYPE.equals(dest);
            }
            return false;
        }
        return dest.isAssignableFrom(src);
    }

    /**
     * Returns true only when ao is not yet accessible, is a public member of a class with
     * package-level access, and setAccessible(true) succeeds. Null, already accessible, any other
     * member, or a SecurityException give false. ao must also be a Member, as Field, Method and
     * Constructor are.
     */
    static boolean makeAccessible(final AccessibleObject ao) {
        if (ao == null || ao.isAccessible()) {
            return false;
        }
        final Member member = (Member) ao;
        final Class<?> declaringClass = member.getDeclaringClass();
        boolean isPublicMember = !ao.isAccessible() &&
                Modifier.isPublic(member.getModifiers()) &&
                isPackageAccess(declaringClass.getModifiers());
        if (isPublicMember) {
            try {
                ao.setAccessible(true);
            } catch (SecurityException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Null gives false. Synthetic members are excluded even when public.
     */
    static boolean isPublicMember(final Member member) {
        return (member != null) && Modifier.isPublic(member.getModifiers()) &&
                !member.isSynthetic();
    }

    /**
     * argsMatch checks the lengths first and treats null like an empty array. Then each actual
     * class must be assignable to the declared class at the same index.
     */
    static boolean isCompatible(Class<?>[] actual, Class<?>[] declared) {
        if (!ReflectArrays.argsMatch(actual, declared)) {
            return false;
        }
        // Only reached when argsMatch passed, so a null side pairs with an empty one and the loop
        // is skipped.
        if (actual == null) {
            actual = ReflectArrays.EMPTY_CLASSES;
        }
        if (declared == null) {
            declared = ReflectArrays.EMPTY_CLASSES;
        }
        for (int i = 0; i < actual.length; i++) {
            if (!isAssignable(actual[i], declared[i])) return false;
        }
        return true;
    }

    /**
     * Adds one cost per argument; lower means a closer fit. declared must be at least as long as
     * actual and hold no null entries.
     */
    private static float getMatchCost(final Class<?>[] actual, final Class<?>[] declared) {
        float matchCost = 0.0F;
        for (int i = 0; i < actual.length; i++) {
            float subCost = 0.0F;
            Class<?> target = actual[i];
            Class<?> destClass = declared[i];
            if (destClass.isPrimitive()) {
                if (!target.isPrimitive()) {
                    target = toPrimitive(target);
                    subCost += 0.1F;
                }
                // Walks PRIMITIVE_ORDER from the actual type up to the declared one. For short to
                // long: short goes to char, then int, then long, costing 0.3.
                for (int j = 0; target != destClass && j < PRIMITIVE_ORDER.length; j++) {
                    final Class<?> p = PRIMITIVE_ORDER[j];
                    if (target == p) {
                        subCost += 0.1F;
                        // Double is the last entry and has no successor, so target stays double.
                        if (j < PRIMITIVE_ORDER.length - 1) {
                            target = PRIMITIVE_ORDER[j + 1];
                        }
                    }
                }
            } else {
                // Reference types cost 1 per superclass step. For an interface the actual type can
                // be assigned to, the search stops early at an extra 0.25. For example, String to
                // Object costs 1, and String to CharSequence costs 0.25.
                while (target != null && !destClass.equals(target)) {
                    if (destClass.isInterface() && isAssignable(target, destClass)) {
                        subCost += 0.25F;
                        break;
                    }
                    subCost++;
                    target = target.getSuperclass();
                }
                // Walking past Object without a match adds a further 1.5 penalty.
                if (target == null) {
                    subCost += 1.5F;
                }
            }
            matchCost += subCost;
        }
        return matchCost;
    }

    /**
     * 判断修饰符是否不含 public、protected、private，即为包访问级别
     */
    private static boolean isPackageAccess(final int modifiers) {
        return (modifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) == 0;
    }
}
