package com.galmevio.shifu.data.net.api.apiPlazius.responses

/** Answer of customers?organization=&phone=. */
data class PlaziusCustomer(
    val id: String? = null,
    val balance: Double = 0.0
)
