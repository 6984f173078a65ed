/*
 * Tests two user and order repositories against a StandInServer loaded from a JSON file: an
 * IikoTransportDataRepository and the IDataRepository that Kodein binds. They check users, orders,
 * order history, streets and the menu. setUp calls the shared helper, puts the singleton Constants
 * into a known state and starts a new server, and tearDown stops it. The assertions read what the
 * repositories sent through the server's messages, customers, orders and data. A test that changes
 * Constants.bonusSystem relies on setUp to set it back before the next test.
 */
package com.galmevio.shifu.data.repository

import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.repository.impl.IikoTransportDataRepository
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.synchronousRxAndFreshData
import com.galmevio.shifu.view.utils.constants.BonusSystems
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.PaymentMethods
import com.github.salomonbrys.kodein.instance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private lateinit var server: StandInServer
    private val constants = Constants.getInstance()
    /**
     * A getter, so each read builds a new repository rather than reusing one instance across
     * calls.
     */
    private val iiko get() = IikoTransportDataRepository()
    /**
     * Resolved from Kodein on every read, so the tests use whatever implementation the graph
     * binds.
     */
    private val poster: IDataRepository get() = KodeinX.kodein.instance()

    @Before
    fun setUp() {
        synchronousRxAndFreshData()
        constants.bonusSystem = BonusSystems.IIKO_CARD
        constants.selectedTerminal = null
        constants.storageLeftovers = true
        // A new server is started for every test, so the orders and messages recorded in one test
        // are not seen by the next.
        server = StandInServer.start("stubs/server-data.json", 0)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The card defaults to null, so tests can create customers both with and without a card
     * number.
     */
    private fun user(phone: String, card: String? = null) = User().apply {
        firstName = "Пётр"; lastName = "Новиков"; this.phone = phone; email = "petr@example.com"; cardNumber = card
    }

    /**
     * Two items: 2 pizzas at 450 with one cheese modifier at 50, and 300 grams of salmon at 250.
     * The order carries 1200 paid by the chosen method, 100 in bonuses and a 5 percent discount.
     */
    private fun order(user: User, payMethod: PaymentMethods = PaymentMethods.CARD) = PostOrderData(user, listOf(
            Product().apply { id = "p-margarita"; amount = 2; productPrice = 450.0; modifiers.add(ProductModifier("m-cheese", "Сыр", 50.0, 1)) },
            Product().apply { id = "p-salmon"; amount = 300; productPrice = 250.0; measureUnit = MeasureUnit.GRAM }),
            money = 1200.0, payMethod = payMethod, bonuses = 100.0, discountPercent = 5.0,
            address = PostOrderToIiko.Address(city = "Москва", street = "Ленина", streetId = "s-1", home = "1"))

    @Test
    fun posterUsersAreFoundCreatedAndUpdated() {
        // The lookup is given a formatted number, yet it must still find the user stored under the
        // plain digits.
        val ivan = poster.getUser("+7 (999) 000-00-01").blockingGet()
        assertEquals(listOf("101", "Иван", "Петров", "12.5"), listOf(ivan.id, ivan.firstName, ivan.lastName, ivan.bonus))
        // Looking up an existing user must leave the first-order flag unset.
        assertFalse(KodeinX.kodein.instance<IPreferencesManager>().isFirstOrderCreated)
        assertFalse(poster.isUserExists("79990000999").blockingGet())
        // A miss still leaves a trace on the server: a message whose text names the phone number
        // that was searched.
        assertTrue(server.messages.any { it["text"].asString.contains("Phone 79990000999") })

        assertTrue(poster.createUser(user("79990000005"), "Москва").blockingGet())
        val created = poster.getUser("79990000005").blockingGet()
        assertEquals("Пётр", created.firstName)
        created.email = "new@example.com"
        // The update is checked by reading the user back from the server, not by trusting the
        // local copy.
        assertTrue(poster.updateUser(created, "Москва").blockingGet())
        assertEquals("new@example.com", poster.getUser("79990000005").blockingGet().email)
    }

    @Test
    fun iikoUsersWithIikoCardOrPlaziusBonusesAndNewCustomers() {
        val ivan = iiko.getUser("79990000001").blockingGet()
        // The bonus balance comes back as a string, here "150.0" under the iiko card system set in
        // setUp.
        assertEquals(listOf("c-1", "150.0", "1234", "1990-05-12"), listOf(ivan.id, ivan.bonus, ivan.cardNumber, ivan.dbo))
        assertFalse(iiko.isUserExists("79990000999").blockingGet())

        // Switching the shared bonus system changes where getUser takes bonuses and discount from,
        // giving 75.5 and 5 percent for this user.
        constants.bonusSystem = BonusSystems.PLAZIUS
        val oleg = iiko.getUser("79990000003").blockingGet()
        assertEquals("75.5", oleg.bonus)
        assertEquals(5.0, oleg.discountPercent, 0.0)

        assertTrue(iiko.createUser(user("79990000006", "5555"), "Москва").blockingGet())
        assertTrue(iiko.createUser(user("79990000007"), "Москва").blockingGet())
        val withCard = iiko.getUser("79990000006").blockingGet()
        assertEquals(listOf("Пётр", "Новиков", "5555"), listOf(withCard.firstName, withCard.lastName, withCard.cardNumber))
        // A customer created without a card still ends up with a card number made only of digits.
        assertTrue(iiko.getUser("79990000007").blockingGet().cardNumber!!.all { it.isDigit() })
        // The last customer record sent to the server must not contain the text "null", even
        // though the user had no card.
        assertFalse(server.customers.last().toString().contains("null"))
    }

    @Test
    fun anOrderReachesIikoThroughRetriesAndComesBackInTheHistory() {
        // The server is told to fail the first two order creations, so postOrder only succeeds if
        // it retries past them.
        server.data.addProperty("failOrderCreations", 2)
        val response = iiko.postOrder(order(iiko.getUser("79990000001").blockingGet())).blockingGet()

        assertEquals(server.orders.single().get("id").asString, response.id)
        val sent = server.orders.single().getAsJsonObject("order")
        val payments = sent.getAsJsonArray("payments").map { it.asJsonObject }
        // Payments must come in this order: the chosen card method for the money, then bonuses.
        assertEquals(listOf("card-payment" to 1200.0, "bonus-payment" to 100.0), payments.map { it["paymentTypeId"].asString to it["sum"].asDouble })
        assertEquals(5.0, sent.getAsJsonObject("discountsInfo").getAsJsonArray("discounts")[0].asJsonObject["discountPercent"].asDouble, 0.0)
        assertEquals("Ленина", sent.getAsJsonObject("deliveryPoint").getAsJsonObject("address").getAsJsonObject("street")["name"].asString)
        // The second item, 300 grams, is sent as 0.3, which is 300 / 1000.
        assertEquals(0.3, sent.getAsJsonArray("items")[1].asJsonObject["amount"].asDouble, 0.0)

        val history = iiko.getMyOrders("79990000001").blockingGet().single()
        assertEquals(listOf("p-margarita", "p-salmon"), history.productList.map { it.id })
        assertEquals(listOf(2, 300), history.productList.map { it.amount })
        assertEquals(listOf("m-cheese"), history.productList[0].modifiers.map { it.modifierId })
        // 2 × 450 + 0.3 × 250 = 975; the 50 for the cheese modifier is not part of the expected
        // history price.
        assertEquals(2 * 450.0 + 0.3 * 250.0, history.price, 0.001)

        // Five forced failures outlast the retries, so the post fails and no second order is
        // stored.
        server.data.addProperty("failOrderCreations", 5)
        assertTrue(runCatching { iiko.postOrder(order(iiko.getUser("79990000001").blockingGet())).blockingGet() }.isFailure)
        assertEquals(1, server.orders.size)
    }

    @Test
    fun posterFlavourMarksTheBonusReceivedBeforeTheFirstOrder() {
        val ivan = poster.getUser("79990000001").blockingGet()
        poster.postOrder(order(ivan, PaymentMethods.CASH)).blockingGet()

        // After the first order, reading the user back shows the bonus as already received.
        assertTrue(poster.getUser("79990000001").blockingGet().isBonusReceived)
        assertEquals("cash-payment", server.orders.single().getAsJsonObject("order").getAsJsonArray("payments")[0].asJsonObject["paymentTypeId"].asString)
    }

    @Test
    fun streetsMenuAndCheck() {
        assertEquals(listOf("Ленина", "Пушкина", "Гагарина"), iiko.getStreets("1").blockingGet())

        val products = iiko.products.toList().blockingGet().associateBy { it.id }
        val pepperoni = products["p-pepperoni"]!!
        assertEquals(600.0, pepperoni.productPrice, 0.0)
        // The expected discount value is 20 for a product priced at 600.
        assertEquals(20.0, pepperoni.discountValue, 0.001)
        val salmon = products["p-salmon"]!!
        // A minimum of 200 and a step of 50 for a product sold by weight.
        assertEquals(listOf(200, 50), listOf(salmon.minQuantity, salmon.quantityStep))
        assertFalse(products["p-not-in-menu"]!!.visible)
        val group = products["gp-california"]!!
        assertEquals(listOf("p-california", "p-philadelphia"), group.productVariants.map { it.id })
        // Variant leftovers are filled in because setUp turns storageLeftovers on.
        assertEquals(2.6, group.productVariants[1].storageLeftovers, 0.0)

        // A check order needs only the user's phone, and it must return a correlation id.
        assertTrue(iiko.createCheckOrder(order(User().apply { phone = "79990000001" })).blockingGet().correlationId != null)
    }
}
