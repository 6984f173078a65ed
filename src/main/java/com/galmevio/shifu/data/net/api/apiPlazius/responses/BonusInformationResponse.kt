package com.galmevio.shifu.data.net.api.apiPlazius.responses

/** Answer of customers/bonus_information?organization=&customerId=. */
data class BonusInformationResponse(
    val ratio: Double = 0.0
)
