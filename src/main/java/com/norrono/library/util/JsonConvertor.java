/*
 * Converts org.json text into plain maps and lists. toValue is the single rule for every field:
 * JSON null becomes Java null, nested objects and arrays become their JSON text, and other values
 * pass through. toMap applies it to one level of an object, and toList to each object element of
 * an array. Every public method catches any exception and returns null.
 */
package com.norrono.library.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * JSON 转换. Nested objects and arrays become their JSON text, so a value read with
 * getString can be parsed again; JSON null becomes null. Bad input gives null.
 */
public class JsonConvertor {

    private static Object toValue(Object value) {
        // JSONObject.NULL is a sentinel object, not Java null, so both cases have to be checked.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return value;
    }

    private static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    private static List<Map<String, Object>> toList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Array elements that are not objects, such as numbers or strings, are skipped, so
            // [{"a":1},2] gives a one-element list.
            if (item != null) {
                list.add(toMap(item));
            }
        }
        return list;
    }

    public static Map<String, Object> getMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** The objects of the array at key. */
    public static List<Map<String, Object>> getList(String json, String key) {
        try {
            return toList(new JSONObject(json).getJSONArray(key));
        } catch (Exception e) {
            return null;
        }
    }

    /** Sorted string map of the object's fields, without null fields. */
    public static TreeMap<String, String> getTreeMap(String json) {
        try {
            TreeMap<String, String> map = new TreeMap<>();
            // Values become strings through toString, e.g. the number 2 becomes "2" and a nested
            // object becomes its JSON text. The TreeMap keeps keys in alphabetical order.
            for (Map.Entry<String, Object> entry : toMap(new JSONObject(json)).entrySet()) {
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue().toString());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Map<String, Object>> jsonArray2List(String jsonArray) {
        try {
            return toList(new JSONArray(jsonArray));
        } catch (Exception e) {
            return null;
        }
    }

    public static String map2json(Map<String, Object> map) {
        try {
            return new JSONObject(map).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
