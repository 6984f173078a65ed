/*
 * Runs one payment through the Yandex Checkout SDK and hands a status string back to the calling
 * screen. A caller starts it with newIntent carrying Data, and onCreate begins tokenization.
 * onActivityResult passes the token to handleTokenizationResult, which creates the payment through
 * IYandexKassaAPI and either finishes or opens a 3-D Secure screen; when that screen returns,
 * checkStatus polls the payment. Data and paymentId are the state kept across recreation through
 * onSaveInstanceState, and outcomes are reported by returnStatusAndFinish.
 */
package com.galmevio.shifu.epayments.yandex

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Yandex
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.yandex.createPay.Confirmation
import com.galmevio.shifu.domain.model.yandex.createPay.CreatePay
import com.galmevio.shifu.epayments.yandex.api.IYandexKassaAPI

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.Currency
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.android.parcel.Parcelize

import ru.yandex.money.android.sdk.Amount
import ru.yandex.money.android.sdk.Checkout
import ru.yandex.money.android.sdk.PaymentMethodType
import ru.yandex.money.android.sdk.PaymentParameters
import ru.yandex.money.android.sdk.TestParameters

class PayYandexKassaActivity : AppCompatActivity() {

    private val api: IYandexKassaAPI = KodeinX.kodein.instance()
    /**
     * Holds the payment-creation and polling subscriptions so onDestroy can drop them together.
     */
    private val disposable = RxCompositeDisposable()

    private var data: Data? = null
    /**
     * Set from the createPay response and needed by checkStatus after the 3-D Secure screen
     * returns, so it is saved with the instance state.
     */
    private var paymentId: String? = null
    /**
     * Keeps at most one dialog: showProgress builds one only while this is null, and hideProgress
     * resets it to null.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yandex)
        // Saved state takes priority over the launch extras, so a recreated screen gets back the
        // paymentId learned after launch.
        val bundle = savedInstanceState ?: intent.extras
        bundle?.let {
            data = it.getParcelable(ARG_DATA)
            paymentId = it.getString(ARG_PAYMENT_ID)
        }

        // Throws IllegalArgumentException when neither bundle carries Data, for example when the
        // screen was started without newIntent.
        require(data != null)


        // A recreated screen waits for the result of the step that is still open.
        if (savedInstanceState == null) beginCheckout()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(ARG_DATA, data)
        outState.putString(ARG_PAYMENT_ID, paymentId)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Comparing Pairs matches request code and result code together; a successful tokenize
            // result must carry an intent, or the !! throws.
            requestCode to resultCode == REQUEST_CODE_TOKENIZE to Activity.RESULT_OK -> {
                handleTokenizationResult(data!!)
            }
            requestCode to resultCode == REQUEST_CODE_3DS to Activity.RESULT_OK -> {
                checkStatus()
            }
            // Only the 3-D Secure screen's error result maps to STATUS_ERROR; any other unlisted
            // combination matches no branch.
            requestCode to resultCode == REQUEST_CODE_3DS to Checkout.RESULT_ERROR -> {
                returnStatusAndFinish(STATUS_ERROR)
            }
            // Both sides use the same request code, so this matches any request whose result is
            // canceled.
            requestCode to resultCode == requestCode to RESULT_CANCELED -> {
                returnStatusAndFinish(STATUS_CANCEL)
            }
        }
    }

    /**
     * BigDecimal.valueOf uses the Double's string form, so a sum of 150.5 stays 150.5 rather than
     * a long binary expansion. The key and shop id must be present in Data.yandex or the !!
     * throws, and the single-entry method set limits the SDK to that one method.
     */
    private fun beginCheckout() {
        showProgress()
        val paymentParameters = PaymentParameters(
            amount = Amount(BigDecimal.valueOf(data!!.sum), Currency.getInstance(data!!.currency)),
            title = data!!.title,
            subtitle = data!!.subtitle,
            clientApplicationKey = data!!.yandex.mobileSdkKey!!,
            shopId = data!!.yandex.shopId!!,
            paymentMethodTypes = setOf(data!!.paymentMethodType)
        )

        val testParameters = TestParameters(showLogs = true)


        val intent = Checkout.createTokenizeIntent(this, paymentParameters, testParameters)

        startActivityForResult(intent, REQUEST_CODE_TOKENIZE)
    }

    private fun handleTokenizationResult(data: Intent) {
        showProgress()
        val result = Checkout.createTokenizationResult(data)


        // The request carries the SDK token and sends the sum as text, so 150.5 becomes "150.5";
        // capture is true, and the description embeds the client's phone and order id.
        val createPay = CustomCreatePay(
            paymentToken = result.paymentToken,
            amount = com.galmevio.shifu.domain.model.yandex.createPay.Amount(
                value = this.data!!.sum.toString(),
                currency = this.data!!.currency
            ),
            confirmation = Confirmation(
                type = "redirect",
                returnUrl = "https://www.merchant-website.com/return_url"
            ),
            description = "Оплата заказа из приложения, Номер телефона клиента: ${this.data!!.phone}НОМЕР ЗАКАЗА: ${this.data!!.orderId};",
            capture = true
        )

        // A new random UUID string is generated and sent with each create request.
        disposable.add(api.createPay(UUID.randomUUID().toString(), createPay)
            .subscribe({
                hideProgress()
                paymentId = it.id

                // A payment that has already succeeded finishes at once; otherwise a confirmation
                // in the response opens its URL in the SDK's 3-D Secure screen, whose result
                // returns under REQUEST_CODE_3DS. With neither, STATUS_ERROR is reported.
                when {
                    it.status == STATUS_SUCCEEDED -> {
                        returnStatusAndFinish(it.status!!)
                    }
                    it.confirmation != null -> {
                        startActivityForResult(
                            Checkout
                                .create3dsIntent(this, it.confirmation!!.confirmationUrl!!)
                                , REQUEST_CODE_3DS
                        )
                    }
                    else -> {
                        returnStatusAndFinish(STATUS_ERROR)
                    }
                }
            }, {
                AppLogger.e(it)
                AppLogger.toCrashlytics(it)
                returnStatusAndFinish(STATUS_ERROR)
            })
        )

    }

    // Polls the payment status every second until it succeeds, giving up after 15 seconds
    private fun checkStatus() {
        showProgress()
        // Each tick sends a new status request, and flatMap lets requests overlap when one takes
        // longer than a second. Statuses other than succeeded are filtered out, so the timeout
        // runs until the first success; a timeout or request error reaches the error branch and
        // reports STATUS_ERROR.
        disposable.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap { api.checkStatus(paymentId!!)
                .map { payment -> payment.status }
                .toObservable() }
            .filter { it == STATUS_SUCCEEDED }
            .timeout(15, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Disposing the composite stops the interval before finishing, so no further
                // status requests are sent.
                disposable.dispose()
                returnStatusAndFinish(it)
            }, {
                AppLogger.e(it)
                AppLogger.toCrashlytics(it)
                returnStatusAndFinish(STATUS_ERROR)
            }))
    }


    private fun showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setTitle(R.string.please_wait)
                setMessage(getString(R.string.loadings))
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Does nothing when no dialog is showing, so onDestroy can call it unconditionally.
     */
    private fun hideProgress() {
        progressDialog?.cancel()
        progressDialog = null
    }


    /**
     * Cancellation and errors are sent with RESULT_OK too, so callers must read
     * EXTRA_PAYMENT_STATUS instead of the result code.
     */
    private fun returnStatusAndFinish(status: String) {
        val intent = Intent()
        intent.putExtra(EXTRA_PAYMENT_STATUS, status)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Inputs for one payment; currency must be a code that Currency.getInstance accepts, and it
     * defaults to RUB.
     */
    @Parcelize
    data class Data(
        val sum: Double,
        val title: String,
        val subtitle: String,
        val phone: String,
        val paymentMethodType: PaymentMethodType,
        val yandex: Yandex,
        val currency: String = "RUB",
        val orderId: String
    ) : Parcelable

    /**
     * Passes each argument straight to CreatePay and adds no members.
     */
    private class CustomCreatePay(
        paymentToken: String,
        amount: com.galmevio.shifu.domain.model.yandex.createPay.Amount,
        confirmation: Confirmation,
        capture: Boolean,
        description: String
    ) : CreatePay(paymentToken, amount, confirmation, capture, description)

    companion object {
        fun newIntent(context: Context, data: Data) = Intent(context, PayYandexKassaActivity::class.java).apply {
            putExtra(ARG_DATA, data)
        }

        /**
         * Emits on the main thread whether some activity handles ACTION_VIEW in the Google Pay
         * package, with the package lookup done on an io thread.
         */
        fun isGooglePayReadyToPay(context: Context): Single<Boolean> {
            return isAppInstalled(context).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        private fun isAppInstalled(context: Context): Single<Boolean> {
            return Single.create { emitter: SingleEmitter<Boolean> ->
                val intent = Intent(Intent.ACTION_VIEW)
                    .setPackage("com.google.android.apps.walletnfcrel")
                val list =
                    context.packageManager.queryIntentActivities(intent, 0)
                // With flags 0, an absent package yields an empty list and therefore false.
                emitter.onSuccess(list.size > 0)
            }
        }

        private const val REQUEST_CODE_TOKENIZE = 2
        private const val REQUEST_CODE_3DS = 1
        private const val ARG_DATA = "data"
        private const val ARG_PAYMENT_ID = "paymentId"

        /**
         * Only STATUS_SUCCEEDED is compared with server responses here; the other statuses are
         * produced locally by this screen.
         */
        const val EXTRA_PAYMENT_STATUS = "status"
        const val STATUS_ERROR = "DECLINED"
        const val STATUS_SUCCEEDED = "succeeded"
        const val STATUS_CANCEL = "CANCELED"
    }
}
