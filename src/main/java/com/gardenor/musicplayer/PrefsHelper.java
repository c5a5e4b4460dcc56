/*
 * Static accessors for boolean settings kept in the app's default SharedPreferences. Each getter
 * reads a fixed key with its own default, true for media button use, fast-forward and rewind,
 * landscape and show options, and false for background, sleep blocking and sleep-timer
 * auto-disable, so an unset key returns that default. Only landscape has a setter.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * These strings are the storage names in the default preferences; renaming one leaves values
     * already saved under the old name unread.
     */
    public static final String PREF_KEY_MEDIA_BUTTON_USE = "pref_key_media_button_use";
    public static final String PREF_KEY_MEDIA_BUTTON_FF_REW = "pref_key_media_button_ff_rew";
    public final static String PREF_KEY_LANDSCAPE_USE = "pref_key_landscape_use";
    public final static String PREF_KEY_SHOW_OPTIONS = "pref_key_show_options";
    public final static String PREF_KEY_SHOW_BACKGROUND = "pref_key_show_background";
    public final static String PREF_KEY_BLOCK_SLEEP_MODE = "pref_key_block_sleep_mode";
    
    // preferences for sleep timer
    public final static String PREF_KEY_SLEEP_TIMER_AUTO_DISABLE = "pref_key_sleep_timer_auto_disable";
    
    private static void setBooleanPref(Context context, String name, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously on the caller's thread and returns whether it succeeded, a
        // result not used here.
        editor.commit();
    }
    
    private static boolean getBooleanPref(Context context, String name, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getBoolean throws ClassCastException if the key holds a value of another type.
        return prefs.getBoolean(name, defaultValue);
    }
    
    public static void setLandscapeUse(Context context, boolean landscapeUse) {
        setBooleanPref(context, PREF_KEY_LANDSCAPE_USE, landscapeUse);
    }
    
    public static boolean isMediaButtonUse(Context context) {
        return getBooleanPref(context, PREF_KEY_MEDIA_BUTTON_USE, true);
    }
    
    public static boolean isMediaButtonFfRew(Context context) {
        return getBooleanPref(context, PREF_KEY_MEDIA_BUTTON_FF_REW, true);
    }
    
    public static boolean isLandscapeUse(Context context) {
        // Landscape counts as enabled until setLandscapeUse stores false.
        return getBooleanPref(context, PREF_KEY_LANDSCAPE_USE, true);
    }
    
    public static boolean isShowOptions(Context context) {
        return getBooleanPref(context, PREF_KEY_SHOW_OPTIONS, true);
    }
    
    public static boolean isShowBackground(Context context) {
        // Unlike the options setting, background defaults to off.
        return getBooleanPref(context, PREF_KEY_SHOW_BACKGROUND, false);
    }
    
    public static boolean isBlockSleepMode(Context context) {
        return getBooleanPref(context, PREF_KEY_BLOCK_SLEEP_MODE, false);
    }
    
    public static boolean isSleepTimerAutoDisable(Context context) {
        return getBooleanPref(context, PREF_KEY_SLEEP_TIMER_AUTO_DISABLE, false);
    }
    
}
