/*
 * One shared Gson instance turns backend JSON text into model objects.
 */
package com.velvinex.hrtdoctor.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing of backend answers into the models (JSON names = field names).
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Use this overload for generic targets such as a BaseResponse of a list, whose element type a
     * Class cannot carry.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
