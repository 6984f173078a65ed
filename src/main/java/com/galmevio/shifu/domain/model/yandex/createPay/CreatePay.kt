package com.galmevio.shifu.domain.model.yandex.createPay

import com.google.gson.annotations.SerializedName

/**
 * Body of POST payments. Open so a caller may subclass it; only these fields are sent.
 */
open class CreatePay(
    @SerializedName("payment_token")
    val paymentToken: String,
    val amount: Amount,
    val confirmation: Confirmation,
    val capture: Boolean,
    val description: String
)
