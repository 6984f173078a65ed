package com.galmevio.shifu.data.preference

import android.content.Context
import com.galmevio.shifu.domain.model.shifu.User

interface IPreferencesManager {
    var userNumber: String
    var appLanguage: String?
    var rateAppOrdersCount: Int

    var isFirstOrderCreated: Boolean

    /** The saved city name, i.e. [userCityName]. */
    fun getCity(): String

    /** Counts one more order for the rate-app prompt. */
    fun setCountOrders()

    var telegramLogFromInstance: String?
    var userCityName: String
    var pointStoreId: String?
    var menuTypeId: String?

    /** The saved user, or an empty User() when none is saved. */
    var user: User

    /** Wipes every saved preference. */
    fun clearAll(context: Context)
}
