/*
 * Requests a city's streets, and organisationId is sent as organizationId.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

data class GetStreetsByCityBody(
    val cityId: String,
    @SerializedName("organizationId")
    val organisationId: String
)
