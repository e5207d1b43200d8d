/*
 * Static helpers that read and write single values in the app's default SharedPreferences file.
 * Each set overload opens an editor, writes one key and calls commit, which writes to storage
 * synchronously on the calling thread; its boolean result is ignored. Each getter returns a fixed
 * default when the key is absent, and clearData wipes the whole file.
 */
package com.lorvivio.havellssmart.chipmonk_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class SharedUtils {

    /**
     * A later call with the same key replaces the earlier value, whatever type it had.
     */
    public static void set(Context context, String key, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * The boxed parameter is unboxed for putInt, so passing null throws NullPointerException. The
     * Float, Long and Boolean overloads behave the same way.
     */
    public static void set(Context context, String key, Integer value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public static void set(Context context, String key, Float value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public static void set(Context context, String key, Long value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public static void set(Context context, String key, Set<String> value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key,value);
        editor.commit();
    }

    public static void set(Context context, String key, Boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key,value);
        editor.commit();

    }

    public static String getString(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when the key is missing. Reading a key that was stored under another type
        // throws ClassCastException, as in every getter here.
        return prefs.getString(key,"");
    }

    public static Integer getInteger(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so a stored 0 and an absent key look the same. getFloat,
        // getLong and getBoolean have the same ambiguity with 0 and false.
        return prefs.getInt(key,0);
    }

    public static Float getFloat(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(key,0);
    }

    public static Long getLong(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key,0);
    }

    public static Boolean getBoolean(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key,false);
    }

    public static Set getSet(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other getters, a missing key returns null, so callers must check before
        // iterating.
        return prefs.getStringSet(key,null);
    }

    public static void clearData(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in the default preferences, not only those written through this class.
        editor.clear();
        editor.commit();
    }

}
