// Stand-in for the Yandex.Checkout mobile SDK entry point: builds intents for the stand-in
// tokenize and 3-D Secure screens (TokenizeActivity, ConfirmationActivity) and reads their result.
package ru.yandex.money.android.sdk

import android.content.Context
import android.content.Intent

internal const val EXTRA_SHOP_ID = "ru.yandex.money.android.sdk.SHOP_ID"
internal const val EXTRA_AMOUNT = "ru.yandex.money.android.sdk.AMOUNT"
internal const val EXTRA_CURRENCY = "ru.yandex.money.android.sdk.CURRENCY"
internal const val EXTRA_METHOD = "ru.yandex.money.android.sdk.PAYMENT_METHOD_TYPE"
internal const val EXTRA_TOKEN = "ru.yandex.money.android.sdk.PAYMENT_TOKEN"
internal const val EXTRA_URL = "ru.yandex.money.android.sdk.URL"

object Checkout {
    /** Result code for a failed step (Activity.RESULT_OK is -1, RESULT_CANCELED is 0). */
    const val RESULT_ERROR = 1

    /** The stand-in pays with the first offered payment method. */
    fun createTokenizeIntent(context: Context, paymentParameters: PaymentParameters, testParameters: TestParameters): Intent {
        val method = paymentParameters.paymentMethodTypes.firstOrNull()
            ?: throw IllegalArgumentException("paymentMethodTypes is empty")
        return Intent(context, TokenizeActivity::class.java)
            .putExtra(EXTRA_SHOP_ID, paymentParameters.shopId)
            .putExtra(EXTRA_AMOUNT, paymentParameters.amount.value.toPlainString())
            .putExtra(EXTRA_CURRENCY, paymentParameters.amount.currency.currencyCode)
            .putExtra(EXTRA_METHOD, method.name)
    }

    fun createTokenizationResult(data: Intent): TokenizationResult {
        val token = requireNotNull(data.getStringExtra(EXTRA_TOKEN)) { "no payment token in the result" }
        val method = requireNotNull(data.getStringExtra(EXTRA_METHOD)) { "no payment method in the result" }
        return TokenizationResult(token, PaymentMethodType.valueOf(method))
    }

    fun create3dsIntent(context: Context, url: String): Intent =
        Intent(context, ConfirmationActivity::class.java).putExtra(EXTRA_URL, url)
}
