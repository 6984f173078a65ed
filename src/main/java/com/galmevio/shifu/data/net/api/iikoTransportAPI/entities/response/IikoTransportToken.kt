package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of access_token. */
data class IikoTransportToken(
    val correlationId: String? = null,
    val token: String = ""
)
