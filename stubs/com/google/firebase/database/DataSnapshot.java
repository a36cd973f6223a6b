// Stand-in for the Firebase Realtime Database client, whose server cannot be had here: a value
// read from the local JSON document (see FirebaseDatabase). Object keys come in file order, array
// items by index; null, {} and [] do not exist, as in the real database.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    /** A JSONObject, JSONArray, String, Number or Boolean; null where nothing is stored. */
    private final Object value;

    DataSnapshot(Object value) {
        boolean empty = value == JSONObject.NULL
                || value instanceof JSONObject && ((JSONObject) value).length() == 0
                || value instanceof JSONArray && ((JSONArray) value).length() == 0;
        this.value = empty ? null : value;
    }

    public boolean exists() {
        return value != null;
    }

    /** Walks down the '/'-separated keys of path; a missing key gives a snapshot that does not exist. */
    public DataSnapshot child(String path) {
        Object found = value;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (found instanceof JSONObject) {
                found = ((JSONObject) found).opt(key);
            } else if (found instanceof JSONArray && key.matches("\\d{1,9}")) {
                found = ((JSONArray) found).opt(Integer.parseInt(key));
            } else {
                found = null;
            }
        }
        return new DataSnapshot(found);
    }

    /**
     * Children come in file order here; the real client gives them sorted by key, so code that
     * leans on this order may see another one there.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                addIfExists(children, ((JSONObject) value).opt(keys.next()));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                addIfExists(children, ((JSONArray) value).opt(i));
            }
        }
        return children;
    }

    private static void addIfExists(List<DataSnapshot> children, Object childValue) {
        DataSnapshot child = new DataSnapshot(childValue);
        if (child.exists()) {
            children.add(child);
        }
    }

    /**
     * Null where nothing is stored. For String.class a number gives its text; otherwise the stored
     * value must already be of the class asked for.
     */
    public <T> T getValue(Class<T> valueType) {
        // Only a cast, so asking for a number class other than the one the JSON parser made throws
        // ClassCastException, and objects are never mapped onto other classes; the real client
        // converts both.
        if (valueType == String.class && value instanceof Number) {
            return valueType.cast(String.valueOf(value));
        }
        return valueType.cast(value);
    }
}
