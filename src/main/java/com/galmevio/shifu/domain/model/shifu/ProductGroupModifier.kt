package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.MenuGroupModifier

/**
 * A group of modifiers of a product, e.g. a choice of sauces.
 */
class ProductGroupModifier(
    id: String,
    val name: String?,
    val modifiers: MutableList<ProductModifier>
) {
    val modifierId: String = id

    constructor(groupModifier: MenuGroupModifier, modifierName: String, childModifiers: List<ProductModifier>) :
        this(groupModifier.id, modifierName, childModifiers.toMutableList())

    fun copy() = ProductGroupModifier(modifierId, name, modifiers.map { it.copy() }.toMutableList())
}
