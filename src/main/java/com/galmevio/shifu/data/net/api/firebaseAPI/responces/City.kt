/*
 * Holds per-city settings. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor, and a field absent from the data keeps its default when that constructor is used.
 * Most flags are nullable Booleans, which keeps an absent value apart from false.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

/**
 * A city of the settings node, read with Gson.
 */
class City(
    val name: String? = null,
    val orderAvailable: Boolean = false,
    val spot_id: String? = null,
    val orderLimit: Double? = null,
    val showDeliveryInfo: Boolean? = null,
    val cash: Boolean? = null,
    val cashOrCardForPickup: Boolean? = null,
    val street: Boolean? = null,
    val home: Boolean? = null,
    val isCallMeCheckBoxEnabled: Boolean? = null,
    val addressLocation: String? = null,
    val firNotificationKey: String? = null,
    val workingHours: ArrayList<WorkingHours>? = null,
    val brandId: String? = null,
    val checkStreet: Boolean? = null,
    val hideCardPaymentForCategoriesId: List<String>? = null,
    val mapDeliveryZone: String? = null,
    val menuTypes: List<MenuType>? = null,
    val deliveryZone: String? = null,
    val categoriesStock: List<String>? = null,
    val address: String? = null,
    val deliveryTerminals: List<DeliveryTerminal> = listOf(),
    val storagesIds: List<String>? = null,
    val verboxChat: VerboxChat? = null
)

/**
 * Chat settings for a city: an id and a domain, both nullable.
 */
class VerboxChat(val id: String? = null, val domain: String? = null)
