/*
 * Streets returned for a city; each street has a nullable id and a name that defaults to empty.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of streets/by_city. */
data class IikoTransportStreets(
    val correlationId: String? = null,
    val streets: List<IikoTransportStreet> = listOf()
)

data class IikoTransportStreet(
    val id: String? = null,
    val name: String = ""
)
