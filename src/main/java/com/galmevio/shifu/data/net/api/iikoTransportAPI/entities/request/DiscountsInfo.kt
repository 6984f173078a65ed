/*
 * Pairs the card discount with a list of further discounts.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class DiscountsInfo(
    val card: Card,
    val discounts: List<Discount>
)
