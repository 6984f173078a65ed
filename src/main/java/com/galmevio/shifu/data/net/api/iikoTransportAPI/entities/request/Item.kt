package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.galmevio.shifu.domain.model.shifu.Product

data class Item(
    val productId: String,
    val amount: Int,
    val price: Double,
    val modifiers: List<ItemModifier> = listOf(),
    val type: String = "Product"
) {
    companion object {
        /**
         * Own modifiers first, then those of every group (with the group's id); amounts of 0 or less are left out.
         */
        fun from(product: Product): Item = Item(
            productId = product.id,
            amount = product.amount,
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
