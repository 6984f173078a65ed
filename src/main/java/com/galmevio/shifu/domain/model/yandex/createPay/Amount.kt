/*
 * Payment sum and currency; the sum is carried as text.
 */
package com.galmevio.shifu.domain.model.yandex.createPay

data class Amount(
    val value: String,
    val currency: String
)
