package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of loyalty/iiko/customer/create_or_update. */
data class CreateOrUpdateUserResponse(
    val id: String? = null
)
