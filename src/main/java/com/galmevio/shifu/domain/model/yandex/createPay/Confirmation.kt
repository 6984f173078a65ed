/*
 * Confirmation type plus return URL, serialized under the key return_url.
 */
package com.galmevio.shifu.domain.model.yandex.createPay

import com.google.gson.annotations.SerializedName

data class Confirmation(
    val type: String,
    @SerializedName("return_url")
    val returnUrl: String
)
