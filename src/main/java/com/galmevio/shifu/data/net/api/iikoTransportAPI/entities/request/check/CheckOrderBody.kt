/*
 * Request body for checkOrder, holding the address, delivery flag, items and organization ids.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check

data class CheckOrderBody(
    val deliveryAddress: DeliveryAddress,
    val isDelivery: Boolean,
    val items: List<OrderItem>,
    val organizations: List<String>
)
