package com.hihonor.parentcontrol.parent.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * Shared converter: only fields marked with Gson's Expose annotation are written or read, so
 * unannotated fields are skipped both ways.
 */
public class GsonUtil {

    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
    }

    /**
     * convert Object to json string
     *
     * @param object object need be converted
     * @return json string
     */
    public static String toJson(Object object) {
        return (gson != null ? gson.toJson(object) : null);
    }

    /**
     * convert json string to object
     *
     * @param gsonString json string need to be deserialized
     * @param cls class which needs to be deserialized to
     * @param <T> template, Object or List&lt;Object&gt;
     * @return object set to cls, as null if deserialization failed
     */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        // Returns null when the text is not valid JSON. Only JsonSyntaxException is caught; other
        // Gson exceptions reach the caller.
        T t = null;
        if (gson != null) {
            try {
                t = gson.fromJson(gsonString, cls);
            } catch (JsonSyntaxException e) {
                Logger2.error("GsonUtil", "gsonToBean -> JsonSyntaxException");
            }
        }
        return t;
    }

    /**
     * gsonToList, convert json string to List
     *
     * @param gsonString json string need to be deserialized
     * @param cls class which needs to be deserialized to
     * @param <T> template
     * @return List&lt;T&gt;
     */
    public static <T> List<T> fromJsonList(String gsonString, Class<T> cls) {
        // Unlike fromJson, a JsonSyntaxException here is not caught and reaches the caller.
        List<T> list = null;
        if (gson != null) {
            list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }
}
