/*
 * Order history grouped by organization: each HistoryOrganization holds HistoryOrderInfo entries,
 * whose optional HistoryOrder lists items, and each item lists its modifiers. Items and modifiers
 * name their product through a HistoryRef that defaults to an empty id.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.history

/** Answer of deliveries/history/by_delivery_date_and_phone. */
data class IikoTransportHistory(
    val ordersByOrganizations: List<HistoryOrganization> = listOf()
)

data class HistoryOrganization(
    val organizationId: String? = null,
    val orders: List<HistoryOrderInfo> = listOf()
)

/**
 * timestamp defaults to 0, and order is nullable, so items are reached only through a null check.
 */
data class HistoryOrderInfo(
    val id: String? = null,
    val timestamp: Long = 0,
    val creationStatus: String? = null,
    val order: HistoryOrder? = null
)

data class HistoryOrder(
    val sum: Double? = null,
    val status: String? = null,
    val items: List<HistoryItem>? = null
)

data class HistoryItem(
    val product: HistoryRef = HistoryRef(),
    val amount: Double = 0.0,
    val price: Double = 0.0,
    val modifiers: List<HistoryModifier>? = null
)

/**
 * productGroup is the only nullable reference here; product falls back to an empty HistoryRef.
 */
data class HistoryModifier(
    val product: HistoryRef = HistoryRef(),
    val productGroup: HistoryRef? = null,
    val amount: Double = 0.0,
    val price: Double = 0.0
)

/** An {id, name} reference to a product or product group. */
data class HistoryRef(
    val id: String = "",
    val name: String? = null
)
