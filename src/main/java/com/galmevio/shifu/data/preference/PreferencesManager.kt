/*
 * Keeps the user's settings and saved User in one private SharedPreferences file behind
 * IPreferencesManager. Strings go through putString, which removes the key on null, while ints and
 * booleans are written directly. The User is stored as Gson JSON and read back with a fallback to
 * an empty User. Every write uses apply, except clearAll, which commits.
 */
package com.galmevio.shifu.data.preference

import android.content.Context
import android.content.SharedPreferences
import com.galmevio.shifu.domain.model.shifu.User
import com.google.gson.Gson
import com.google.gson.JsonParseException

class PreferencesManager(context: Context) : IPreferencesManager {

    /**
     * Opened through the application context, so holding it does not keep an Activity alive.
     */
    private val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key reads as an empty string; the elvis also covers the platform-typed null
     * return.
     */
    override var userNumber: String
        get() = prefs.getString(KEY_USER_NUMBER, "") ?: ""
        set(value) = putString(KEY_USER_NUMBER, value)

    override var appLanguage: String?
        get() = prefs.getString(KEY_APP_LANGUAGE, null)
        set(value) = putString(KEY_APP_LANGUAGE, value)

    override var rateAppOrdersCount: Int
        get() = prefs.getInt(KEY_RATE_APP_ORDERS_COUNT, 0)
        set(value) = prefs.edit().putInt(KEY_RATE_APP_ORDERS_COUNT, value).apply()

    override var isFirstOrderCreated: Boolean
        get() = prefs.getBoolean(KEY_FIRST_ORDER_CREATED, false)
        set(value) = prefs.edit().putBoolean(KEY_FIRST_ORDER_CREATED, value).apply()

    /**
     * Returns userCityName; there is no separate city key.
     */
    override fun getCity(): String = userCityName

    /** Number of times the rate-app prompt was counted (kept apart from rateAppOrdersCount). */
    val countOrders: Int
        get() = prefs.getInt(KEY_COUNT_ORDERS, 0)

    /**
     * Reads the stored count and writes it plus one: with 2 stored, one call stores 3.
     * rateAppOrdersCount is not touched.
     */
    override fun setCountOrders() {
        prefs.edit().putInt(KEY_COUNT_ORDERS, countOrders + 1).apply()
    }

    override var telegramLogFromInstance: String?
        get() = prefs.getString(KEY_TELEGRAM_LOG_FROM_INSTANCE, null)
        set(value) = putString(KEY_TELEGRAM_LOG_FROM_INSTANCE, value)

    override var userCityName: String
        get() = prefs.getString(KEY_USER_CITY_NAME, "") ?: ""
        set(value) = putString(KEY_USER_CITY_NAME, value)

    override var pointStoreId: String?
        get() = prefs.getString(KEY_POINT_STORE_ID, null)
        set(value) = putString(KEY_POINT_STORE_ID, value)

    override var menuTypeId: String?
        get() = prefs.getString(KEY_MENU_TYPE_ID, null)
        set(value) = putString(KEY_MENU_TYPE_ID, value)

    /**
     * Falls back to an empty User in three cases: no key, JSON that Gson turns into null, and JSON
     * that fails to parse.
     */
    override var user: User
        get() {
            // With no saved JSON, an empty User comes back rather than null.
            val json = prefs.getString(KEY_USER, null) ?: return User()
            return try {
                // fromJson may yield null, and that case also ends in User().
                gson.fromJson(json, User::class.java) ?: User()
            } catch (e: JsonParseException) {
                // Malformed JSON reads as no user instead of throwing to the caller.
                User()
            }
        }
        set(value) = putString(KEY_USER, gson.toJson(value))

    /**
     * commit writes before returning, unlike the apply used elsewhere; the given context opens the
     * file by name.
     */
    override fun clearAll(context: Context) {
        // The same file this instance uses: the framework keeps one SharedPreferences per name.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }

    // A null value removes the key, so nullable getters give null back.
    private fun putString(key: String, value: String?) {
        // apply writes in the background, while reads through prefs see the new value at once.
        if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putString(key, value).apply()
    }

    companion object {
        /**
         * Not private, so code outside this class can name the same file.
         */
        const val PREFS_NAME = "shifu_preferences"
        private const val KEY_USER_NUMBER = "user_number"
        private const val KEY_APP_LANGUAGE = "app_language"
        private const val KEY_RATE_APP_ORDERS_COUNT = "rate_app_orders_count"
        private const val KEY_FIRST_ORDER_CREATED = "first_order_created"
        private const val KEY_COUNT_ORDERS = "count_orders"
        private const val KEY_TELEGRAM_LOG_FROM_INSTANCE = "telegram_log_from_instance"
        private const val KEY_USER_CITY_NAME = "user_city_name"
        private const val KEY_POINT_STORE_ID = "point_store_id"
        private const val KEY_MENU_TYPE_ID = "menu_type_id"
        /**
         * Holds the whole User as one JSON string.
         */
        private const val KEY_USER = "user"
    }
}
