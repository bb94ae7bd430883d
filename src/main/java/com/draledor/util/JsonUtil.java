/*
 * Wraps one default Gson per instance to convert T to and from JSON, and JSON arrays into
 * ArrayList<T>.
 */
package com.draledor.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson 对象与 JSON 互转
 */
public class JsonUtil<T> {

    private Gson gson = new Gson();

    public T toObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toString(T object) {
        return gson.toJson(object);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> fromJsonList(String json, Class<T> cls) {
        // getParameterized builds the runtime type ArrayList<cls>, so elements come back as cls
        // instances rather than generic maps.
        return (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public ArrayList<T> fromJsonToList(String json, Class<T> cls) {
        return fromJsonList(json, cls);
    }
}
