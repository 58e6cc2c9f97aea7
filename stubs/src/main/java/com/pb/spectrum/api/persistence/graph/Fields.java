package com.pb.spectrum.api.persistence.graph;

import java.lang.reflect.Field;

/** Stand-in for the host platform's property access: fields by name, superclasses included. */
public final class Fields {

    private Fields() {
    }

    /** The accessible field of that name, or null. */
    public static Field find(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The field's value, or null when there is no such field. */
    public static Object read(Object object, String name) {
        Field field = find(object.getClass(), name);
        try {
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field; an unknown field is an IllegalArgumentException. */
    public static void write(Object object, String name, Object value) {
        Field field = find(object.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no field " + name);
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
