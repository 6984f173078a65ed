/*
 * Tests how alarm reminders and push bundles become notifications. AlarmReceiver reads the
 * notificationType and order_id extras and posts a notification whose text depends on the language
 * and whose content intent opens a screen. The ordering reminder needs a saved user number. The
 * basket reminder posts a notification in the background but shows a toast when the app's process
 * is in the foreground. Shared state comes from the Kodein preferences and the Constants
 * singleton, and setUp resets both. With no language set the texts are English; "ru" from
 * preferences or from defaultLanguage gives Russian.
 */
package com.galmevio.shifu.notification

import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.notification.notification.AlarmReceiver
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.view.activity.impl.EstimateActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs: IPreferencesManager = KodeinX.kodein.instance()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        // Cleared so notifications fall back to English unless a test sets a language.
        Constants.getInstance().defaultLanguage = null
        // The ordering reminder is only posted while a user number is saved.
        prefs.userNumber = "79990000001"
    }

    /**
     * Calls the receiver directly and returns the most recently posted notification, or null if
     * none was ever posted.
     */
    private fun receive(type: String, orderId: String? = null): Notification? {
        AlarmReceiver().onReceive(app, Intent().putExtra("notificationType", type).putExtra("order_id", orderId))
        return shadowOf(manager).allNotifications.lastOrNull()
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * The last intent saved in the content PendingIntent shows which screen a tap opens and with
     * which extras.
     */
    private fun Notification.target(): Intent = shadowOf(contentIntent).savedIntents.last()

    @Test
    fun orderingAndReviewRemindersOpenTheirScreenWithTheOrder() {
        val ordering = receive("ordering", "o-7")!!
        assertEquals("Thank you for your order! How was it?", ordering.text())
        assertEquals(EstimateActivity::class.java.name, ordering.target().component!!.className)
        assertEquals("o-7", ordering.target().getStringExtra("order_id"))
        // The reminder also marks the intent with an "order" extra set to "click".
        assertEquals("click", ordering.target().getStringExtra("order"))

        // Setting the app language to "ru" switches the next reminder text to Russian.
        prefs.appLanguage = "ru"
        val review = receive("order_review", "o-8")!!
        assertEquals("Спасибо за заказ! Как вам?", review.text())
        assertEquals(OrderReviewActivity::class.java.name, review.target().component!!.className)
        assertEquals("o-8", review.target().getStringExtra("order_id"))
    }

    @Test
    fun orderingReminderNeedsASavedUserAndUnknownTypesShowTheAppName() {
        // With an empty user number the ordering reminder posts nothing.
        prefs.userNumber = ""
        assertNull(receive("ordering"))

        Constants.getInstance().defaultLanguage = "ru"
        val other = receive("something else")!!
        // An unknown type falls back to the app name as its text and opens MainActivity.
        assertEquals("Shifu", other.text())
        assertEquals(MainActivity::class.java.name, other.target().component!!.className)
    }

    @Test
    fun basketReminderIsANotificationInBackgroundAndAMessageInFront() {
        Constants.getInstance().defaultLanguage = "ru"
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // With no running processes, the app counts as being in the background.
        activityManager.setProcesses(listOf())
        val basket = receive("basket")!!
        assertEquals("Ваша еда ждёт в корзине", basket.text())
        assertEquals(MainActivity::class.java.name, basket.target().component!!.className)
        assertEquals("click", basket.target().getStringExtra("basket"))

        // Clears the earlier notification, so a null from receive below means nothing new was
        // posted.
        manager.cancelAll()
        val front = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        activityManager.setProcesses(listOf(front))
        assertNull(receive("basket"))
        // In the foreground the reminder becomes a toast; the expected toast text is English even
        // though defaultLanguage is "ru".
        assertEquals("Your food is waiting in the basket", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushBundleChecksAndTheNotificationToMainActivity() {
        val push = Bundle().apply {
            putString("title", "Скидка"); putString("body", "Пицца за полцены"); putString("product_id", "p-margarita")
            putString("google.message_id", "m-1"); putString("from", "/topics/79990000001")
        }
        // Having both a product id and the Firebase message fields counts as a product
        // notification; a bundle with only product_id does not (checked below).
        assertTrue(PushNotificationUtil.checkIsProductNotification(push))
        assertFalse(PushNotificationUtil.checkIsPushWithAnalytics(push))
        assertTrue(PushNotificationUtil.checkIsFirebaseNotification(push))
        // The "/topics/" sender is matched against the user's phone after formatting is stripped,
        // so a different number is rejected.
        assertTrue(PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(push, "+7 (999) 000-00-01"))
        assertFalse(PushNotificationUtil.checkIsFirebaseNotificationOnlyForMe(push, "79990000002"))
        assertFalse(PushNotificationUtil.checkIsProductNotification(Bundle().apply { putString("product_id", "p-1") }))
        // A null bundle is not treated as a Firebase notification.
        assertFalse(PushNotificationUtil.checkIsFirebaseNotification(null))

        val notification = PushNotificationUtil.createNotification(app, push)
        assertEquals("Скидка", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Пицца за полцены", notification.text())
        assertEquals(MainActivity::class.java.name, notification.target().component!!.className)
        assertEquals("p-margarita", notification.target().getStringExtra("product_id"))

        // cleanBundle removes every key, not just the push-specific ones.
        PushNotificationUtil.cleanBundle(push)
        assertTrue(push.isEmpty)
    }
}
