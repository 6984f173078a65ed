package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.check

/** Answer of deliveries/check_create; no field is read by the app. */
data class IikoTransportCheckOrderResponse(
    val correlationId: String? = null
)
