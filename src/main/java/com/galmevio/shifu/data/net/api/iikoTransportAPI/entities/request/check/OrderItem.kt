/*
 * One product line in a check request, with its amount and modifiers.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check

data class OrderItem(
    val amount: Int,
    val id: String,
    val name: String?,
    val modifiers: List<Modifier>
)
