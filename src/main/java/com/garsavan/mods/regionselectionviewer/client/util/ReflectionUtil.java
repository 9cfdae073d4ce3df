package com.garsavan.mods.regionselectionviewer.client.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

/**
 * Reflective lookups for the optional mods, which are never linked against. Every lookup returns
 * null (or nothing) on any failure instead of throwing, so a mismatch with another mod's internals
 * reads as "not found".
 */
@Environment(EnvType.CLIENT)
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * The named class, or null when it is absent.
     */
    public static Class<?> load(String className) {
        try {
            // forName also initializes the class. Since Throwable is caught, a failing static
            // initializer gives null just like an absent class.
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * First non-null result of a no-argument method of one of the names, tried in order. A Class
     * target means its static methods; any other target its instance methods, superclasses
     * included.
     */
    public static Object invokeNoArg(Object target, String... names) {
        // With no arguments, only methods with no parameters can match.
        return invokeWithArgs(target, names);
    }

    /**
     * The same as invokeNoArg, for methods whose parameters accept the arguments; primitive
     * parameters take their boxed values.
     */
    public static Object invokeWithArgs(Object target, String[] names, Object... args) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            // Every method of the first name is tried before any of the second. A subclass's
            // methods come before its superclass's.
            for (Method method : methods(target)) {
                if (!method.getName().equals(name) || !accepts(method.getParameterTypes(), args)) {
                    continue;
                }
                try {
                    // When access is refused, invoke throws below and the catch moves on to the
                    // next candidate.
                    method.trySetAccessible();
                    // Static methods take a null receiver. A method returning null, or a void
                    // method, counts as not found, and the search goes on.
                    Object value = method.invoke(target instanceof Class<?> ? null : target, args);
                    if (value != null) {
                        return value;
                    }
                } catch (Throwable ignored) {
                    // The next method or name is tried.
                }
            }
        }
        return null;
    }

    /**
     * First non-null value of a field of one of the names, superclasses walked. A Class target
     * means its static fields.
     */
    public static Object readField(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            for (Field field : fields(target)) {
                if (!field.getName().equals(name)) {
                    continue;
                }
                // A field shadowed in a subclass is read first; if it holds null, the superclass
                // field of the same name is tried.
                Object value = fieldValue(target, field);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * A block position from a class_2338, or from any object whose x, y and z accessors or fields
     * give whole numbers; null otherwise.
     */
    public static class_2338 asBlockPos(Object value) {
        // A null value is returned here too, since casting null is allowed.
        if (value == null || value instanceof class_2338) {
            return (class_2338) value;
        }
        // Each coordinate must resolve to a whole number, or the whole result is null.
        Integer x = coordinate(value, "x", "getX");
        Integer y = coordinate(value, "y", "getY");
        Integer z = coordinate(value, "z", "getZ");
        return x == null || y == null || z == null ? null : new class_2338(x, y, z);
    }

    /**
     * The text a payload carries: the value itself when it is text, else its first text field.
     */
    public static String extractString(Object value) {
        if (value instanceof CharSequence text) {
            return text.toString();
        }
        if (value == null) {
            return null;
        }
        // Several String fields may exist, and the first non-null one in reflection order wins,
        // which need not be declaration order.
        for (Field field : fields(value)) {
            if (field.getType() == String.class && fieldValue(value, field) instanceof String text) {
                return text;
            }
        }
        return null;
    }

    /**
     * The non-null reference values held in the target's fields (static ones for a Class), for
     * walking an unknown object graph.
     */
    public static List<Object> candidateValues(Object target) {
        List<Object> out = new ArrayList<>();
        if (target == null) {
            return out;
        }
        for (Field field : fields(target)) {
            // Boxed numbers and strings are kept, and a field may lead back to the target, so a
            // walker must track what it has visited.
            if (field.getType().isPrimitive()) {
                continue;
            }
            Object value = fieldValue(target, field);
            if (value != null) {
                out.add(value);
            }
        }
        return out;
    }

    /**
     * A Long outside the int range is narrowed by intValue and wraps rather than being refused.
     */
    private static Integer coordinate(Object value, String accessor, String getter) {
        // A method result wins over a field. A method returning a fractional number does not fall
        // back to the field, so the coordinate is null.
        Object number = invokeNoArg(value, accessor, getter);
        if (number == null) {
            number = readField(value, accessor);
        }
        // Only whole-number types count; a fractional vector is not a block position.
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte
                ? ((Number) number).intValue()
                : null;
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            // isInstance is false for every primitive class, so primitives are checked against
            // their wrapper. An int parameter takes an Integer but not a Long, since no widening
            // is done.
            Class<?> type = parameters[i].isPrimitive() ? boxed(parameters[i]) : parameters[i];
            // Null fits any reference parameter but never a primitive one, which could not be
            // unboxed.
            if (args[i] == null ? parameters[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        // Example: int gives Integer.
        return MethodType.methodType(primitive).wrap().returnType();
    }

    private static List<Method> methods(Object target) {
        return members(target, Class::getDeclaredMethods);
    }

    private static List<Field> fields(Object target) {
        return members(target, Class::getDeclaredFields);
    }

    /**
     * A Class target gives its own static members; any other target the instance members of its
     * class and superclasses.
     */
    private static <M extends Member> List<M> members(Object target, Function<Class<?>, M[]> declared) {
        List<M> out = new ArrayList<>();
        boolean statics = target instanceof Class<?>;
        // For a Class target this runs once, so inherited statics are not seen. For an instance it
        // climbs up to Object.
        for (Class<?> type = statics ? (Class<?>) target : target.getClass(); type != null; type = statics ? null : type.getSuperclass()) {
            for (M member : declared.apply(type)) {
                // Matching the static flag to the target kind keeps instance lookups off static
                // members and the reverse.
                if (Modifier.isStatic(member.getModifiers()) == statics) {
                    out.add(member);
                }
            }
        }
        return out;
    }

    private static Object fieldValue(Object target, Field field) {
        try {
            field.trySetAccessible();
            // A refused or failing read gives null, the same as an unset field.
            return field.get(target instanceof Class<?> ? null : target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
