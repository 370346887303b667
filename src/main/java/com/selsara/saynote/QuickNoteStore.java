/*
 * Keeps a capped queue of captured notes as one JSON array string in private shared preferences,
 * appended by add and later read and cleared through getPending and clearPending. Each entry holds
 * a ts and a text field, oldest first.
 */
package com.selsara.saynote;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Persists quick-capture notes until the WebView is ready to import them. */
final class QuickNoteStore {
    private static final String PREFS = "saynote_quick_notes";
    /**
     * Value is a serialized JSON array of {ts, text} objects.
     */
    private static final String KEY = "pending";
    private static final int MAX = 200;

    private QuickNoteStore() {}

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Missing key yields "[]", and unparseable stored data yields an empty array instead of an
     * exception.
     */
    static JSONArray getPending(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    static void clearPending(Context context, long upTo) {
        // Drops the notes up to ts upTo, the pulled ones, and keeps those saved since.
        JSONArray arr = getPending(context);
        while (arr.length() > 0 && arr.optJSONObject(0).optLong("ts") <= upTo) arr.remove(0);
        prefs(context).edit().putString(KEY, arr.toString()).apply();
    }

    /**
     * Null or blank text is dropped; otherwise reads the array, appends, trims and writes the
     * whole array back.
     */
    static void add(Context context, String text, long ts) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) return;

        JSONArray arr = getPending(context);
        JSONObject item = new JSONObject();
        try {
            item.put("ts", ts);
            item.put("text", trimmed);
        } catch (JSONException ignored) {
        }
        arr.put(item);
        // Keep only the newest MAX entries
        while (arr.length() > MAX) {
            arr.remove(0);
        }
        // apply writes to disk asynchronously; the in-memory preferences update immediately.
        prefs(context).edit().putString(KEY, arr.toString()).apply();
    }
}
