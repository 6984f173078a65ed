/*
 * Order-creation body: the order, the organization id (JSON key organizationId) and an optional
 * terminal group.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

data class CreateOrderBody(
    val order: Order,
    @SerializedName("organizationId")
    val organisationId: String,
    val terminalGroupId: String?
)
