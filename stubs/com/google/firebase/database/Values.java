// Stand-in for the Firebase Realtime Database SDK: helpers for the in-memory tree of plain values
// (LinkedHashMap, List, Long, Double, Boolean, String) and the mapping to and from Java objects.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Values {
    private Values() {
    }

    // ---- paths and the tree ----

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String lastSegment(String path) {
        String[] s = segments(path);
        return s.length == 0 ? null : s[s.length - 1];
    }

    /** True when {@code path} is {@code prefix} or lies below it. */
    static boolean isPrefix(String prefix, String path) {
        return prefix.isEmpty() || path.equals(prefix) || path.startsWith(prefix + "/");
    }

    static Object at(Object node, String path) {
        for (String s : segments(path)) {
            node = child(node, s);
            if (node == null) return null;
        }
        return node;
    }

    private static Object child(Object node, String key) {
        if (node instanceof Map) return ((Map<?, ?>) node).get(key);
        int i = index(node, key);
        return i < 0 ? null : ((List<?>) node).get(i);
    }

    private static int index(Object node, String key) {
        if (!(node instanceof List) || !key.matches("\\d{1,9}")) return -1;
        int i = Integer.parseInt(key);
        return i < ((List<?>) node).size() ? i : -1;
    }

    /** A copy of {@code node} with {@code value} put at segs[i..]; empty containers become null. */
    static Object with(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        String key = segs[i];
        Object newChild = with(child(node, key), segs, i + 1, value);
        int index = index(node, key);
        if (index >= 0 && newChild != null) {
            List<Object> copy = new ArrayList<>((List<?>) node);
            copy.set(index, newChild);
            return copy;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        } else if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int k = 0; k < list.size(); k++) if (list.get(k) != null) copy.put(String.valueOf(k), list.get(k));
        }
        if (newChild == null) copy.remove(key);
        else copy.put(key, newChild);
        return copy.isEmpty() ? null : copy;
    }

    // ---- to plain values ----

    static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Object v = fromJson(entry.getValue());
                if (v != null) map.put(entry.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(fromJson(item));
            return list.isEmpty() ? null : list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return number(p.getAsBigDecimal());
        return p.getAsString();
    }

    /** Long for integral numbers, Double for others. */
    private static Object number(Number n) {
        if (!(n instanceof Double || n instanceof Float || n instanceof BigDecimal)) return n.longValue();
        double d = n.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) return d;
        try {
            return (n instanceof BigDecimal ? (BigDecimal) n : BigDecimal.valueOf(d)).longValueExact();
        } catch (ArithmeticException notIntegral) {
            return d;
        }
    }

    /** Converts what the app writes: plain values as they are, collections/arrays/maps recursively, POJOs by fields and getters. */
    static Object toPlain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) return number((Number) v);
        // A Character becomes a one-letter String here, whereas Firebase's own mapper rejects
        // Character values when writing.
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Any map key is turned into a String with String.valueOf, whereas Firebase accepts
            // only maps with String keys and throws on others.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(map, String.valueOf(e.getKey()), e.getValue());
            return map.isEmpty() ? null : map;
        }
        // Sets, other non-List collections and arrays are written here as lists, whereas Firebase
        // throws for them and asks for a List instead.
        if (v instanceof Collection || v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (v instanceof Collection) for (Object o : (Collection<?>) v) list.add(toPlain(o));
            else for (int i = 0; i < Array.getLength(v); i++) list.add(toPlain(Array.get(v, i)));
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, so excluded or
            // renamed properties are still written under their Java names, unlike Firebase.
            for (Field f : v.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) put(map, f.getName(), f.get(v));
            }
            for (Method m : v.getClass().getMethods()) {
                String n = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) continue;
                Class<?> r = m.getReturnType();
                if (n.startsWith("get") && n.length() > 3 && r != void.class) put(map, decapitalize(n.substring(3)), m.invoke(v));
                else if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) put(map, decapitalize(n.substring(2)), m.invoke(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot convert " + v.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) map.put(key, plain);
    }

    private static String decapitalize(String s) {
        if (s.length() > 1 && Character.isUpperCase(s.charAt(0)) && Character.isUpperCase(s.charAt(1))) return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- from plain values ----

    static Object fromPlain(Object v, Type type) {
        Class<?> raw = raw(type);
        if (v == null || raw == Object.class) return v;
        // A number or boolean read into a String target becomes its text here, whereas Firebase
        // fails to convert any non-String value to a String.
        if (raw == String.class && !(v instanceof Map || v instanceof List)) return v.toString();
        if ((raw == Boolean.class || raw == boolean.class) && v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            // For a Long beyond the int range, intValue wraps around, whereas Firebase throws for
            // a value outside the 32-bit range.
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            if (raw == Number.class) return n;
        }
        if (raw.isEnum() && v instanceof String) {
            for (Object constant : raw.getEnumConstants()) if (((Enum<?>) constant).name().equals(v)) return constant;
            throw new DatabaseException("No enum constant " + raw.getName() + "." + v);
        }
        if (Map.class.isAssignableFrom(raw) && v instanceof Map && raw.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), fromPlain(e.getValue(), arg(type, 1)));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw) && (v instanceof List || v instanceof Map)) {
            Collection<Object> out;
            if (raw.isAssignableFrom(ArrayList.class)) out = new ArrayList<>();
            else if (raw.isAssignableFrom(LinkedHashSet.class)) out = new LinkedHashSet<>();
            else throw new DatabaseException("Unsupported collection type " + raw.getName());
            Collection<?> items = v instanceof List ? (List<?>) v : ((Map<?, ?>) v).values();
            for (Object item : items) out.add(fromPlain(item, arg(type, 0)));
            return out;
        }
        if (v instanceof Map && !raw.isPrimitive() && !raw.getName().startsWith("java.")) return toBean((Map<?, ?>) v, raw);
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + raw.getName());
    }

    /** Public no-arg constructor; each key goes to a public setter (setKey, or setX for key isX) or a public field. */
    private static Object toBean(Map<?, ?> map, Class<?> cls) {
        try {
            Object bean = cls.getConstructor().newInstance();
            // A key with no matching setter or field is skipped silently, whereas Firebase logs a
            // warning for it; @PropertyName and @Exclude are ignored here as well.
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                if (key.isEmpty()) continue;
                Method setter = setter(cls, key);
                if (setter == null && key.length() > 2 && key.startsWith("is") && Character.isUpperCase(key.charAt(2))) setter = setter(cls, key.substring(2));
                if (setter != null) {
                    Object value = fromPlain(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                    continue;
                }
                Field field = field(cls, key);
                if (field != null) {
                    Object value = fromPlain(e.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a public no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot map onto " + cls.getName(), e);
        }
    }

    private static Method setter(Class<?> cls, String name) {
        String wanted = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(wanted) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field field(Class<?> cls, String name) {
        try {
            Field f = cls.getField(name);
            int mod = f.getModifiers();
            return Modifier.isStatic(mod) || Modifier.isFinal(mod) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return raw(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return raw(((WildcardType) t).getUpperBounds()[0]);
        if (t instanceof TypeVariable) return raw(((TypeVariable<?>) t).getBounds()[0]);
        return Object.class;
    }

    private static Type arg(Type t, int i) {
        if (t instanceof WildcardType) return arg(((WildcardType) t).getUpperBounds()[0], i);
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            return i < args.length ? args[i] : Object.class;
        }
        return Object.class;
    }
}
