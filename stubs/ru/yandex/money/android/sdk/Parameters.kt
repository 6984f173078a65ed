// Stand-in for the Yandex.Checkout mobile SDK: the payment parameter types the app builds.
package ru.yandex.money.android.sdk

import java.math.BigDecimal
import java.util.Currency

class Amount(val value: BigDecimal, val currency: Currency)

enum class PaymentMethodType { BANK_CARD, GOOGLE_PAY }

class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val paymentMethodTypes: Set<PaymentMethodType>
)

class TestParameters(val showLogs: Boolean = false)

class TokenizationResult(val paymentToken: String, val paymentMethodType: PaymentMethodType)
