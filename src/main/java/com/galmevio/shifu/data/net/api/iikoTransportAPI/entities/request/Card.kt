package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

/**
 * Built from the order's discount percent (see IikoTransportDataRepository.createOrderNew).
 */
data class Card(
    val discountPercent: Double
)
