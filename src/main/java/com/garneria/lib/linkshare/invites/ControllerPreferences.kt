/*
 * Stores the invite SDK's per-device state as single keys in one private SharedPreferences file.
 * Each getter reads its key with a fixed default, so an unset key reads as null, false, zero or an
 * empty string. Setters write synchronously with commit, so the value is on disk when the call
 * returns; only the notification token is written with apply.
 */
package com.garneria.lib.linkshare.invites

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Suppresses the lint warning that commit should be apply, since setters here block until the
 * write is done.
 */
@SuppressLint("ApplySharedPref")
class ControllerPreferences(context: Context) {

    private val PREFERENCE_NAME = "sharesdk_prefs"
    val preferences: SharedPreferences? = context.getSharedPreferences("sharesdk_prefs", Context.MODE_PRIVATE)
    private val KEY_DEVICE_ID = "deviceId"
    /**
     * Stored data is keyed by this string, not by the constant's name; changing the string orphans
     * values already saved.
     */
    private val KEY_IS_PREMIUM_USER = "is_free_app"
    private val KEY_IS_PREMIUM_COUNT = "count"
    private val KEY_SHORT_LINK = "short_link"
    private val KEY_ALREADY_ACCEPTED_INVITATION = "accepted_invite"
    private val KEY_NOTIFICATION_TOKEN = "notification_token"
    private val KEY_CONFIG = "config"

    fun acceptInvitation() {
        preferences!!.edit().putBoolean(KEY_ALREADY_ACCEPTED_INVITATION, true).commit()
    }

    fun count(): Int {
        return preferences!!.getInt(KEY_IS_PREMIUM_COUNT, 0)
    }

    fun getConfig(): String {
        return preferences!!.getString(KEY_CONFIG, "")!!
    }

    fun getDeviceId(): String? {
        return preferences!!.getString(KEY_DEVICE_ID, null)
    }

    fun getShortLink(): String? {
        return preferences!!.getString(KEY_SHORT_LINK, null)
    }

    fun isDeviceUsedInvitationAlready(): Boolean {
        return preferences!!.getBoolean(KEY_ALREADY_ACCEPTED_INVITATION, false)
    }

    fun isFreeApp(): Boolean {
        return preferences!!.getBoolean(KEY_IS_PREMIUM_USER, false)
    }

    fun saveConfig(config: String) {
        preferences!!.edit().putString(KEY_CONFIG, config).commit()
    }

    fun saveCount(count: Int) {
        preferences!!.edit().putInt(KEY_IS_PREMIUM_COUNT, count).commit()
    }

    fun saveDeviceId(deviceId: String) {
        preferences!!.edit().putString(KEY_DEVICE_ID, deviceId).commit()
    }

    fun saveNotificationToken(token: String?) {
        // apply writes in the background and returns at once; a null token removes the key.
        preferences!!.edit().putString(KEY_NOTIFICATION_TOKEN, token).apply()
    }

    fun saveShortLink(link: String) {
        preferences!!.edit().putString(KEY_SHORT_LINK, link).commit()
    }

    fun setFreeApp() {
        preferences!!.edit().putBoolean(KEY_IS_PREMIUM_USER, true).commit()
    }
}
