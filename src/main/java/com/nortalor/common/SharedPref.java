/*
 * Wraps one private preferences file with a typed getter and setter for each of five settings:
 * theme, ad removal, developer mode, first-install flag and game mode. Each setter uses apply, so
 * the new value is visible to getters at once while the disk write finishes in the background.
 */
package com.nortalor.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Bound once in the constructor, so every method reads and writes the same file.
     */
    private SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getSharedPreferences("Spider_Prefrences", Context.MODE_PRIVATE);
    }

    public void setUserTheme(int userTheme) {
        preferences.edit().putInt("user_theme_val", userTheme).apply();
    }

    public int getUserTheme() {
        // An unset theme reads as 1.
        return preferences.getInt("user_theme_val", 1);
    }

    public void setRemoveAdVal(boolean removeAdVal) {
        preferences.edit().putBoolean("is_remove_ad", removeAdVal).apply();
    }

    public boolean getRemoveAdVal() {
        return preferences.getBoolean("is_remove_ad", false);
    }

    public void setDeveloperMode(boolean devVal) {
        preferences.edit().putBoolean("DeveloperMode", devVal).apply();
    }

    public boolean getDeveloperMode() {
        return preferences.getBoolean("DeveloperMode", false);
    }

    public boolean getIsFirstTimeOnInstall() {
        // Reads true until setIsFirstTimeOnInstall(false) has been stored, so a fresh install sees
        // true.
        return preferences.getBoolean("is_on_first_install", true);
    }

    public void setIsFirstTimeOnInstall(boolean firstTimeOnInstall) {
        preferences.edit().putBoolean("is_on_first_install", firstTimeOnInstall).apply();
    }

    public int getGameMode() {
        return preferences.getInt("game_mode", 1);//def i kept 1 suit
    }

    public void setGameMode(int gameMode) {
        preferences.edit().putInt("game_mode", gameMode).apply();
    }
}
