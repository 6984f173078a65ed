/*
 * Request body for an access token, carrying only the apiLogin.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class GetTokenBody(
    val apiLogin: String
)
