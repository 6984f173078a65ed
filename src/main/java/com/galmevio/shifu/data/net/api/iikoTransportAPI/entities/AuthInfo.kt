package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities

/**
 * token is already prefixed with "Bearer ".
 */
data class AuthInfo(
    val token: String,
    val organisationId: String
)
