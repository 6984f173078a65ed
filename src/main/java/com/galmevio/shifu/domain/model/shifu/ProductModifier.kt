package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.MenuModifier

/**
 * A modifier the customer can add to a product; amount is how many are chosen.
 */
class ProductModifier(
    id: String,
    val name: String?,
    val productPrice: Double,
    var amount: Int = 0,
    val code: String = ""
) {
    val modifierId: String = id

    constructor(menuModifier: MenuModifier, name: String, price: Double, code: String) : this(menuModifier.id, name, price, 0, code)

    fun copy() = ProductModifier(modifierId, name, productPrice, amount, code)
}
