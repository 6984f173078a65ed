/*
 * Tests VerboxChatActivity and OrderAcceptedFragment with one city, Москва with spot 1 and its
 * chat settings, set as current in Constants, plus a saved phone and city in the preferences. The
 * chat takes its id and domain from the current city's VerboxChat and its client id and info from
 * the saved user. Showing OrderAcceptedFragment counts the order, records the promo code and first
 * order in Firebase, clears both gifts and empties the basket database. A second showing increases
 * only the rate-app counter and does not rewrite the first-order flag.
 */
package com.galmevio.shifu.view

import android.view.View
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.VerboxChat
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.synchronousRxAndFreshData
import com.galmevio.shifu.view.activity.impl.EstimateActivity
import com.galmevio.shifu.view.activity.impl.VerboxChatActivity
import com.galmevio.shifu.view.fragment.impl.OrderAcceptedFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.RxFirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAndOrderAcceptedTest {
    private val constants = Constants.getInstance()
    private val prefs: IPreferencesManager = KodeinX.kodein.instance()

    @Before
    fun setUp() {
        synchronousRxAndFreshData()
        constants.settings = Settings(city = listOf(City(name = "Москва", spot_id = "1", verboxChat = VerboxChat("chat-msk", "shifu.example"))))
        constants.currentCityId = "1"
        prefs.userNumber = "79990000001"
        prefs.userCityName = "Москва"
    }

    @Test
    fun chatOpensWithTheCityChatAndTheSavedUserAndCloses() {
        // The quotes in the name check escaping in the client info string.
        prefs.user = User().apply { id = "42"; firstName = "Анна \"А\""; email = "anna@example.com"; phone = "79990000001" }
        val activity = Robolectric.buildActivity(VerboxChatActivity::class.java).setup().get()
        val chat = activity.chatView

        assertEquals(listOf("chat-msk", "shifu.example", "42"), listOf(chat.chatId, chat.domain, chat.clientId))
        assertTrue(chat.isLoaded)
        // The client info is an object literal with the name's quotes escaped as backslash-quote.
        assertEquals("{name: \"Анна \\\"А\\\"\", email: \"anna@example.com\", phone: \"79990000001\"}", chat.clientInfo)

        activity.findViewById<View>(R.id.btnClose).performClick()
        // ButterKnife re-enables clicks from the main looper
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // Closing finishes the chat view as well as the activity.
        assertTrue(chat.isFinished)
        assertTrue(activity.isFinishing)
    }

    /**
     * Hosts the fragment in a new EstimateActivity; commitNow adds it synchronously, so its work
     * has run when show returns.
     */
    private fun show(fragment: Fragment) {
        Robolectric.buildActivity(EstimateActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * Reads one value at a Firebase path and blocks until it arrives.
     */
    private fun remote(path: String): Any? = RxFirebaseDatabase.observeSingleValueEvent(
            KodeinX.kodein.instance<DatabaseReference>().child(path)) { it: DataSnapshot -> it.value!! }.blockingGet()

    @Test
    fun orderAcceptedDoesTheBookkeepingOnce() {
        // The rate-app frequency is set to 3 before the fragment is shown.
        constants.rateAppFrequency = 3
        constants.promoCodeGift = Product().apply { id = "promo-1" }
        constants.firstOrderGift = Product()
        KodeinX.kodein.instance<BasketDataBase>().addProduct(Product().apply { id = "p-cola"; amount = 1 })

        show(OrderAcceptedFragment())

        // countOrders is only reachable on PreferencesManager, hence the cast; the smart cast lets
        // the later check read it directly.
        assertEquals(1, (prefs as PreferencesManager).countOrders)
        assertEquals(1, prefs.rateAppOrdersCount)
        // The used promo code is stored under the city, the gift's id and the user's phone.
        assertEquals(true, remote("usedPromoCodes/Москва/promo-1/79990000001"))
        assertNull(constants.promoCodeGift)
        assertNull(constants.firstOrderGift)
        assertTrue(prefs.isFirstOrderCreated)
        assertEquals(true, remote("firstOrders/79990000001"))
        assertTrue(KodeinX.kodein.instance<BasketDataBase>().productList.isEmpty())

        // The flag is set to false on the server, so finding it still false after the second
        // showing proves it was not written again.
        KodeinX.kodein.instance<DatabaseReference>().child("firstOrders/79990000001").setValue(false)
        show(OrderAcceptedFragment())

        // Only the rate-app counter grows, from 1 to 2, while the order count stays at 1.
        assertEquals(1, prefs.countOrders)
        assertEquals(2, prefs.rateAppOrdersCount)
        assertEquals(false, remote("firstOrders/79990000001"))
        assertFalse(remote("usedPromoCodes") == null)
    }
}
