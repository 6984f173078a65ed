/*
 * Client list returned by the Poster lookup. SerializedName maps the snake_case JSON keys onto
 * camelCase properties, and money-like values such as bonus arrive as strings.
 */
package com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI

import com.google.gson.annotations.SerializedName

/** Answer of clients.getClients. */
data class PosterContactsResponse(
    val response: List<PosterContact> = listOf()
)

/**
 * clientId is a String here, while updateClient takes an Int client id.
 */
data class PosterContact(
    @SerializedName("client_id")
    val clientId: String = "",
    val firstname: String? = null,
    val lastname: String = "",
    @SerializedName("phone_number")
    val phoneNumber: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    @SerializedName("card_number")
    val cardNumber: String? = null,
    val bonus: String = "",
    @SerializedName("total_payed_sum")
    val totalPayedSum: String = "",
    @SerializedName("client_groups_discount")
    val clientGroupsDiscount: String = "",
    val comment: String? = null
)
