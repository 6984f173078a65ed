/*
 * Tests the Yandex Kassa payment path: building the payment intent, mapping statuses, and running
 * PayYandexKassaActivity through the SDK's tokenize and confirmation screens against a
 * StandInServer. They also cover Google Pay readiness and the cancel buttons on the Monobank and
 * UniPay screens. The computation scheduler is replaced by a TestScheduler, so timed Rx work in
 * the payment screen only runs when a test moves the clock. The server records each created
 * payment, and markPaid decides whether a payment is reported as paid.
 */
package com.galmevio.shifu.epayments

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Yandex
import com.galmevio.shifu.epayments.base.IEpayment
import com.galmevio.shifu.epayments.monobank.MonobankActivity
import com.galmevio.shifu.epayments.unipay.PayUniPayActivity
import com.galmevio.shifu.epayments.yandex.PayYandexKassaActivity
import com.galmevio.shifu.epayments.yandex.YandexKassaEpayment
import com.galmevio.shifu.synchronousRxAndFreshData
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.money.android.sdk.ConfirmationActivity
import ru.yandex.money.android.sdk.PaymentMethodType
import ru.yandex.money.android.sdk.TokenizeActivity
import standin.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Virtual time: nothing scheduled on it runs until advanceTimeBy is called.
     */
    private val clock = TestScheduler()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        synchronousRxAndFreshData()
        // Every computation scheduler lookup returns the test clock, so delays and intervals on it
        // wait for manual advancing.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        server = StandInServer.start("stubs/server-data.json", 0)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The googlePay flag is the only thing that varies; the order is always "Заказ 7" for 1500,
     * with order id "order-7".
     */
    private fun data(googlePay: Boolean) = IEpayment.Data(googlePay, "Заказ 7", 1500.0, "79990000001",
            IEpayment.CardPaymentSystem(Yandex("sdk-key", "shop-1")), "order-7")

    /**
     * The payment intent carries its parameters as a parcelable under the "data" key.
     */
    private fun kassaData(intent: Intent) = intent.getParcelableExtra<PayYandexKassaActivity.Data>("data")!!

    @Test
    fun paymentIntentsForCardAndGooglePay() {
        val card = kassaData(YandexKassaEpayment.createPaymentIntent(app, data(false)))
        // The title "Shifu" and the currency RUB are filled in by createPaymentIntent, not taken
        // from the input data.
        assertEquals(listOf("Shifu", "Заказ 7", "79990000001", "order-7", "RUB"), listOf(card.title, card.subtitle, card.phone, card.orderId, card.currency))
        assertEquals(PaymentMethodType.BANK_CARD, card.paymentMethodType)
        assertEquals(1500.0, card.sum, 0.0)
        val googlePay = kassaData(YandexKassaEpayment.createPaymentIntent(app, data(true)))
        // For Google Pay the title and subtitle are left empty.
        assertEquals(listOf("", "", PaymentMethodType.GOOGLE_PAY), listOf(googlePay.title, googlePay.subtitle, googlePay.paymentMethodType))

        // A known status becomes readable text, and an unknown one such as "pending" is returned
        // unchanged.
        assertEquals("Payment succeeded", YandexKassaEpayment.convertStatus(app, "succeeded"))
        assertEquals("pending", YandexKassaEpayment.convertStatus(app, "pending"))
        assertEquals(listOf("succeeded"), YandexKassaEpayment.getSuccessStatuses())
        assertEquals(listOf("DECLINED"), YandexKassaEpayment.getErrorStatuses())
        assertEquals("CANCELED", YandexKassaEpayment.getStatusFromResultData(Intent().putExtra("status", "CANCELED")))
    }

    /**
     * Runs the payment screen through the SDK's tokenize and 3-D Secure steps, recreating it (as a
     * rotation does) while each step is open when asked; returns its status.
     */
    private fun pay(markPaid: Boolean, tokenizeResult: Int = Activity.RESULT_OK, recreate: Boolean = false): String {
        // A var, because recreate returns a new controller whose activity must receive the later
        // results.
        var controller = Robolectric.buildActivity(PayYandexKassaActivity::class.java, YandexKassaEpayment.createPaymentIntent(app, data(false))).setup()
        // When recreate is set, each result is delivered to a freshly recreated activity, as after
        // a rotation while the SDK screen is open.
        val kassa = { if (recreate) controller = controller.recreate(); shadowOf(controller.get()) }
        // Setting up the activity immediately starts the SDK tokenize screen for a result.
        val tokenize = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(TokenizeActivity::class.java.name, tokenize.component!!.className)
        // The real TokenizeActivity is built from that intent, and its result intent is used as
        // the token reply.
        val token = shadowOf(Robolectric.buildActivity(TokenizeActivity::class.java, tokenize).setup().get())
        kassa().receiveResult(tokenize, tokenizeResult, token.resultIntent)
        if (tokenizeResult == Activity.RESULT_OK) {
            // A successful tokenize must create exactly one payment on the server, whose
            // description contains the order id.
            val payment = server.payments.values.single()
            assertTrue(payment["description"].asString.contains("order-7"))
            val confirmation = shadowOf(controller.get()).nextStartedActivityForResult.intent
            assertEquals(ConfirmationActivity::class.java.name, confirmation.component!!.className)
            // Without markPaid the server keeps reporting the payment as unpaid, which ends in
            // DECLINED.
            if (markPaid) server.markPaid(payment["id"].asString)
            kassa().receiveResult(confirmation, Activity.RESULT_OK, null)
            // 16 seconds of test time let the screen's timed status check run, and idling the main
            // looper delivers its result.
            clock.advanceTimeBy(16, TimeUnit.SECONDS)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        assertTrue(controller.get().isFinishing)
        // The screen must be finished and must not have started another screen.
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        return shadowOf(controller.get()).resultIntent.getStringExtra(PayYandexKassaActivity.EXTRA_PAYMENT_STATUS)!!
    }

    @Test
    fun theStandInAnswersUnpaidSoThePaymentIsDeclinedUnlessMarkedPaid() {
        assertEquals("DECLINED", pay(markPaid = false))
        // Cleared between runs, because pay expects exactly one payment on the server.
        server.payments.clear()
        assertEquals("succeeded", pay(markPaid = true))
        server.payments.clear()
        // A cancelled tokenize never reaches the server, and the status comes back as CANCELED.
        assertEquals("CANCELED", pay(markPaid = false, tokenizeResult = Activity.RESULT_CANCELED))
        server.payments.clear()
        assertEquals("succeeded", pay(markPaid = true, recreate = true))
    }

    @Test
    fun googlePayIsReadyOnlyWithTheWalletApp() {
        // The Monobank screen only serves as a host activity for the readiness check.
        val activity = Robolectric.buildActivity(MonobankActivity::class.java).setup().get()
        assertFalse(YandexKassaEpayment.isGooglePayReady(activity).blockingGet())
        val wallet = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.walletnfcrel"; name = "Wallet" } }
        // Registering an activity for the wallet package is what turns readiness from false to
        // true.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setPackage("com.google.android.apps.walletnfcrel"), wallet)
        assertTrue(YandexKassaEpayment.isGooglePayReady(activity).blockingGet())
    }

    @Test
    fun monobankAndUniPayCancel() {
        listOf(MonobankActivity::class.java, PayUniPayActivity::class.java).forEach { screen ->
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(R.id.btn_cancel).performClick()
            // The main looper is idled after the click before checking that the screen finished
            // with RESULT_CANCELED.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        }
    }
}
