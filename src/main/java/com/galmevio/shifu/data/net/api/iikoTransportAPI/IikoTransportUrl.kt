/*
 * Builds iiko Transport endpoint URLs by adding a fixed path to the base taken from Constants.
 * Properties and functions work the same way.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI

import com.galmevio.shifu.view.utils.constants.Constants

/**
 * Full iiko Transport API v1 URLs. The base is read on every access, so a changed setting applies at once.
 */
object IikoTransportUrl {

    /**
     * Trailing slashes are removed so each path joins with a single slash: a base of "host/" or
     * "host" both give "host/api/1/access_token".
     */
    private val base: String
        get() = Constants.getInstance().iikoTransportUrl.trimEnd('/')

    /**
     * The URL is rebuilt on each read, so callers get the new base after it changes only if they
     * read again.
     */
    val token: String
        get() = "$base/api/1/access_token"

    val organisations: String
        get() = "$base/api/1/organizations"

    val user: String
        get() = "$base/api/1/loyalty/iiko/customer/info"

    val programs: String
        get() = "$base/api/1/loyalty/iiko/program"

    val streetsByCity: String
        get() = "$base/api/1/streets/by_city"

    val menu: String
        get() = "$base/api/1/nomenclature"

    val stopList: String
        get() = "$base/api/1/stop_lists"

    val ordersHistory: String
        get() = "$base/api/1/deliveries/history/by_delivery_date_and_phone"

    fun createOrUpdateUser(): String = "$base/api/1/loyalty/iiko/customer/create_or_update"

    fun createDelivery(): String = "$base/api/1/deliveries/create"

    fun checkOrder(): String = "$base/api/1/deliveries/check_create"
}
