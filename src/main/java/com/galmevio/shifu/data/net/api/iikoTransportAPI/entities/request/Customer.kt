/*
 * The customer on an order: id, name and surname, all nullable.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class Customer(
    val id: String?,
    val name: String?,
    val surname: String?
)
