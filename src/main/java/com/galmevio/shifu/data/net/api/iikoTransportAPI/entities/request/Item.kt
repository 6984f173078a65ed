package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.Product

data class Item(
    val productId: String,
    val amount: Double,
    val price: Double,
    val modifiers: List<ItemModifier> = listOf(),
    val type: String = "Product"
) {
    companion object {
        /**
         * A product sold by weight is counted in grams and sent in kilograms, e.g. 300 → 0.3.
         * Own modifiers first, then those of every group (with the group's id); amounts of 0 or less are left out.
         */
        fun from(product: Product): Item = Item(
            productId = product.id,
            amount = if (product.measureUnit == MeasureUnit.GRAM) product.amount / 1000.0 else product.amount.toDouble(),
            price = product.productPrice,
            modifiers = product.modifiers
                .filter { it.amount > 0 }
                .map { ItemModifier(productId = it.modifierId, amount = it.amount) } +
                product.groupModifiers.flatMap { group ->
                    group.modifiers
                        .filter { it.amount > 0 }
                        .map { ItemModifier(productId = it.modifierId, amount = it.amount, productGroupId = group.modifierId) }
                }
        )
    }
}

data class ItemModifier(
    val productId: String,
    val amount: Int,
    val productGroupId: String? = null
)
