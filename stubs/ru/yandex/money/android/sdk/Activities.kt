// Plain stand-ins of the Yandex.Checkout payment service's screens (the card form and the bank's
// 3-D Secure page). Each one answers RESULT_OK at once and finishes.
package ru.yandex.money.android.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Returns RESULT_OK with the token "token-<shopId>-<amount>-<METHOD>" and the method type. */
class TokenizeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shopId = intent.getStringExtra(EXTRA_SHOP_ID)
        val amount = intent.getStringExtra(EXTRA_AMOUNT)
        val method = intent.getStringExtra(EXTRA_METHOD)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, "token-$shopId-$amount-$method").putExtra(EXTRA_METHOD, method))
        finish()
    }
}

/** Stands for the bank's 3-D Secure page at the given url: confirms at once. */
class ConfirmationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK)
        finish()
    }
}
