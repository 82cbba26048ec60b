/*
 * Wraps org.json so that reads and writes never throw and return an empty value, null, 0 or false
 * instead. Beans are converted to and from JSON through one shared Gson. That Gson wraps every
 * adapter except JsonElement ones in LENIENT_FACTORY, so a value of the wrong type becomes null
 * instead of failing the whole parse. fromJsonArray reuses fromJson item by item.
 */
package com.syvovio.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON工具：org.json 的取值、赋值不抛异常；对象与JSON互转用Gson，按字段名映射，
 * 不需要无参构造和setter
 */
public class JsonUtil {

    /**
     * A value whose JSON type does not fit its field (e.g. "data":"abc" for a List field) is
     * skipped and the field keeps its default, so the rest of the object is still read. The web
     * pages send one action JSON in many shapes, and each is parsed into the same bean.
     */
    private static final TypeAdapterFactory LENIENT_FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null leaves JsonElement types to Gson's own adapters, so trees are read as
            // they are.
            if (JsonElement.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // The delegate is the adapter Gson would pick after this factory, so wrapping it never
            // loops back here.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole value is read into a tree before converting, so when conversion
                    // fails the reader already stands past that value and parsing goes on with the
                    // next field.
                    JsonElement element = JsonParser.parseReader(in);
                    try {
                        return delegate.fromJsonTree(element);
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
            };
        }
    };

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(LENIENT_FACTORY)
            .disableHtmlEscaping()
            .create();

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    /**
     * 解析失败或为空时返回空的JSONObject，不返回null
     */
    public static JSONObject getJsonObject(String json) {
        // Null, empty or malformed text such as "[1]" or "{a" all give an empty object.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public static JSONArray getJsonArray() {
        return new JSONArray();
    }

    /**
     * 不是JSON数组时返回null
     */
    public static JSONArray getJsonArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException ignored) {
            }
        }
        // Unlike getJsonObject(String), a failure here gives null, so callers must check the
        // result.
        return null;
    }

    /**
     * 是否为JSON对象或JSON数组
     */
    public static boolean ifJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            // Only the first value is read: "123" parses to a number and gives false, while "[]"
            // gives true.
            Object value = new JSONTokener(json).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONArray jsonArray, int index, Object value) {
        try {
            // An index past the end pads the gap with nulls: putting at index 3 into a one-element
            // array gives length 4.
            jsonArray.put(index, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有该字段或值为null时返回null
     */
    public static String getString(JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for a JSON null, so neither becomes the text
        // "null". Any other value is turned into text, so 5 gives "5".
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * 没有该字段时返回0
     */
    public static int getInt(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return 0;
        }
        // optInt also converts numeric text, so "12" gives 12 and "abc" gives 0.
        return jsonObject.optInt(key);
    }

    /**
     * 没有该字段时返回false
     */
    public static boolean getBoolean(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return false;
        }
        // optBoolean also accepts the text "true"; anything else gives false.
        return jsonObject.optBoolean(key);
    }

    /**
     * 没有该字段或不是JSON对象时返回null
     */
    public static JSONObject getJsonObjFromJsonObj(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optJSONObject(key);
    }

    /**
     * 没有该字段或不是JSON数组时返回null
     */
    public static JSONArray getJsonArrayFromJsonObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.optJSONArray(key);
    }

    /**
     * 越界或不是JSON对象时返回null
     */
    public static JSONObject getJsonObjectFromJsonArray(JSONArray jsonArray, int index) {
        if (jsonArray == null) {
            return null;
        }
        return jsonArray.optJSONObject(index);
    }

    /**
     * 解析失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson itself returns null for null or empty text; malformed text throws and is caught
            // below.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 逐项转换，解析失败的项跳过；数组为null时返回空列表
     */
    public static <T> List<T> fromJsonArray(JSONArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            // Each item is turned back into text and sent through fromJson. Items that come back
            // null are dropped, so the list can be shorter than the array.
            T t = item == null ? null : fromJson(item.toString(), clazz);
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    public static String toJson(Object object) {
        // Gson leaves out null fields by default, and a null argument gives the text "null".
        return GSON.toJson(object);
    }
}
