package com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities

/**
 * The awards on offer. [productsPrices] maps a product id to its price in medals.
 */
class AwardsInfo(
        var availableAwards: List<Award> = listOf(),
        var productsPrices: Map<String, Int>? = null
)

/** Pays [medals] once, when the user has at least [ordersCount] orders. */
class Award(
        var id: String = "",
        var ordersCount: Int = 0,
        var medals: Int = 0
)
