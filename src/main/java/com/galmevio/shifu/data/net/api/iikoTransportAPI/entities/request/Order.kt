/*
 * Request body for one iiko Transport order, holding the customer, items, payments, phone,
 * optional delivery point and the time it must be completed before.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class Order(
    val customer: Customer,
    val discountsInfo: DiscountsInfo?,
    val items: List<Item>,
    val orderTypeId: String?,
    val payments: List<Payment>,
    val phone: String,
    val comment: String?,
    val deliveryPoint: DeliveryPoint?,
    val completeBefore: String
)
