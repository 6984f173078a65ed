/*
 * Implements the app's data repository on top of the iikoTransport HTTP API, with bonus data from
 * either the Plazius API or iikoCard wallets and product grouping and first-order flags from a
 * Firebase API. Most network calls start with getAuthInfo, which gets a token and resolves the
 * organisation, and then chain the real request with RxJava; many results are delivered back on
 * the Android main thread. Menu data is converted into Product objects by convertProductsIiko,
 * then given stop-list leftovers and merged into grouped parents by groupProducts. Orders are
 * assembled by createOrderNew and sent by postOrder, which retries on HTTP 500. The injected
 * constants object decides payment type ids, the bonus system and feature switches.
 */
package com.galmevio.shifu.data.repository.impl

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.data.net.api.apiPlazius.interfacePlazius.IPlaziusAPI
import com.galmevio.shifu.data.net.api.apiPlazius.responses.BonusInformationResponse
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.GroupedProducts
import com.galmevio.shifu.data.net.api.iikoTransportAPI.IikoTransportUrl
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.AuthInfo
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Address
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Card
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.CreateOrUpdateUserBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.CreateOrderBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Customer
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.DeliveryPoint
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Discount
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.DiscountsInfo
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetOrdersHistoryBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetStreetsByCityBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetTokenBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.GetUserBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Item
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Order
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.OrganizationIdBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.OrganizationIdsBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.Payment
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.PaymentAdditionalData
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check.CheckOrderBody
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check.DeliveryAddress
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check.Modifier
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request.check.OrderItem
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportMenu
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportPrograms
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportStopList
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.IikoTransportUser
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.TerminalGroupStopLists
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.check.IikoTransportCheckOrderResponse
import com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.response.history.IikoTransportHistory
import com.galmevio.shifu.data.net.api.iikoTransportAPI.iikoInterface.APIIikoTransportInterface
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.TimeParser
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.Labels
import com.galmevio.shifu.view.utils.constants.PaymentMethods

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.HttpException

/**
 * Open, with its collaborators exposed as protected open properties and hooks, so a subclass can
 * swap APIs, configuration or conversion steps.
 */
open class IikoTransportDataRepository : IDataRepository {

    /**
     * Prefixes of the tag format read by convertProductsIiko; tags lists the recognised prefixes
     * and is used to decide whether the first product tag already starts with one.
     */
    private companion object {
        /**
         * Marks an "old,new" price pair in a product tag.
         */
        @Deprecated("Deprecated")
        private const val TAG_SALES = "sales:"
        /**
         * Marks a "min,step" quantity pair in a product tag, read only for weighed products.
         */
        @Deprecated("Deprecated")
        private const val TAG_WEIGHT = "weight:"

        @Deprecated("Deprecated")
        private val tags = listOf(TAG_WEIGHT, TAG_SALES)

    }

    /**
     * Resolved from the Kodein container when the repository is constructed, as are the other
     * collaborators below, so the container must be set up before this class is created.
     */
    protected open val constants: Constants = KodeinX.kodein.instance()
    protected open val plaziusApi: IPlaziusAPI = KodeinX.kodein.instance()
    protected open val iikoTransportApi: APIIikoTransportInterface = KodeinX.kodein.instance()
    protected open val firebaseDataApi: IFirebaseDataApi = KodeinX.kodein.instance()
    /**
     * Same type as firebaseDataApi; only the first-order flags go through this handle, while
     * grouped products come from firebaseDataApi.
     */
    protected open val mFirebaseDataApi: IFirebaseDataApi = KodeinX.kodein.instance()

    /**
     * A getter rather than a stored value, so the login is read from constants again on each token
     * request.
     */
    protected open val apiLogin: String
        get() = constants.iikoTransportApiLogin

    /**
     * Requests a token with the API login, then the organisations with that token, and packs both
     * into AuthInfo. The token is stored with the "Bearer " prefix already applied, so callers
     * pass authInfo.token as is. A configured organizationIikoTransport takes precedence; the id
     * from the organisations response is used only when that constant is null. No scheduler is set
     * here, so the caller's subscribeOn decides the thread.
     */
    fun getAuthInfo(): Single<AuthInfo> = iikoTransportApi
        .getToken(IikoTransportUrl.token, GetTokenBody(apiLogin))
        .flatMap { token ->
            iikoTransportApi.getOrganisations("Bearer " + token.token, IikoTransportUrl.organisations)
                .map { str ->
                    AuthInfo(
                        "Bearer " + token.token,
                        constants.organizationIikoTransport ?: str.orgId
                    )
                }
        }

    /**
     * Any failure of getUser, whether network, parsing or an unregistered user, is reported as
     * false; any successful lookup is true.
     */
    override fun isUserExists(login: String): Single<Boolean> = getUser(login)
        .map { true }
        .onErrorReturn { false }

    /**
     * Normalises the login with TextHelper.formatPhoneNumber before the lookup, and the resulting
     * User is delivered on the main thread.
     */
    override fun getUser(login: String): Single<User> = getAuthInfo()
        .subscribeOn(Schedulers.io())
        .flatMap {
            createUserSingle(it, TextHelper.formatPhoneNumber(login))
        }.observeOn(AndroidSchedulers.mainThread())


    /**
     * Looks the customer up by phone. When the response has empty userData, it posts a
     * create-or-update built from that same response with source "android" and then reads the
     * customer again. getUser yields an Observable here, so the chain ends with firstOrError: the
     * first customer emitted is the result and an empty stream becomes an error.
     */
    protected open fun createCustomerSingle(
        authInfo: AuthInfo,
        phoneNumber: String
    ): Single<IikoTransportUser> = iikoTransportApi
        .getUser(authInfo.token, IikoTransportUrl.user, GetUserBody(authInfo.organisationId, phoneNumber))
        .subscribeOn(Schedulers.io())
        .flatMap {
            // Null or empty userData is the only case that triggers registration; otherwise the
            // response passes through unchanged.
            if (it.userData.isNullOrEmpty()) {
                val newUser = CreateOrUpdateUserBody(
                    birthday = it.birthday,
                    email = it.email,
                    name = it.name,
                    organisationId = authInfo.organisationId,
                    phone = it.phone,
                    source = "android"
                )
                // The create-or-update result itself is discarded; only its success matters, after
                // which the customer is fetched again so the returned data comes from the server.
                iikoTransportApi.createOrUpdateUser(authInfo.token, IikoTransportUrl.createOrUpdateUser(), newUser)
                    .toObservable()
                    .flatMap {
                        iikoTransportApi.getUser(
                            authInfo.token,
                            IikoTransportUrl.user,
                            GetUserBody(authInfo.organisationId, phoneNumber)
                        )
                    }
            } else Observable.just(it)
        }
        .firstOrError()


    /**
     * A failed programs request yields an empty programs list instead of an error, so the zip in
     * createUserSingle does not fail because of it.
     */
    protected open fun createProgramsSingle(
        authInfo: AuthInfo
    ): Single<IikoTransportPrograms> = iikoTransportApi
        .getPrograms(
            authInfo.token,
            IikoTransportUrl.programs,
            OrganizationIdBody(authInfo.organisationId)
        )
        .subscribeOn(Schedulers.io())
        .onErrorReturn { IikoTransportPrograms(listOf()) }


    /**
     * Zips the customer lookup with the programs lookup and maps the customer into a domain User;
     * an error in the customer lookup, or an unknown bonus system, fails the whole Single.
     */
    protected open fun createUserSingle(
        authInfo: AuthInfo,
        phoneNumber: String
    ): Single<User> = createCustomerSingle(authInfo, phoneNumber)
        .zipWith(createProgramsSingle(authInfo)) { customer, programs ->
            User().apply {
                id = customer.id
                // Must stay before the Plazius branch below, which reads this phone value.
                this.phone = phoneNumber
                firstName = customer.name
                // Surname falls back to an empty string, while name and email are copied as they
                // come.
                lastName = customer.surname ?: ""
                email = customer.email
                // Keeps the text before the first space, so a birthday of the form "<date> <time>"
                // yields just the date part; a null birthday stays null.
                this.dbo = customer.birthday?.split(" ")?.get(0)

                val category = customer.categories?.find {
                    it.isActive
                }?.id
                // Bonus fields are only filled when bonuses are enabled; with bonuses on but
                // neither Plazius nor iikoCard selected, the else branch throws inside the zip and
                // the user lookup fails.
                if (constants.isBonuses) {
                    when {
                        constants.isPlazius -> {
                            try {
                                // blockingGet waits for the three Plazius calls on the thread
                                // running the zip callback. A failure is logged and sent to
                                // Crashlytics, leaving bonus and discountPercent at the User
                                // defaults instead of failing the lookup.
                                val user = getPlaziusBonuses(phone).blockingGet()
                                bonus = user.bonuses.toString()
                                discountPercent = user.discountPercent
                            } catch (e: Exception) {
                                AppLogger.e(e)
                                AppLogger.toCrashlytics(e)
                            }
                        }
                        constants.isIikoCard -> {
                            // Picks the wallet whose id equals the configured bonusWalletId, or
                            // "Bonus" when none is configured; with no matching wallet the bonus
                            // becomes "0.0".
                            val balance = customer.walletBalances?.find {
                                if (constants.bonusWalletId != null)
                                    constants.bonusWalletId == it.id
                                else
                                    "Bonus" == it.id
                            }
                            this.bonus = (balance?.balance ?: 0.0).toString()
                        }
                        else -> throw RuntimeException("Unknown bonus system")
                    }
                }
                // Only the first card's number is used; a null or empty card list leaves
                // cardNumber as it was.
                customer.cards?.takeIf { it.isNotEmpty() }?.let { cardNumber = it[0].number }
            }
        }

    override fun refillUserBalance(user: User, balance: Double): Single<Boolean> = getAuthInfo()
        .subscribeOn(Schedulers.io())
        .flatMapObservable {
            iikoTransportApi.getUser(it.token, IikoTransportUrl.user, GetUserBody(it.organisationId, user.phone))
                .flatMap {
                    Observable.just(false)
                }
        }
        .firstOrError()
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits the street names for the city in the order the server returns them; organisation and
     * token come from getAuthInfo.
     */
    override fun getStreets(cityId: String): Single<List<String>> = getAuthInfo()
        .subscribeOn(Schedulers.io())
        .flatMapObservable { authInfo ->
            iikoTransportApi
                .getStreetsByCity(
                    authInfo.token,
                    IikoTransportUrl.streetsByCity,
                    GetStreetsByCityBody(cityId, authInfo.organisationId)
                )
                .subscribeOn(Schedulers.io())
                .toObservable()
        }.map {
            it.streets.map {
                it.name
            }
        }
        .firstOrError()
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Builds a create-or-update body from the domain user and sends it; the Single emits true once
     * the request succeeds and errors otherwise, ignoring the response body.
     */
    override fun createUser(user: User, city: String): Single<Boolean> {
        val newUser = CreateOrUpdateUserBody(
            email = user.email,
            name = user.firstName,
            surname = user.lastName,
            phone = TextHelper.formatPhoneNumber(user.phone),
            birthday = user.getDbo()?.let { "$it 00:00:00.000" },
        )
        // Without a card number, the current epoch milliseconds become both card track and number,
        // e.g. 1700000000000 gives "1700000000000" for each; an existing number is reused for both
        // fields.
        val newUserUpdated = if (user.cardNumber.isNullOrEmpty()) {
            val time = System.currentTimeMillis().toString()
            newUser.copy(cardTrack = time, cardNumber = time)
        } else newUser.copy(cardTrack = user.cardNumber, cardNumber = user.cardNumber)

        return getAuthInfo()
            .subscribeOn(Schedulers.io())
            .flatMapObservable {
                iikoTransportApi
                    .createOrUpdateUser(
                        it.token,
                        IikoTransportUrl.createOrUpdateUser(),
                        newUserUpdated.copy(organisationId = it.organisationId)
                    )
                    .subscribeOn(Schedulers.io())
                    .toObservable()
            }
            .map { true }
            .firstOrError()
    }

    override fun createReservation(
        pointId: String,
        tableId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long,
        user: User,
        comment: String
    ): Single<Boolean> = Single.just(true)
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The request is a create-or-update, so updating sends the same body as creating.
     */
    override fun updateUser(user: User, city: String): Single<Boolean> = createUser(user, city)

    override fun getLoyaltyLevelsForUser(login: String): Single<List<BonusLevel>> = TODO("not implemented")

    override fun isAddressAvailable(user: User, address: com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.Address): Single<Boolean> =
        Single.just(true)

    /**
     * Builds the order creation body from PostOrderData: payments, customer, discount, delivery
     * point, order type and due time. additionalDataAsString selects JSON text or a data-class
     * value for the bonus payment's extra data. With terminalAsNullToIiko it clears deliveryId on
     * the passed object, so no terminal group id is sent and the cleared value persists in that
     * object.
     */
    fun createOrderNew(
        postOrderData: PostOrderData,
        additionalDataAsString: Boolean = true,
        authInfo: AuthInfo
    ): CreateOrderBody {
        if (constants.app.terminalAsNullToIiko) {
            postOrderData.deliveryId = null
        }
        val phoneNumber = postOrderData.user.phone

        val payment = mutableListOf<Payment>()
        // Money payments of 0.01 or less are left out, so an order paid fully with bonuses carries
        // only the bonus payment. CASH_OR_CARD uses the cash payment type id.
        if (postOrderData.money > 0.01) {
            val paymentId = when (postOrderData.payMethod) {
                PaymentMethods.CARD -> constants.paymentTypesIds.cardPaymentId
                PaymentMethods.CASH -> constants.paymentTypesIds.cashPaymentId
                PaymentMethods.CASH_OR_CARD -> constants.paymentTypesIds.cashPaymentId
                PaymentMethods.CARD_AT_POINT -> constants.paymentTypesIds.cardAtPointPaymentId
                PaymentMethods.CARD_FOR_COURIER -> constants.paymentTypesIds.cardCourierPaymentId
            }
            // paymentTypeKind is "Card" only for CARD; every other method, including CARD_AT_POINT
            // and CARD_FOR_COURIER, is sent as "Cash" while keeping its own payment type id.
            payment.add(Payment(isProcessedExternally = postOrderData.payState, paymentTypeKind = if (postOrderData.payMethod== PaymentMethods.CARD) "Card" else "Cash", sum = postOrderData.money, paymentTypeId = paymentId))
        }

        // The bonus payment identifies the customer by phone: for iikoCard through searchScope and
        // credential, for Plazius through externalIdType and externalId. In the non-string form,
        // additionalData receives the data class's toString text, e.g.
        // "AdditionalData(credential=..., searchScope=PHONE)".
        if (postOrderData.bonuses > 0) {
            val bonusId: String?
            var paymentAdditionalData: Any? = null
            when {
                constants.isIikoCard -> {
                    bonusId = constants.paymentTypesIds.bonusPaymentId
                    paymentAdditionalData = if (additionalDataAsString) "{\"searchScope\": \"PHONE\", \"credential\": \"${phoneNumber}\"}" else AdditionalData(phoneNumber)
                }
                constants.isPlazius -> {
                    bonusId = constants.paymentTypesIds.bonusPaymentId
                    paymentAdditionalData = if (additionalDataAsString) "{\"externalIdType\": \"PHONE\", \"externalId\": \"${phoneNumber}\"}" else AdditionalDataPlazius(phoneNumber)
                }
                else -> bonusId = null
            }
            // When neither bonus system is configured, bonusId is null and the bonus amount is not
            // added as a payment.
            bonusId?.let {
                payment.add(
                    Payment(
                        isProcessedExternally = false,
                        paymentAdditionalData = PaymentAdditionalData(
                            additionalData = paymentAdditionalData.toString()
                        ),
                        paymentTypeId = bonusId,
                        sum = postOrderData.bonuses
                    )
                )
            }
        }

        val programIds = mutableListOf<String>().apply {
            postOrderData.conditionsIds?.also { this.addAll(it) }
            this.addAll(postOrderData.products.map { it.programId }.filter { it.isNotEmpty() })
        }

        val org = authInfo.organisationId

        // Null when there is no delivery point or when it was cleared above.
        val terminalId = postOrderData.deliveryId?.terminalID

        // Delivery and pick-up orders use different order type ids taken from constants.
        val orderType = if (postOrderData.isDelivery) constants.deliveryOrderTypeId else constants.pickUpOrderTypeId

        val customer = Customer(
            id = postOrderData.user.id,
            name = postOrderData.user.firstName,
            surname = postOrderData.user.lastName
        )

        // A discount block is only sent when a discount percent is set; that percent is passed
        // both to Card and to Discount.
        val discount = postOrderData.discountPercent?.let {
            DiscountsInfo(
                Card(it),
                listOf(Discount(postOrderData.discountPercent))
            )
        }
        val comment = postOrderData.comment
        // A plus sign is prepended to the stored phone, as getMyOrders also does for its history
        // query.
        val phone = "+${phoneNumber}"
        // completeBefore is the converted order date with zero seconds and milliseconds appended.
        val time = TimeParser.convertTime(postOrderData.date) + ":00.000"
        val items = postOrderData.products.map { Item.from(it) }

        // A delivery point is sent only for delivery orders, with the address converted by
        // Address.from.
        val delivery = if (postOrderData.isDelivery)
            DeliveryPoint(
                address = Address.from(postOrderData.address)
            ) else null


        val order = Order(
            customer = customer,
            discountsInfo = discount,
            items = items,
            orderTypeId = orderType,
            payments = payment,
            phone = phone,
            comment = comment,
            deliveryPoint = delivery,
            completeBefore = time
        )

        return CreateOrderBody(
            order = order,
            organisationId = org,
            terminalGroupId = terminalId
        )
    }

    /**
     * Object form of the iikoCard bonus lookup data, used when additionalDataAsString is false;
     * its fields have the same names as the keys of the JSON text built in createOrderNew.
     */
    data class AdditionalData(
        val credential: String,
        val searchScope: String = "PHONE"
    )

    /**
     * Object form of the Plazius bonus lookup data, the counterpart of the Plazius JSON text in
     * createOrderNew.
     */
    data class AdditionalDataPlazius(
        val externalId: String,
        val externalIdType: String = "PHONE"
    )

    /**
     * Returns the built order body without sending it, with the bonus extra data in object form;
     * callers receive it as Any.
     */
    override fun createOrderForReserveServer(postOrderData: PostOrderData): Single<Any> {
        return getAuthInfo().flatMap {
            Single.just(createOrderNew(postOrderData, false, it))
        }
    }

    override fun getAvailableTables(
        pointId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long
    ): Single<List<Table>> {
        return Single.just(
            listOf(
                Table(
                    id = "0",
                    name = "--",
                    priority = 0,
                    areaId = "0"
                )
            )
        ).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the order and maps the created order id into a successful PostOrderResponse, with the
     * order's money amount as price. The retry counter is a one-element array so that the
     * retryWhen lambda in postOrderInner can decrement it across attempts. The 60-second timeout
     * covers the whole chain, both auth requests and all retries, and fails the Single with a
     * TimeoutException when reached.
     */
    override fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse> {
        val numberOfTry = intArrayOf(5)

        return getAuthInfo()
            .subscribeOn(Schedulers.io())
            .flatMap {
                postOrderInner(this, postOrderData, numberOfTry, it)
            }.map {
                PostOrderResponse(
                    true,
                    id = it.orderInfo.id,
                    price = postOrderData.money,
                    postOrderData = postOrderData
                )
            }
            .timeout(60, TimeUnit.SECONDS)
    }


    // Retries order creation while the server answers with HTTP 500, up to the given number of tries
    private fun postOrderInner(
        parent: IikoTransportDataRepository,
        data: PostOrderData,
        numberOfTry: IntArray,
        authInfo: AuthInfo
    ) = parent
        .getAuthInfo()
        .flatMap {
            // The token comes from the authInfo passed in, while the body is built with the
            // organisation from the getAuthInfo call just above. The body is built once, so each
            // retry resends the same body, and createOrderNew's change to deliveryId happens once
            // per call.
            parent.iikoTransportApi.createOrderOrDelivery(
                authInfo.token,
                IikoTransportUrl.createDelivery(),
                parent.createOrderNew(data, authInfo = it)
            ).retryWhen { flowable ->
                flowable.flatMap {
                    // Only an HTTP 500 triggers another attempt. The shared counter starts at 5
                    // and is decremented before the check, so the request is sent at most 5 times
                    // in total (the counter goes 4, 3, 2, 1 and stops at 0). Otherwise the retry
                    // signal fails with the last error, so the HTTP or other error is reported.
                    val result = if (it is HttpException && it.code() == 500) {
                        numberOfTry[0] = numberOfTry[0] - 1
                        numberOfTry[0] > 0
                    } else {
                        false
                    }
                    if (result) Observable.just(it) else Observable.error(it)
                }
            }
                .firstOrError()
        }


    /**
     * Loads the full product list once and re-emits it product by product on the main thread; an
     * error in any of the combined sources ends the stream.
     */
    override fun getProducts(): Observable<Product> = getAuthInfo()
        .subscribeOn(Schedulers.io())
        .flatMapObservable {
            createProductsSingle(it)
                .toObservable()
        }
        .flatMap {
            Observable.fromIterable(it)
        }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Zips four sources: Firebase grouping (errors become an empty list), the converted menu, the
     * stop list (only requested when storageLeftovers is on, otherwise empty) and a freshly
     * fetched AuthInfo. The zip waits for all four and fails if the menu, stop list or auth
     * request fails. The fresh AuthInfo, not the parameter, supplies the organisation that
     * groupProducts uses to filter stop lists.
     */
    protected open fun createProductsSingle(authInfo: AuthInfo): Single<List<Product>> {
        val groupedProductsSingle = firebaseDataApi.getGroupedProducts().onErrorReturn { listOf() }
        // getMenu yields an Observable; firstOrError takes the first menu, and the list is made
        // mutable because groupProducts removes and adds entries.
        val productsSingle = iikoTransportApi
            .getMenu(
                authInfo.token,
                IikoTransportUrl.menu,
                OrganizationIdBody(authInfo.organisationId)
            )
            .map { convertProductsIiko(it) }
            .firstOrError()
            .map { it.toMutableList() }


        // With leftovers turned off no stop-list request is made, so groupProducts applies no
        // balances.
        val stopListSingle = if (constants.app.storageLeftovers)
            iikoTransportApi.getStopList(
                authInfo.token,
                IikoTransportUrl.stopList,
                OrganizationIdsBody(listOf(authInfo.organisationId))
            ) else
            Single.just(IikoTransportStopList(terminalGroupStopLists = listOf()))

        val authInfoSingle = getAuthInfo()

        return Single.zip(
            groupedProductsSingle,
            productsSingle,
            stopListSingle,
            authInfoSingle,
        ) { groupedProducts, products, stopList, authInfo ->
            groupProducts(groupedProducts, products, stopList.terminalGroupStopLists, authInfo)

        }
    }


    /**
     * Requests the order history for "+login" in the current organisation together with the menu,
     * pairs them with zip and converts them; the menu tells weighed products from piece products
     * when amounts are restored.
     */
    override fun getMyOrders(login: String): Single<List<MyOrdersParentModel>> =
        getAuthInfo()
            .subscribeOn(Schedulers.io())
            .flatMapObservable { authInfo ->

                iikoTransportApi
                    .getOrdersHistory(
                        authInfo.token,
                        IikoTransportUrl.ordersHistory,
                        GetOrdersHistoryBody(customerPhone = "+$login", organizations = listOf(authInfo.organisationId))
                    )
                    .subscribeOn(Schedulers.io())
                    .zipWith(
                        iikoTransportApi
                            .getMenu(
                                authInfo.token,
                                IikoTransportUrl.menu,
                                OrganizationIdBody(authInfo.organisationId)
                            )
                            .subscribeOn(Schedulers.io())
                    ) { history, menu ->
                        convertHistory(history, menu)
                    }
            }
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Sends the cart to the check endpoint. Each product becomes an OrderItem whose modifiers hold
     * the group modifiers' children first, then the product's own modifiers, with zero amounts
     * dropped. A DeliveryAddress is sent in every case; its fields are null when
     * postOrderData.address is null.
     */
    fun createCheckOrder(postOrderData: PostOrderData): Single<IikoTransportCheckOrderResponse> = getAuthInfo()
        .subscribeOn(Schedulers.io())
        .flatMapObservable { authInfo ->
            iikoTransportApi.checkOrder(
                authInfo.token,
                IikoTransportUrl.checkOrder(),
                CheckOrderBody(
                    deliveryAddress = DeliveryAddress(
                        city = postOrderData.address?.city,
                        home = postOrderData.address?.home,
                        streetId = postOrderData.address?.streetId,
                        street = postOrderData.address?.street
                    ),
                    isDelivery = postOrderData.isDelivery,
                    items = postOrderData.products.map {
                        OrderItem(
                            amount = it.amount,
                            id = it.id,
                            name = it.name,
                            modifiers = mutableListOf<Modifier>().apply {
                                it.groupModifiers.forEach {
                                    it.modifiers.forEach { m ->
                                        add(
                                            Modifier(
                                                amount = m.amount,
                                                id = m.modifierId,
                                                name = m.name,
                                            )
                                        )
                                    }
                                }
                                it.modifiers.forEach {
                                    add(
                                        Modifier(
                                            amount = it.amount,
                                            id = it.modifierId,
                                            name = it.name
                                        )
                                    )
                                }
                            }.filter { it.amount != 0 }
                        )
                    },
                    organizations = listOf(authInfo.organisationId)
                )
            ).toObservable()
        }
        .firstOrError()
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Works in two passes over the mutable list. First it applies stop-list balances: it keeps
     * stop lists of the given organisation, takes from each the entry for the selected terminal
     * group and sets storageLeftovers on matching products. Then, for each Firebase group, it
     * moves the member products out of the list into a new parent product's productVariants and
     * appends that parent. It returns the same list instance it received, modified.
     */
    protected open fun groupProducts(
        groupedProducts: List<GroupedProducts>?,
        products: MutableList<Product>,
        stopList: List<TerminalGroupStopLists>,
        authInfo: AuthInfo
    ): List<Product> {
        val selectedTerminal = constants.getSelectedTerminal()
        val selectedTerminalId = selectedTerminal?.id
        val stop = stopList.filter { it.organizationId == authInfo.organisationId }.map {
            it.items.find {
                // With no selected terminal the predicate matches any entry, so find returns the
                // first one.
                it.terminalGroupId == selectedTerminalId || selectedTerminalId  == null
            }
        }

        stop.forEach {
            it?.items?.forEach {
                val product = products.find { p ->
                    p.id == it.productId
                }
                product?.apply {
                    // Positive balances of gram-measured products are multiplied by 1000, e.g. a
                    // balance of 2 gives 2000.0 for a weighed product and 2.0 for a piece product;
                    // zero or negative balances become 0.0. Products absent from the stop list
                    // keep their previous storageLeftovers.
                    storageLeftovers = if (it.balance > 0) {
                        var multiplier = 1
                        if (this.measureUnit == MeasureUnit.GRAM) {
                            multiplier = 1000
                        }
                        (multiplier * it.balance).toDouble()
                    } else {
                        0.0
                    }
                }

            }
        }
        // Without grouping data the list comes back with only the leftovers applied.
        if (groupedProducts.isNullOrEmpty()) return products
        groupedProducts.forEach { grouped ->
            val parent = Product().apply {
                name = grouped.name
            }
            // Ids missing from the list, including products already taken by an earlier group, are
            // skipped, so each product ends up in at most one parent.
            grouped.products.forEach { itemId ->
                val product = products.find { it.id == itemId }
                product?.let {
                    // The parent takes the description of the first member whose description list
                    // is non-empty.
                    if (parent.description.isNullOrEmpty()) {
                        parent.description = it.description
                    }
                    parent.productVariants.add(product)
                    products.remove(product)
                }
            }
            // Groups with no matching members add nothing. Category, photo and price come from the
            // first variant, and the id is that variant's id prefixed with "g", e.g. variant "abc"
            // gives "gabc", keeping it distinct from the member ids.
            if (parent.productVariants.isNotEmpty()) {
                parent.apply {
                    val variant = parent.productVariants[0]
                    categoryId = variant.categoryId
                    categoryName = variant.categoryName
                    photo = variant.photo
                    id = "g" + variant.id
                    productPrice = variant.productPrice
                }
                products.add(parent)
            }
        }
        return products
    }

    /**
     * Maps each menu product into a Product in menu order. Modifier and group-modifier references
     * are resolved against the menu's own products for name, first size price and code, and group
     * names against the menu groups; unresolved references get empty texts and price 0.0. Weighed
     * products get gram settings that the first tag may adjust. Modifier products are included
     * too, but only products in a known non-modifier group whose first size price is included in
     * the menu are visible.
     */
    protected open fun convertProductsIiko(iikoTransportMenu: IikoTransportMenu): MutableList<Product> {
        val products = mutableListOf<Product>()
        iikoTransportMenu.products.forEach { iikoProduct ->
            Product().apply {
                iikoProduct.modifiers?.forEach { m ->
                    val modifier = iikoTransportMenu.products.firstOrNull { m.id == it.id }
                    val name: String
                    val price: Double
                    val code: String

                    if (modifier == null) {
                        name = ""
                        price = 0.0
                        code = ""
                    } else {
                        name = modifier.name ?: ""
                        // Only the first size price is used; an empty sizePrices list makes
                        // first() throw, failing the conversion.
                        price = modifier.sizePrices.first().price.currentPrice
                        code = modifier.code ?: ""
                    }

                    this.modifiers.add(ProductModifier(m, name, price, code))

                }
                iikoProduct.groupModifiers?.forEach { gm ->
                    val modifierName = iikoTransportMenu.groups?.find { gm.id == it.id }?.name.orEmpty()
                    val childModifiers = gm.childModifiers?.map { cm ->
                        val childModName: String
                        val childModPrice: Double
                        val childCode: String

                        val product = iikoTransportMenu.products.firstOrNull {
                            cm.id == it.id
                        }
                        if (product == null) {
                            childModName = ""
                            childModPrice = 0.0
                            childCode = ""
                        } else {
                            childModName = product.name ?: ""
                            childModPrice = product.sizePrices.first().price.currentPrice
                            childCode = product.code ?: ""
                        }

                        ProductModifier(cm, childModName, childModPrice, childCode)
                    } ?: arrayListOf()
                    groupModifiers.add(ProductGroupModifier(gm, modifierName, childModifiers))
                }
                name = iikoProduct.name
                id = iikoProduct.id
                article = iikoProduct.code
                orderSort = iikoProduct.order
                // Menu weight is multiplied by 1000, e.g. 0.25 becomes 250.0; a missing weight
                // gives 0.0.
                weight = (iikoProduct.weight ?: 0.0) * 1000

                // Weighed products are sold in steps of 100 with a minimum of 100, priced per
                // their weight, e.g. weight 250.0 gives quantityForPrice 250; a weight tag may
                // replace the minimum and step.
                if (iikoProduct.useBalanceForSell == true) {
                    quantityStep = 100
                    minQuantity = 100
                    quantityForPrice = weight.toInt()
                    measureUnit = MeasureUnit.GRAM
                    modifiersQuantityAsQuantity = false
                }

                // Products without image links use a fixed default image address; otherwise the
                // last link is prefixed with constants.vpnForPhoto.
                photo = if (iikoProduct.imageLinks.isNullOrEmpty()) {
                    "https://upload.wikimedia.org/wikipedia/commons/a/ac/No_image_available.svg"
                } else {
                    constants.vpnForPhoto + iikoProduct.imageLinks.last()
                }

                spots = 1
                productPrice = iikoProduct.sizePrices.first().price.currentPrice

                // Only the first tag is read, split on ";" into entries. A "weight:min,step" entry
                // sets minQuantity and quantityStep on weighed products, using 100 for unparseable
                // parts. A "sales:old,new" entry sets the price to old and discountValue to the
                // percentage off, e.g. "sales:200,150" gives price 200.0 and discountValue 25.0.
                // Only the first entry gets the weight prefix added, so "200,50" becomes minimum
                // 200 and step 50.
                if (!iikoProduct.tags.isNullOrEmpty()) {
                    // A first tag without a known prefix is treated as a weight tag
                    (with(iikoProduct.tags[0]) {
                        tags.find {
                            this.startsWith(it)
                        }
                    }?.let {
                        iikoProduct.tags[0]
                    } ?: "${TAG_WEIGHT}${iikoProduct.tags[0]}")
                        .split(";")
                        .map { it.trim() }
                        .forEach {
                            if (iikoProduct.useBalanceForSell == true) {
                                val weightTag = it.trim()
                                if (weightTag.startsWith(TAG_WEIGHT)) {
                                    val list = weightTag.replace(TAG_WEIGHT, "").split(",")
                                    // Entries without exactly two comma-separated parts are
                                    // ignored.
                                    if (list.size == 2) {
                                        minQuantity = list[0].trim().toIntOrNull() ?: 100
                                        quantityStep = list[1].trim().toIntOrNull() ?: 100
                                    }
                                }
                            }

                            val salesTag = it.trim()
                            if (salesTag.startsWith(TAG_SALES)) {
                                val list = salesTag.replace(TAG_SALES, "").split(",")
                                if (list.size == 2) {
                                    // Either unparseable price falls back to the product price as
                                    // it stood before this entry.
                                    val oldPrice = list[0].trim().toDoubleOrNull() ?: productPrice
                                    val newPrice =
                                        list[1].trim().toDoubleOrNull() ?: productPrice

                                    productPrice = oldPrice

                                    discountValue = (1 - newPrice / oldPrice) * 100
                                    discount = true
                                    useDiscountOnlyForProduct = true

                                }
                            }
                        }
                }

                // find yields null for a missing group, and null == false is false, so products
                // whose parent group is absent or is a modifier group are hidden.
                val isExistsInMainGroup =
                    iikoTransportMenu.groups?.find {
                        it.id == iikoProduct.parentGroup
                    }?.isGroupModifier == false
                visible = isExistsInMainGroup
                        && iikoProduct.sizePrices.first().price.isIncludedInMenu



                // The parent group is looked up by id for its name and order; visible already
                // implies the group exists, so blockingFirst finds it.
                if ((iikoProduct.parentGroup.isNullOrEmpty()).not() && visible) {
                    categoryName =
                        Observable.fromIterable(iikoTransportMenu.groups)
                            .filter { t ->
                                t.id == iikoProduct.parentGroup
                            }
                            .blockingFirst()
                            .name
                    categoryId = iikoProduct.parentGroup
                    order =
                        Observable.fromIterable(iikoTransportMenu.groups)
                            .filter { t ->
                                t.id == iikoProduct.parentGroup
                            }
                            .blockingFirst()
                            .order
                }
                // A missing description becomes a list holding one empty string, so description is
                // never an empty list.
                description = if (iikoProduct.description.isNullOrEmpty()) arrayListOf("")
                else arrayListOf(iikoProduct.description)
                orderSort = iikoProduct.order
                // seoTitle is split on ";" and each part is upper-cased and matched against the
                // Labels names; unknown parts are dropped and a null seoTitle sets labels to null.
                labels = iikoProduct.seoTitle?.split(";")?.mapNotNull { seoItem ->
                    Labels.values().find { it.toString() == seoItem.uppercase() }
                }
                products.add(this)
            }
        }
        return products
    }

    /**
     * Flattens the orders of all organisations into MyOrdersParentModel entries in response order.
     * Each order item becomes a Product, with modifiers that have a product group collected under
     * one ProductGroupModifier per distinct group and the others added to the plain modifiers
     * list. Orders without item details get an empty product list.
     */
    protected open fun convertHistory(history: IikoTransportHistory, menu: IikoTransportMenu): List<MyOrdersParentModel> {
        return history.ordersByOrganizations.flatMap { org ->

            org.orders.map { iikoOrder ->

                val products = iikoOrder.order?.items?.map { orderItem ->
                    Product().apply {
                        this.id = orderItem.product.id
                        this.name = orderItem.product.name

                        // Weighed menu products have their amount multiplied by 1000 and
                        // truncated, e.g. 0.5 gives 500; other amounts, and products no longer in
                        // the menu, are truncated directly, e.g. 2.0 gives 2.
                        amount = menu.products.firstOrNull {
                            it.id == this.id
                        }?.let {
                            if (it.useBalanceForSell == true) {
                                (orderItem.amount * 1000).toInt()
                            } else {
                                orderItem.amount.toInt()
                            }
                        } ?: orderItem.amount.toInt()

                        this.productPrice = orderItem.price

                        // Groups are deduplicated with toSet, so each distinct productGroup value
                        // yields one group entry holding all modifiers with that group id.
                        orderItem.modifiers?.mapNotNull { it.productGroup }?.toSet()?.forEach { pg ->
                            groupModifiers.add(
                                ProductGroupModifier(
                                    id = pg.id,
                                    name = pg.name,
                                    modifiers = orderItem.modifiers.filter {
                                        it.productGroup?.id == pg.id
                                    }.map {
                                        ProductModifier(
                                            id = it.product.id,
                                            name = it.product.name,
                                            productPrice = it.price,
                                            amount = it.amount.toInt()
                                        )
                                    }.toMutableList()
                                )
                            )
                        }

                        orderItem.modifiers?.filter {
                            it.productGroup == null
                        }?.forEach {
                            modifiers.add(
                                ProductModifier(
                                    id = it.product.id,
                                    name = it.product.name,
                                    productPrice = it.price,
                                    amount = it.amount.toInt()
                                )
                            )
                        }

                    }
                }?.filter { it.amount >= 1 } ?: emptyList()

                MyOrdersParentModel().apply {
                    date = iikoOrder.timestamp
                    price = iikoOrder.order?.sum ?: 0.0
                    productList = products
                    // Without order details the status falls back to the creation status and the
                    // price to 0.0.
                    status = iikoOrder.order?.status ?: iikoOrder.creationStatus
                }
            }
        }
    }

    /**
     * Hook returning the configured Plazius organisation; subclasses may override it.
     */
    protected open fun getPlaziusOrganization(): String {
        return constants.organizationPlazius
    }

    /**
     * Makes three Plazius calls in sequence: token, user by login, then bonus information by the
     * user's id. The balance becomes bonuses and the discount percent is the information ratio
     * times 10, e.g. ratio 0.5 gives 5.0. If only the bonus information call fails, the user is
     * still returned with discount 0.0; errors in the first two calls fail the Single.
     */
    protected open fun getPlaziusBonuses(login: String): Single<PlaziusUser> {
        val organization = getPlaziusOrganization()
        return plaziusApi.getToken(constants.plaziusUserId, constants.plaziusPassword)
            .firstOrError()
            .flatMap { token ->
                plaziusApi.getBonuses(token, organization, login)
                    .firstOrError()
                    .flatMap { plaziusUser ->
                        plaziusApi.getBonusInformation(token, organization, plaziusUser.id!!)
                            .map { bonusInformation: BonusInformationResponse ->
                                PlaziusUser(plaziusUser.id!!, plaziusUser.balance, bonusInformation.ratio * 10)
                            }
                            .onErrorReturn {
                                PlaziusUser(plaziusUser.id!!, plaziusUser.balance, 0.0)
                            }
                    }
            }
    }

    /**
     * The first-order flag is kept in Firebase per phone and read through mFirebaseDataApi.
     */
    override fun isFirstOrderCreated(phone: String): Single<Boolean> {
        return mFirebaseDataApi.isFirstOrderCreated(phone)
    }

    /**
     * Writes the first-order flag for the phone through the same Firebase handle that
     * isFirstOrderCreated reads from.
     */
    override fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean> {
        return mFirebaseDataApi.setFirstOrderCreated(phone, isOrderCreated)
    }

    /**
     * Result of getPlaziusBonuses; createUserSingle copies bonuses into User.bonus as text and
     * discountPercent as is.
     */
    data class PlaziusUser(
        val id: String,
        val bonuses: Double,
        val discountPercent: Double
    )
}
