/*
 * Holds one order record from an API response, including the nested order and its error details.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

data class OrderInfo(
    val creationStatus: Any,
    val errorInfo: ErrorInfo,
    val externalNumber: String,
    val id: String,
    val order: OrderXX,
    val organizationId: String,
    val timestamp: Int
)
