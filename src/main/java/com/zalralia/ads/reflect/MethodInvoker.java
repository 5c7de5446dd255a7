package com.zalralia.ads.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a public method by name, choosing among overloads the way the compiler would: the
 * compatible ones, then the most specific for the argument types.
 */
public final class MethodInvoker {

    /**
     * A Class target means its static methods; any other target its instance's methods.
     */
    public static Object invoke(final Object target, final String methodName, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Assertions.checkArgument(target != null, "no target for method %s", methodName);
        args = ReflectArrays.nullToEmptyObjects(args);
        final Class<?>[] argTypes = ReflectArrays.toClasses(args);
        final boolean staticOnly = target instanceof Class;
        final Class<?> cls = staticOnly ? (Class<?>) target : target.getClass();
        Method best = null;
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName) || !MemberMatcher.isPublicMember(method)
                    || (staticOnly && !Modifier.isStatic(method.getModifiers()))
                    || !MemberMatcher.isCompatible(argTypes, method.getParameterTypes())) {
                continue;
            }
            if (best == null || MemberMatcher.compareSpecificity(method.getParameterTypes(),
                    best.getParameterTypes(), argTypes) < 0) {
                best = method;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("No method " + methodName + " on " + cls.getName()
                    + " for the given arguments");
        }
        MemberMatcher.makeAccessible(best);
        return best.invoke(staticOnly ? null : target, args);
    }
}
