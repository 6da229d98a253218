/*
 * Keeps app settings in one private SharedPreferences file named "preferences", reached through a
 * single lazily created instance. Each setting has its own key, with a setter that writes through
 * apply(), which returns before the write reaches disk, and a getter that supplies a default when
 * the key is absent. The blocked list is the one setting converted to and from JSON through
 * AppUtils; all others are stored as plain primitives or strings.
 */
package com.selvevik.os11.mutitheme.free.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

import java.util.ArrayList;

public class AppPreferences {

	private SharedPreferences prefs;

	private static AppPreferences instance;

	private AppPreferences(Context context) {

		// The Context serves only to open the file and is not kept.
		prefs = context
				.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/**
	 * The first call builds the instance; later calls return it and ignore their context argument.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null)
			instance = new AppPreferences(context);
		return instance;
	}

	public void setFirebaseUser(String mUserFirebase) {
		prefs.edit().putString("user_firebase", mUserFirebase).apply();
	}

	public void setBlurBackground(int radius) {
		prefs.edit().putInt("blur_background", radius).apply();
	}

	public void setTextSize(int size) {
		prefs.edit().putInt("text_size", size).apply();
	}

	public int getBlurBackground() {
		// Defaults to a radius of 1 when nothing is stored.
		return prefs.getInt("blur_background", 1);
	}

	public void setAlphaBackground(float alpha) {
		prefs.edit().putFloat("alpha_background", alpha).apply();
	}

	public float getAlphaBackground() {
		// Defaults to 1f when no alpha is stored.
		return prefs.getFloat("alpha_background", 1f);
	}

	public int getTextSize() {
		// Defaults to 15 when no size is stored.
		return prefs.getInt("text_size", 15);
	}

	public void setBlockedSmsList(ArrayList<String> listBlock) {
		// The whole list becomes one JSON string, so each call replaces every earlier entry.
		prefs.edit().putString("arr_sms_block", AppUtils.toJson(listBlock))
				.apply();
	}

	public String getFirebaseUsers() {
		// Uses the arr_user_firebase key, apart from the user_firebase key shared by
		// setFirebaseUser and getUserFirebase; empty string when unset.
		return prefs.getString("arr_user_firebase", "");
	}

	public void setFirebaseUsers(String users) {
		prefs.edit().putString("arr_user_firebase", users).apply();
	}

	public void setSyncMessage(boolean isSync) {
		prefs.edit().putBoolean("sysn_message", isSync).apply();
	}

	public boolean isSyncMessage() {
		// Defaults to true, so syncing counts as on until it is set false.
		return prefs.getBoolean("sysn_message", true);
	}

	public void setLoginMessage(boolean isLogin) {
		prefs.edit().putBoolean("login_message", isLogin).apply();
	}

	public boolean isLoginMessage() {
		return prefs.getBoolean("login_message", true);
	}

	public String getUserFirebase() {
		return prefs.getString("user_firebase", "");
	}

	public ArrayList<String> getBlockedSmsList() {
		// Reads back the arr_sms_block string written by setBlockedSmsList and converts it with
		// AppUtils.fromJson.
		return AppUtils
				.fromJson(prefs.getString("arr_sms_block", ""));
	}

	public void setActivityRunning(boolean isRunning) {
		prefs.edit().putBoolean("activity_run", isRunning).apply();
	}

	public void setChooseColor(int choose) {
		prefs.edit().putInt("choose_color", choose).apply();
	}

	public int getChooseColor() {
		return prefs.getInt("choose_color", 0);
	}

	public boolean isActivityRunning() {
		return prefs.getBoolean("activity_run", false);
	}

	public void setNotificationNumber(long number) {
		prefs.edit().putLong("number_notification", number).apply();
	}

	public long getNotificationNumber() {
		// Returns -1 when no number has been stored.
		return prefs.getLong("number_notification", -1);
	}

	public void setColorsJson(String json) {
		prefs.edit().putString("json_arr_color", json).apply();
	}

	public String getColorsJson() {
		return prefs.getString("json_arr_color", "");
	}

	public void setSoundId(int id) {
		prefs.edit().putInt("id_sound", id).apply();
	}

	public int getSoundId() {
		return prefs.getInt("id_sound", 0);
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("enable_sound", true);
	}

	public boolean isVibrateEnabled() {
		return prefs.getBoolean("enable_vibrate", true);
	}

	public void setSoundEnabled(boolean isEnable) {
		prefs.edit().putBoolean("enable_sound", isEnable).apply();
	}

	public void setVibrateEnabled(boolean isEnable) {
		prefs.edit().putBoolean("enable_vibrate", isEnable).apply();
	}

	public void setThemeName(String name) {
		prefs.edit().putString("name_theme", name).apply();
	}

	public void setThemePath(String path) {
		prefs.edit().putString("path_theme", path).apply();
	}

	public String getThemeName() {
		// Falls back to AppConstants.DEFAULT_THEME_KEY, while the path falls back to a literal;
		// each key is stored on its own, so setThemeName and setThemePath must both be called to
		// change both.
		return prefs.getString("name_theme", AppConstants.DEFAULT_THEME_KEY);
	}

	public String getThemePath() {
		return prefs.getString("path_theme", "theme_while");
	}

	public void setWallpaperUri(String uri) {
		prefs.edit().putString("uri_wallpaper", uri).apply();
	}

	public String getWallpaperUri() {
		return prefs.getString("uri_wallpaper", "");
	}

	public void setPassEnabled(boolean isEnabled) {
		prefs.edit().putBoolean("enable_pass", isEnabled).apply();
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).apply();
	}

	public boolean isPassEnabled() {
		// Defaults to false when unset.
		return prefs.getBoolean("enable_pass", false);
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

}
