/*
 * Provides static helpers that read typed values out of row maps. Each helper upper-cases the
 * requested name before looking it up, and returns the caller's default when the value is absent,
 * null or of an unhandled type.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;

public final class DatabaseValues {

    private DatabaseValues() {
    }

    public static LocalDateTime getLocalDateTime(Map<String, Object> map, String name, LocalDateTime defValue) {
        // The name is upper-cased with the default locale, so "createTime" reads the key
        // "CREATETIME". A null name or map throws NullPointerException.
        Object value = map.get(name.toUpperCase());
        if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value);
        }
        return defValue;
    }

    public static String getString(Map<String, Object> map, String name, String defValue) {
        Object value = map.get(name.toUpperCase());
        if (value instanceof String) {
            return ((String) value);
        }
        return defValue;
    }

    public static int getInteger(Map<String, Object> map, String name, int defValue) {
        Object value = map.get(name.toUpperCase());
        // A Long is narrowed with intValue, which keeps only the low 32 bits, so 4294967297L
        // becomes 1.
        if (value instanceof Integer) {
            return ((Integer) value);
        } else if (value instanceof Long) {
            return ((Long) value).intValue();
        }
        return defValue;
    }

    public static long getLong(Map<String, Object> map, String name, long defValue) {
        Object value = map.get(name.toUpperCase());
        // An Integer is widened without loss, so both integer column types read back as long.
        if (value instanceof Long) {
            return ((Long) value);
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return defValue;
    }

    public static JsonObject getJsonObject(Map<String, Object> map, String name, JsonObject defValue) {
        Object value = map.get(name.toUpperCase());
        // JSON stored as text is parsed again on every call, and malformed text makes the
        // constructor throw a DecodeException instead of returning the default.
        if (value instanceof String) {
            return new JsonObject((String) value);
        }
        return defValue;
    }

    public static JsonArray getJsonArray(Map<String, Object> map, String name, JsonArray defValue) {
        Object value = map.get(name.toUpperCase());
        // The text must hold a JSON array; an object or malformed text throws rather than falling
        // back to the default.
        if (value instanceof String) {
            return new JsonArray((String) value);
        }
        return defValue;
    }
}
