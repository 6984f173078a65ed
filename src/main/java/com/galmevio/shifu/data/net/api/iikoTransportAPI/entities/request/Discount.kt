/*
 * One discount entry, carrying a nullable discount percent.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class Discount(
    val discountPercent: Double?
)
