/*
 * Looks up order history by phone across organizations, with the JSON keys phone and
 * organizationIds.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

data class GetOrdersHistoryBody(
    @SerializedName("phone")
    val customerPhone: String,
    @SerializedName("organizationIds")
    val organizations: List<String>
)
