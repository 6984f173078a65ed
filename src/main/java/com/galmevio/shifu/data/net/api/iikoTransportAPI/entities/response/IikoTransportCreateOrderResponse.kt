package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of deliveries/create. */
data class IikoTransportCreateOrderResponse(
    val correlationId: String? = null,
    val orderInfo: OrderInfo = OrderInfo("", ErrorInfo(), "", "", OrderXX(), "", 0)
)
