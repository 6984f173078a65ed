/*
 * Request body with one organization id, sent under the JSON key organizationId.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

data class OrganizationIdBody(
    @SerializedName("organizationId")
    val organisationId: String
)
