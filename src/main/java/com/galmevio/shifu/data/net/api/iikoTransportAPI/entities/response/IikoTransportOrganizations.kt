package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of organizations: orgId is the first organization's id. */
data class IikoTransportOrganizations(
    val correlationId: String? = null,
    val organizations: List<IikoTransportOrganization> = listOf()
) {
    val orgId: String
        get() = organizations.first().id
}

data class IikoTransportOrganization(
    val id: String = "",
    val name: String? = null
)
