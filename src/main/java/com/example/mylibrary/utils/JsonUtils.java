/*
 * Wraps one shared Gson instance for bean, map and list conversion; Gson instances are
 * thread-safe, so the static one can serve every caller.
 */
package com.example.mylibrary.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * JSON strings stay Strings, numbers become Doubles.
     */
    public static <T> Map<String, T> GsonToMaps(String json) {
        // The map is parsed as Map<String, Object> and handed back under the caller's T without
        // any check, so a wrong T fails only when a value is read.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static String BeanToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * getParameterized builds List<cls> at runtime, so the elements become cls objects instead of
     * Gson's default maps.
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
