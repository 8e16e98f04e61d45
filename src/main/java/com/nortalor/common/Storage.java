/*
 * Static helpers over two separate preferences files: SHARED_PREFS_STORE for the string and
 * boolean status values, and PREFS_NAME for getStringForKey and setStringForKey. A key written
 * through one pair is not visible through the other. The setters use apply, except
 * setStringForKey, which uses commit.
 */
package com.nortalor.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    public static final String SHARED_PREFS_STORE = "wordament_store";
    static final String PREFS_NAME = "Cocos2dxPrefsFile";

    public static String getStringValueStatus(Context context, String KEY, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_STORE, Context.MODE_PRIVATE);
        return prefs.getString(KEY, defaultValue);
    }

    public static void setStringValueStatus(Context context, String KEY, String value) {
        SharedPreferences.Editor editorStore = context.getSharedPreferences(SHARED_PREFS_STORE, Context.MODE_PRIVATE).edit();
        editorStore.putString(KEY, value);
        editorStore.apply();
    }

    public static boolean getBooleanValueStatus(Context context, String KEY, boolean defaultValue) {
        // A null context yields false even when defaultValue is true.
        if (context == null)
            return false;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_STORE, Context.MODE_PRIVATE);
        // A missing key returns defaultValue directly, without calling getBoolean.
        if (prefs.contains(KEY)) {
            return prefs.getBoolean(KEY, defaultValue);
        }
        return defaultValue;
    }

    public static void setBooleanValueStatus(Context context, String KEY, boolean value) {
        SharedPreferences.Editor editorStore = context.getSharedPreferences(SHARED_PREFS_STORE, Context.MODE_PRIVATE).edit();
        editorStore.putBoolean(KEY, value);
        editorStore.apply();
    }

    public static String getStringForKey(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // getString throws ClassCastException when the stored value under key is not a String.
        try {
            return settings.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the raw stored value's toString, so an int 5 stored under key comes
            // back as "5".
            return settings.getAll().get(key).toString();
        }
    }

    public static void setStringForKey(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to disk before returning, unlike apply in the other setters.
        editor.commit();
    }
}
