/*
 * One modifier of a checked item, with its id, amount and optional name.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check

data class Modifier(
    val amount: Int,
    val id: String,
    val name: String?
)
