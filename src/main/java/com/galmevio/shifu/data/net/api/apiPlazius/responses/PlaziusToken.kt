package com.galmevio.shifu.data.net.api.apiPlazius.responses

/**
 * Answer of auth/token. toString() is the Authorization header value.
 */
class PlaziusToken(
    val token: String = ""
) {
    override fun toString(): String = "Bearer $token"
}
