package com.zalralia.ads.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads static fields by name, whatever their access.
 */
public final class FieldReader {

    /**
     * The value of the static field of that name, declared by cls or a superclass.
     */
    public static Object getFieldValue(final Class<?> cls, final String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Assertions.checkArgument(cls != null, "no class for field %s", fieldName);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(fieldName);
                Assertions.checkArgument(Modifier.isStatic(field.getModifiers()),
                        "field %s of %s is not static", fieldName, c.getName());
                field.setAccessible(true);
                return field.get(null);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName + " in " + cls.getName());
    }
}
