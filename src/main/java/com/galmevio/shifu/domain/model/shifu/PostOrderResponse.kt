/*
 * Result of postOrder: a success flag, id and price, together with the posted order data.
 */
package com.galmevio.shifu.domain.model.shifu

data class PostOrderResponse(
    val success: Boolean,
    val id: String,
    val price: Double,
    val postOrderData: PostOrderData
)
