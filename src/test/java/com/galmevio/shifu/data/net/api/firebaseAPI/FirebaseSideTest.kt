/*
 * Checks the Firebase-backed services resolved from KodeinX against data restored before every
 * test by synchronousRxAndFreshData. Rx work runs on the test thread, so test() and blockingGet()
 * hold their results as soon as they return. The asserts expect a setValue through reference to
 * reach open subscribers before the next line runs. The tests cover settings streams, version
 * data, the blacklist, reviews, first-order flags, promo codes and awards.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.utils.AwardsUtil
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.synchronousRxAndFreshData
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import com.github.salomonbrys.kodein.instance
import com.google.firebase.database.DatabaseReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseSideTest {
    /**
     * A getter, so every access asks Kodein again instead of keeping a reference from before
     * setUp.
     */
    private val reference: DatabaseReference get() = KodeinX.kodein.instance()

    /**
     * Runs before each test, so every test starts from the same data regardless of what an earlier
     * test wrote.
     */
    @Before
    fun setUp() = synchronousRxAndFreshData()

    @Test
    fun settingsStreamMapsWorkingHoursAsArrayOrObjectAndFollowsChanges() {
        val settings = KodeinX.kodein.instance<IFirebaseSettings>()
        val first = settings.settings().test()
        // A second subscriber to settings(); both must see the later change.
        val second = settings.settings().test()
        val cities = first.values()[0].city
        assertEquals("10:00", cities[0]!!.workingHours!![0].from)
        assertEquals("11:00", cities[1]!!.workingHours!![0].from)

        reference.child("settings").child("telegramLogFromInstance").setValue("changed")

        // last() because the stream has already emitted the original settings, and the change
        // arrives as a further item.
        assertEquals("changed", first.values().last().telegramLogFromInstance)
        assertEquals("changed", second.values().last().telegramLogFromInstance)
    }

    @Test
    fun savedSettingsAreServedFirstAndFollowRemoteChanges() {
        val api = IFirebaseSettings.createApi()
        api.settings().firstOrError().blockingGet()
        reference.child("settings").child("telegramLogFromInstance").setValue("live")
        // a caller that takes only the first item still gets the remote change on its next call
        assertEquals("live", api.settings().firstOrError().blockingGet().telegramLogFromInstance)

        // A fresh api emits twice, first the saved settings and then the remote ones, and here
        // both already read "live".
        val next = IFirebaseSettings.createApi().settings().test()

        assertEquals(listOf("live", "live"), next.values().map { it.telegramLogFromInstance })
    }

    @Test
    fun versionUpdatesOfficesPromotionsAndTerminals() {
        val api = IFirebaseSettings.createApi()
        assertEquals("1.5", api.currentVersion().blockingGet().android)
        assertEquals("1.5", api.updates().blockingGet().version)
        assertEquals(listOf("Главный офис"), api.offices().map { it.name!! }.toList().blockingGet())
        assertEquals(listOf("promo-1"), api.promotionIiko().map { it.id!! }.toList().blockingGet())
        assertEquals(listOf("t-1", "t-2"), api.terminals().map { it.id!! }.toList().blockingGet())

        // A string written where an object is expected still yields an item, whose version is
        // null, rather than an error.
        reference.child("updates").setValue("not an object")
        assertEquals(null, api.updates().blockingGet().version)
    }

    @Test
    fun blacklistReviewsFirstOrderAndPromoCodes() {
        val blackList = KodeinX.kodein.instance<IBlackListApi>()
        // The blacklisted number is matched even when written with a plus sign, spaces and dashes.
        assertTrue(blackList.isUserInBlackList("+7 999 000-06-66").blockingGet())
        assertFalse(blackList.isUserInBlackList("79990000001").blockingGet())
        assertEquals("Ваш номер заблокирован. Позвоните нам.", blackList.text.blockingGet())
        assertEquals(25, KodeinX.kodein.instance<IReviewApi>().averageReviews.blockingGet()["p-margarita"]!!.count)

        val data = KodeinX.kodein.instance<IFirebaseDataApi>()
        assertFalse(data.isFirstOrderCreated("79990000009").blockingGet())
        // blockingGet() waits for the write, so the next read already sees true.
        data.setFirstOrderCreated("79990000009", true).blockingGet()
        assertTrue(data.isFirstOrderCreated("79990000009").blockingGet())

        data.disablePromoCodeForUser("79990000001", "promo-1", "Москва").blockingAwait()
        // Reads the raw flag under usedPromoCodes, then city, promo id and phone, which is where
        // disablePromoCodeForUser writes.
        assertEquals(true, reference.child("usedPromoCodes/Москва/promo-1/79990000001").let { ref ->
            durdinapps.rxfirebase2.RxFirebaseDatabase.observeSingleValueEvent(ref, Boolean::class.javaObjectType).blockingGet()
        })
    }

    @Test
    fun awardsReachedByTheOrderHistoryAddTheirMedalsOnce() {
        val awards = KodeinX.kodein.instance<IAwardsApi>()
        val info = awards.info.blockingGet()
        val user = awards.getUserAwardsInfo("79990000001").blockingGet()
        val twoOrders = listOf(MyOrdersParentModel(), MyOrdersParentModel())

        // Two empty order models reach the first-order award, giving a balance of 6 and one
        // received award.
        val updated = AwardsUtil.calculateAwards(info, user, twoOrders)
        assertEquals(6, updated.balance)
        assertEquals(listOf("first-order"), updated.receivedAwards)
        // Feeding the updated user back in leaves the balance at 6, so an award already in
        // receivedAwards is not paid again.
        assertEquals(6, AwardsUtil.calculateAwards(info, updated, twoOrders).balance)
        // Empty award info and an empty user give nothing, so the balance is 0.
        assertEquals(0, AwardsUtil.calculateAwards(AwardsInfo(), UserAwardsInfo(), twoOrders).balance)
    }
}
