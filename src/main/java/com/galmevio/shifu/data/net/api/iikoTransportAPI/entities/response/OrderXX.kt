package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/**
 * The order part of OrderInfo.
 */
data class OrderXX(
    val number: Long? = null,
    val status: String? = null,
    val sum: Double? = null
)
