/*
 * Converts JSON text to objects with one shared Gson instance. stringToList builds a List-of-cls
 * type at runtime, so Gson creates elements of cls instead of generic maps.
 */
package com.android.xsjshopping.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 与对象互转（Gson）
 */
public class JsonUitl {

    private static final Gson gson = new Gson();

    public static Object stringToObject(String json, Class<?> cls) {
        return gson.fromJson(json, cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
