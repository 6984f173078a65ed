/*
 * Response model of the nomenclature call that getMenu returns, holding products with their size
 * prices and modifiers, plus groups. Group modifiers hold child modifiers of the same MenuModifier
 * type as a product's own modifiers. Every property has a default, so each class also gets a
 * no-argument constructor that starts from these values.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of nomenclature. */
data class IikoTransportMenu(
    val products: List<MenuProduct> = listOf(),
    val groups: List<MenuGroup>? = null
)

/**
 * id defaults to an empty string and sizePrices to an empty list, while most optional parts stay
 * null.
 */
data class MenuProduct(
    val id: String = "",
    val name: String? = null,
    val code: String? = null,
    val description: String? = null,
    val order: Int = 0,
    val parentGroup: String? = null,
    val weight: Double? = null,
    val useBalanceForSell: Boolean? = null,
    val imageLinks: List<String>? = null,
    val tags: List<String>? = null,
    val seoTitle: String? = null,
    val sizePrices: List<MenuSizePrice> = listOf(),
    val modifiers: List<MenuModifier>? = null,
    val groupModifiers: List<MenuGroupModifier>? = null
)

/**
 * A missing price becomes a MenuPrice of 0.0 that is not included in the menu.
 */
data class MenuSizePrice(
    val sizeId: String? = null,
    val price: MenuPrice = MenuPrice()
)

data class MenuPrice(
    val currentPrice: Double = 0.0,
    val isIncludedInMenu: Boolean = false
)

/** A product's own modifier and a child of a group modifier share this type. */
data class MenuModifier(
    val id: String = ""
)

data class MenuGroupModifier(
    val id: String = "",
    val childModifiers: List<MenuModifier>? = null
)

/**
 * isGroupModifier is false unless the data sets it.
 */
data class MenuGroup(
    val id: String = "",
    val name: String? = null,
    val order: Int = 0,
    val isGroupModifier: Boolean = false
)
