/*
 * Declares the contract each online payment provider implements, plus the two value classes passed
 * to it.
 */
package com.galmevio.shifu.epayments.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Yandex
import io.reactivex.Single

/**
 * An online payment provider: builds the payment screen's intent and reads its result.
 */
interface IEpayment {
    fun createPaymentIntent(context: Context, data: Data): Intent

    fun getStatusFromResultData(intent: Intent): String

    fun convertStatus(context: Context, status: String): String

    fun getSuccessStatuses(): List<String>

    fun getErrorStatuses(): List<String>

    fun isGooglePayReady(context: Activity): Single<Boolean>

    /**
     * Order data for one payment: the Google Pay choice, description, amount, phone, provider
     * settings and order id.
     */
    class Data(
        val googlePay: Boolean,
        val description: String,
        val money: Double,
        val phone: String,
        val cardPaymentSystem: CardPaymentSystem,
        val orderId: String
    )

    /**
     * Per-provider settings; yandex is null unless it is given.
     */
    class CardPaymentSystem(val yandex: Yandex? = null)
}
