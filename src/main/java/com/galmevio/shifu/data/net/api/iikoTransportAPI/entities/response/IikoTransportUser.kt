/*
 * Customer info from the loyalty call, with categories, wallet balances and cards as nested lists
 * that may each be null. Outside these lists, id is the only non-null field, defaulting to an
 * empty string.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response

/** Answer of loyalty/iiko/customer/info. */
data class IikoTransportUser(
    val id: String = "",
    val name: String? = null,
    val surname: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val userData: String? = null,
    val categories: List<CustomerCategory>? = null,
    val walletBalances: List<WalletBalance>? = null,
    val cards: List<CustomerCard>? = null
)

/**
 * isActive defaults to false when absent.
 */
data class CustomerCategory(
    val id: String? = null,
    val name: String? = null,
    val isActive: Boolean = false
)

/**
 * balance defaults to 0.0 and is never null.
 */
data class WalletBalance(
    val id: String? = null,
    val name: String? = null,
    val balance: Double = 0.0
)

data class CustomerCard(
    val id: String? = null,
    val track: String? = null,
    val number: String? = null
)
