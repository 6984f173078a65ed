/*
 * Error details inside a response; every field defaults to null.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

data class ErrorInfo(
    val code: String? = null,
    val message: String? = null,
    val description: String? = null
)
