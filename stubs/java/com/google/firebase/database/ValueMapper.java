/*
 * Part of the stand-in for the Firebase Realtime Database (not served here): converts stored values
 * to the classes asked for in DataSnapshot.getValue(Class), in the manner the real mapper documents.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bean rules: a no-argument constructor (any visibility); properties are the public getters
 * getX()/isX(), public setters setX(..) and public fields, named by the method name without its
 * prefix and with its leading capitals lowered (getLast_message gives last_message). A value goes
 * through a setter of that name, else into the field of that name. Keys that are no property are
 * skipped, and a property with no key keeps its default.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    /** Deep copy of a stored value, maps as LinkedHashMaps in key order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == Object.class) return copy(value);
        if (type == String.class) {
            if (value instanceof String) return value;
            throw mismatch(value, "String");
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) return value;
            throw mismatch(value, "boolean");
        }
        if (type == Long.class || type == long.class) {
            if (value instanceof Number) return ((Number) value).longValue();
            throw mismatch(value, "long");
        }
        if (type == Integer.class || type == int.class) {
            if (value instanceof Number) {
                long l = ((Number) value).longValue();
                if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                    throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
                }
                return (int) l;
            }
            throw mismatch(value, "int");
        }
        if (type == Double.class || type == double.class) {
            if (value instanceof Number) return ((Number) value).doubleValue();
            throw mismatch(value, "double");
        }
        if (Map.class.isAssignableFrom(type)) {
            if (value instanceof Map) return copy(value);
            throw mismatch(value, "Map");
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + value.getClass().getName()
                    + " to type " + type.getName());
        }
        return toBean((Map<?, ?>) value, type);
    }

    private static DatabaseException mismatch(Object value, String target) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + target);
    }

    private static Object toBean(Map<?, ?> map, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        Set<String> properties = properties(type);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String name = (String) e.getKey();
            // A key with no matching property is skipped silently in this stub, whereas the
            // library logs a warning for it, or throws when the class carries
            // @ThrowOnExtraProperties.
            if (properties.contains(name) && !writeWithSetter(bean, name, e.getValue())) {
                writeField(bean, name, e.getValue());
            }
        }
        return bean;
    }

    private static Set<String> properties(Class<?> type) {
        Set<String> names = new HashSet<>();
        for (Method m : type.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            if (m.getParameterTypes().length == 0 && n.startsWith("get") && n.length() > 3) {
                names.add(propertyName(n.substring(3)));
            } else if (m.getParameterTypes().length == 0 && n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                names.add(propertyName(n.substring(2)));
            } else if (m.getParameterTypes().length == 1 && n.startsWith("set") && n.length() > 3) {
                names.add(propertyName(n.substring(3)));
            }
        }
        for (Field f : type.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                names.add(f.getName());
            }
        }
        return names;
    }

    private static String propertyName(String stripped) {
        char[] chars = stripped.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static boolean writeWithSetter(Object bean, String name, Object value) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String n = m.getName();
                if (m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                        && n.startsWith("set") && n.length() > 3 && propertyName(n.substring(3)).equals(name)) {
                    Object converted = convert(value, m.getParameterTypes()[0]);
                    try {
                        m.setAccessible(true);
                        m.invoke(bean, converted);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                        throw new DatabaseException("Setter " + n + " failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Cannot call " + n, e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static void writeField(Object bean, String name, Object value) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers())) return;
            Object converted = convert(value, field.getType());
            try {
                field.setAccessible(true);
                field.set(bean, converted);
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Cannot set field " + name, e);
            }
            return;
        }
    }
}
