/*
 * Wraps the delivery Address as the order's delivery point.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class DeliveryPoint(
    val address: Address
)
