/*
 * Request body that lists organization ids; getStopList sends it.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class OrganizationIdsBody(
    val organizationIds: List<String>
)
