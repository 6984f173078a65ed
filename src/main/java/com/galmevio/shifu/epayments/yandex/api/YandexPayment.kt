/*
 * Payment response models read by Gson; status defaults to an empty string when the key is
 * missing.
 */
package com.galmevio.shifu.epayments.yandex.api

import com.google.gson.annotations.SerializedName

/** Answer of createPay and checkStatus. */
data class YandexPayment(
    val id: String? = null,
    val status: String = "",
    val confirmation: YandexConfirmationResponse? = null
)

/**
 * Confirmation part; confirmationUrl is read from the confirmation_url key.
 */
data class YandexConfirmationResponse(
    val type: String? = null,
    @SerializedName("confirmation_url")
    val confirmationUrl: String? = null
)
