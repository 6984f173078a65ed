/*
 * Tests how SplashLoadingPresenter restores the saved basket, and how the preferences, basket
 * database and wish list are cleared. Probe subclasses the presenter only to expose
 * checkInDatabase. That call matches rows saved in BasketDataBase against mProductList. Rows
 * missing from that list are dropped, amounts are capped by stock, and saved modifier amounts are
 * copied onto the BasketUseCase purchases.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl.APIIikoObservers
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BasketRestoreTest {
    private val kodein = KodeinX.kodein

    /**
     * The presenter's dependencies come from Kodein, except for a new APIIikoObservers.
     */
    private class Probe(k: com.github.salomonbrys.kodein.Kodein) : SplashLoadingPresenter(k.instance(), k.instance(), APIIikoObservers(),
            k.instance(), k.instance(), k.instance(), k.instance(), k.instance(), k.instance()) {
        fun restore() = checkInDatabase()
    }

    /**
     * Every product gets the same cheese modifier and sauce group, all at their default amounts;
     * leftovers default to NO_LEFTOVERS, meaning no stock limit.
     */
    private fun product(id: String, leftovers: Double = Product.NO_LEFTOVERS) = Product().apply {
        this.id = id
        storageLeftovers = leftovers
        modifiers.add(ProductModifier("m-cheese", "Сыр", 50.0))
        groupModifiers.add(ProductGroupModifier("g-sauces", "Соусы", mutableListOf(ProductModifier("m-bbq", "BBQ", 30.0), ProductModifier("m-garlic", "Garlic", 30.0))))
    }

    @Test
    fun savedBasketComesBackWithItsModifiersWithinStock() {
        val db: BasketDataBase = kodein.instance()
        db.addProduct(product("p-philadelphia").apply { amount = 5; groupModifiers[0].modifiers[1].amount = 2 })
        db.addProduct(product("p-margarita").apply { amount = 4; modifiers[0].amount = 1 })
        // No menu entry has this id, so this row must disappear on restore.
        db.addProduct(product("p-gone").apply { amount = 1 })
        db.addProduct(product("p-cola").apply { amount = 1 })
        val philadelphia = product("p-philadelphia", 2.6)
        // mProductList has to be set before restore, because restore matches saved rows against
        // it.
        val probe = Probe(kodein).apply { mProductList = arrayListOf(philadelphia, product("p-margarita"), product("p-cola")) }

        probe.restore()

        val basket = kodein.instance<BasketUseCase>().purchases
        assertEquals(listOf("p-philadelphia", "p-margarita", "p-cola"), basket.map { it.id })
        // a stock of 2.6 allows 3 of the 5 saved
        assertEquals(3, basket[0].amount)
        // The saved amount of 2 for the second sauce is restored, and the first sauce stays at 0.
        assertEquals(listOf(0, 2), basket[0].groupModifiers[0].modifiers.map { it.amount })
        assertEquals(0, basket[0].modifiers[0].amount)
        // The menu product's own modifier stays at 0, so restore does not write saved amounts into
        // the menu entry.
        assertEquals(0, philadelphia.groupModifiers[0].modifiers[1].amount)
        // Without a stock limit, the saved 4 is kept as is.
        assertEquals(4, basket[1].amount)
        assertEquals(1, basket[1].modifiers[0].amount)
        assertEquals(1, basket[2].amount)
    }

    @Test
    fun clearAllClearBasketDbAndWishList() {
        val prefs: IPreferencesManager = kodein.instance()
        prefs.userNumber = "79990000001"
        prefs.userCityName = "Москва"
        prefs.isFirstOrderCreated = true
        assertEquals("Москва", prefs.getCity())
        // clearAll resets the user number, the city and the first-order flag together.
        prefs.clearAll(RuntimeEnvironment.getApplication())
        assertEquals("", prefs.userNumber)
        assertEquals("", prefs.getCity())
        assertFalse(prefs.isFirstOrderCreated)

        val db: BasketDataBase = kodein.instance()
        db.addProduct(product("p-cola").apply { amount = 2 })
        kodein.instance<BasketUseCase>().clearBasketDB()
        assertTrue(db.productList.isEmpty())

        val wishList: WishListDataBase = kodein.instance()
        // p-cola is added twice but listed once, so duplicate adds do not create a second entry.
        listOf("p-cola", "p-cola", "p-margarita").forEach { wishList.add(it) }
        wishList.remove("p-margarita")
        assertEquals(listOf("p-cola"), wishList.productList)
    }
}
