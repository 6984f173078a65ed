/*
 * Adapts the Yandex checkout activity to the IEpayment contract. It builds the launch intent from
 * payment data, reads the status extra from the returned intent, and turns the success status into
 * localized text. It also reports which statuses count as success or error and asks the activity
 * whether Google Pay is available.
 */
package com.galmevio.shifu.epayments.yandex

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.galmevio.shifu.R
import com.galmevio.shifu.epayments.base.IEpayment

import io.reactivex.Single

import ru.yandex.money.android.sdk.PaymentMethodType

object YandexKassaEpayment : IEpayment {

    override fun createPaymentIntent(context: Context, data: IEpayment.Data): Intent {
        // With Google Pay the title and subtitle stay empty; for card payment they hold the app
        // name and the order description.
        val title = if (data.googlePay) "" else context.getString(R.string.app_name)
        val subtitle = if (data.googlePay) "" else data.description
        val paymentMethodType = if (data.googlePay) PaymentMethodType.GOOGLE_PAY else PaymentMethodType.BANK_CARD
        // The card payment system must have a yandex value, since the !! throws when it is null.
        return PayYandexKassaActivity.newIntent(context, PayYandexKassaActivity.Data(data.money, title, subtitle, data.phone,
                paymentMethodType, data.cardPaymentSystem.yandex!!, orderId = data.orderId))
    }

    /**
     * The !! throws if the result intent carries no status extra.
     */
    override fun getStatusFromResultData(intent: Intent): String = intent.getStringExtra(PayYandexKassaActivity.EXTRA_PAYMENT_STATUS)!!

    /**
     * Only the succeeded status is replaced by localized text; any other status is returned
     * unchanged.
     */
    override fun convertStatus(context: Context, status: String): String {
        var paymentStatus = status
        if (paymentStatus == PayYandexKassaActivity.STATUS_SUCCEEDED) {
            paymentStatus = context.getString(R.string.way_for_pay_status_success)
        }
        return paymentStatus
    }

    override fun getSuccessStatuses(): List<String> = listOf(PayYandexKassaActivity.STATUS_SUCCEEDED)

    override fun getErrorStatuses(): List<String> = listOf(PayYandexKassaActivity.STATUS_ERROR)

    override fun isGooglePayReady(context: Activity): Single<Boolean> = PayYandexKassaActivity.isGooglePayReadyToPay(context)
}
