package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.google.gson.annotations.SerializedName

/**
 * Null fields are left out of the JSON (Gson's default), so the server keeps what it has for them.
 */
data class CreateOrUpdateUserBody(
    val phone: String?,
    val name: String?,
    val email: String?,
    val birthday: String?,
    @SerializedName("surName")
    val surname: String? = null,
    @SerializedName("organizationId")
    val organisationId: String? = null,
    val source: String? = null,
    val cardTrack: String? = null,
    val cardNumber: String? = null
)
