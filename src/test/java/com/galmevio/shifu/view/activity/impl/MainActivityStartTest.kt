/*
 * Starts MainActivity under Robolectric with a StandInServer and the in-memory Firebase tree; most
 * tests first write their own Firebase values through the database reference. Each test then waits
 * for a visible outcome, often the MainDrawerFragment in the content view. It then checks what
 * loading left in the ProductListSingleton and Constants instances, which dialogs were shown and
 * which activities were launched. Those instances and Firebase outlive a single test, so setUp
 * resets Firebase and the pickup-point flag and starts a fresh server, and tearDown stops it.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.impl.IikoTransportDataRepository
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.utils.constants.PaymentMethods
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.waitUntil
import com.github.salomonbrys.kodein.instance
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private lateinit var server: StandInServer
    private val constants = Constants.getInstance()
    private val singleton = ProductListSingleton.getInstance()
    /**
     * This is a getter, so the reference is looked up from Kodein on each use rather than once
     * when the test object is built.
     */
    private val database: DatabaseReference get() = KodeinX.kodein.instance()

    @Before
    fun setUp() {
        // reset drops the tree and every listener, so the next read reloads the file and values
        // written by an earlier test are gone.
        FirebaseDatabase.reset()
        // Constants keeps this flag between tests; the first test checks that it is set again once
        // the pickup point is chosen.
        constants.isPointShowed = false
        server = StandInServer.start("stubs/server-data.json", 0)
    }

    @After
    fun tearDown() = server.stop()

    private fun start(intent: Intent? = null): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * This is null until MainDrawerFragment has been placed in the content view, and the tests
     * wait on it as the sign that loading finished.
     */
    private fun MainActivity.productList() = supportFragmentManager.findFragmentById(android.R.id.content) as? MainDrawerFragment

    /**
     * Runs the tasks due on the paused main looper, so work posted by a click or by recreate is
     * done before the next assertion.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun MainActivity.statusText() = (findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()

    @Test
    fun startLoadsTheCatalogueAndAsksForThePickupPointOnce() {
        // p-philadelphia, in stock at the iiko terminal, is ungrouped and stop-listed in Firebase
        database.child("groupedProducts/0/products").setValue(listOf("p-california"))
        database.child("settings/category/stopList").setValue(listOf("p-cola", "p-philadelphia"))
        val activity = start()
        waitUntil { activity.productList() != null }

        assertEquals(listOf("g-rolls", "g-pizza", "g-drinks"), singleton.categoriesList.map { it.categoryId })
        assertEquals("g-rolls", singleton.selectedCategories!!.categoryId)
        val listed = singleton.productList.values.flatten().map { it.id }
        assertEquals(listOf("p-banner-1"), singleton.banners.map { it.id })
        assertEquals("p-gift", singleton.giftProduct!!.id)
        // Banners, the gift, and hidden, service and not-in-menu products are kept out of the
        // listed products; the banner and the gift sit in their own fields instead.
        listOf("p-banner-1", "p-gift", "p-hidden", "p-service", "p-not-in-menu").forEach { assertFalse(it, listed.contains(it)) }
        assertTrue(listed.contains("gp-california"))
        assertEquals(0.0, singleton.allProducts.first { it.id == "p-cola" }.storageLeftovers, 0.0)
        assertFalse(singleton.productList["1000"].orEmpty().any { it.id == "p-philadelphia" })
        assertEquals("Томаты, моцарелла, базилик", constants.descriptionProducts["p-margarita"])

        val pickup = dialog()!!
        // The terminal list has two entries; clicking position 1 needs a real row view, so one is
        // made from the adapter.
        assertEquals(2, pickup.listView.count)
        pickup.listView.let { it.performItemClick(it.adapter.getView(1, null, it), 1, 1) }
        assertEquals("t-2", KodeinX.kodein.instance<IPreferencesManager>().pointStoreId)
        assertEquals("t-2", constants.selectedTerminal!!.id)

        // After recreation the flag is set and the latest dialog is still the first one, so the
        // pickup question was not asked a second time.
        activity.recreate()
        idle()
        assertTrue(constants.isPointShowed)
        assertSame(pickup, dialog())
    }

    @Test
    fun aSavedUserGetsAwardsForTheOrderHistoryAndWishListMarks() {
        val ivan = User().apply { id = "c-1"; phone = "79990000001"; lastName = "Петров" }
        // blockingGet waits until the order has been posted, so it is in place before the activity
        // starts.
        IikoTransportDataRepository().postOrder(PostOrderData(ivan, listOf(Product().apply { id = "p-cola"; amount = 1 }), 120.0, PaymentMethods.CASH)).blockingGet()
        KodeinX.kodein.instance<IPreferencesManager>().apply { userNumber = "79990000001"; userCityName = "Москва" }
        KodeinX.kodein.instance<WishListDataBase>().add("p-margarita")

        val activity = start()
        waitUntil { activity.productList() != null }

        assertEquals(6, constants.userAwardsInfo!!.balance)
        val saved = KodeinX.kodein.instance<IAwardsApi>().getUserAwardsInfo("79990000001").blockingGet()
        assertEquals(listOf("first-order"), saved.receivedAwards)
        // Long::class.javaObjectType is java.lang.Long, whereas Long::class.java would be the
        // primitive long class.
        assertEquals(2L, RxFirebaseDatabase.observeSingleValueEvent(database.child("receivedMedals/79990000001"), Long::class.javaObjectType).blockingGet())
        assertEquals(3, singleton.allProducts.first { it.id == "p-cola" }.needAwardsCount)
        assertTrue(singleton.allProducts.first { it.id == "p-margarita" }.wishCheck)
    }

    @Test
    fun aPushProductOpensOnceLoaded() {
        // The extras carry only the product id and the push title and body; the wait ends once a
        // shown dialog is titled with the product's name rather than the push title.
        val push = Intent().putExtra("product_id", "p-margarita").putExtra("title", "Скидка").putExtra("body", "Пицца")
        start(push)
        waitUntil {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Пицца Маргарита" }
        }
    }

    @Test
    fun versionGate() {
        database.child("updateControl/androidErrorMessage").setValue("Технические работы")
        val stopped = start()
        waitUntil { stopped.statusText() == "Технические работы" }

        database.child("updateControl/androidErrorMessage").setValue(null)
        database.child("updateControl/android").setValue("2.0")
        val updating = start()
        waitUntil { dialog() != null }
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://example.com/shifu.apk", shadowOf(updating).nextStartedActivity.dataString)

        database.child("updateControl/android").setValue("1.0")
        // Removing the spot id of the first city makes the menu load fail, and the activity shows
        // the error dialog checked below.
        database.child("settings/city/0/spot_id").setValue(null)
        val retried = start()
        // The wait looks for a dialog that is showing rather than any dialog, so it cannot end on
        // the earlier update dialog if that one has been dismissed.
        waitUntil { dialog()?.isShowing == true }
        assertEquals("Не удалось загрузить меню", dialog()!!.findViewById<TextView>(android.R.id.message)!!.text)
        // mended remotely, the settings apply at the retry
        database.child("settings/city/0/spot_id").setValue("1")
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        waitUntil { retried.productList() != null }

        database.child("updateControl/blockApp").setValue(true)
        val blocked = start()
        waitUntil { blocked.isFinishing }
        assertEquals(AppBlockedActivity::class.java.name, shadowOf(blocked).nextStartedActivity.component!!.className)
    }

    @Test
    fun withAOneSignalIdLaterScreensResumeWithoutErrors() {
        database.child("settings/appSettings/oneSignalId").setValue("0a1b2c3d-0000-4000-8000-000000000001")
        val activity = start()
        waitUntil { activity.productList() != null }
        // A second screen is built after MainActivity has loaded with the OneSignal id set, so
        // errors raised while it starts are captured too.
        Robolectric.buildActivity(AppBlockedActivity::class.java).setup()
        idle()
        // Only logs at ERROR or above count, and FirebaseCrashlytics.recordException logs with
        // Log.w, so recorded non-fatal exceptions pass; on failure, the comparison with an empty
        // list prints each offending tag and message.
        assertEquals(listOf<String>(), ShadowLog.getLogs().filter { it.type >= Log.ERROR }.map { "${it.tag}: ${it.msg}" })
    }

    @Test
    fun aBlacklistedUserSeesTheBlacklistText() {
        KodeinX.kodein.instance<IPreferencesManager>().userNumber = "79990000666"
        val activity = start()
        // Waiting for the text first means the null check below shows the list was withheld, not
        // merely still loading.
        waitUntil { activity.statusText() == "Ваш номер заблокирован. Позвоните нам." }
        assertNull(activity.productList())
    }
}
