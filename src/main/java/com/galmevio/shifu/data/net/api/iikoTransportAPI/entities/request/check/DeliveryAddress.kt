/*
 * Address sent in a check request; any of its parts may be null.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check

data class DeliveryAddress(
    val city: String?,
    val home: String?,
    val streetId: String?,
    val street: String?
)
