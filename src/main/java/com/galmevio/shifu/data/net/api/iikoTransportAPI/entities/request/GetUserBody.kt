package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

/**
 * Looks a customer up by phone.
 */
data class GetUserBody(
    @SerializedName("organizationId")
    val organisationId: String,
    val phone: String,
    val type: String = "phone"
)
