/*
 * Runs the splash screen's startup sequence and reports each outcome to the SplashLoading view. It
 * first checks the remote version and the blacklist, then copies remote settings into the shared
 * constants, picks the user's city, and loads the product catalog together with awards and rating
 * data. checkCurrentVersion ends in the view's loadData or in a blocked, error or update view.
 * getSettingsToProject calls setUserCity and then getProducts, which builds its chain from
 * getProductsSingle and then restores the basket and wish list from the local databases. These
 * steps share state through mConstants, Constants.getInstance(), ProductListSingleton and
 * preferencesManager, so later steps depend on what earlier ones wrote. All subscriptions live in
 * mDisposable, and every callback reaches the view through mSplashLoading.
 */
package com.galmevio.shifu.presenter.impl

import android.content.Intent
import androidx.collection.ArrayMap
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl.APIIikoObservers
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.data.utils.AwardsUtil
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.interactor.IDataBaseUseCase
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.DeliveryId
import com.galmevio.shifu.domain.model.shifu.Categories
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.SelectedCategories
import com.galmevio.shifu.domain.model.shifu.firebaseModel.CitiesAvailable
import com.galmevio.shifu.exceptions.blacklist.UserBlockedException
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.presenter.base.BasePresenter
import com.galmevio.shifu.view.activity.impl.PushNotificationActivity
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.fragment.impl.SplashLoading
import com.galmevio.shifu.view.utils.constants.BonusSystems
import com.galmevio.shifu.view.utils.constants.Constants
import com.onesignal.OneSignal
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.roundToInt

/**
 * The constructor receives the data sources. The remaining dependencies are resolved from KodeinX
 * as open properties, so a subclass can supply its own.
 */
@Suppress("SetTextI18n")
open class SplashLoadingPresenter(
    private val mDatabaseUseCase: IDataBaseUseCase,
    val mBasketUseCase: BasketUseCase,
    private val mApiIiko: APIIikoObservers,
    val preferencesManager: IPreferencesManager,
    private val mIDatabaseDelivery: IDatabaseDelivery,
    private val mIFirebasePanda: IFirebasePanda,
    private val mWishListDataBase: WishListDataBase,
    private val mBasketDataBase: BasketDataBase,
    private val mFirebaseSettings: IFirebaseSettings
) : BasePresenter<SplashLoading> {

    /**
     * Set by setView. Because it is lateinit, any callback that runs before setView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSplashLoading: SplashLoading

    /**
     * These properties are resolved from the KodeinX container when the presenter is constructed.
     */
    protected open val reviewApi: IReviewApi = KodeinX.kodein.instance()
    protected open val awardsApi: IAwardsApi = KodeinX.kodein.instance()
    protected open val mConstants: Constants = KodeinX.kodein.instance()
    protected open val blackListApi: IBlackListApi = KodeinX.kodein.instance()
    protected open val mEventManager: EventManager = KodeinX.kodein.instance()
    protected open val telegramLogger: TelegramLogger = KodeinX.kodein.instance()

    /**
     * Holds every subscription started here. getProducts also registers its chain under
     * PRODUCT_OBSERVABLE_ID so that it can detect a load already in progress.
     */
    private val mDisposable: RxCompositeDisposable = RxCompositeDisposable()

    /**
     * Products, orders and users come from mDataRepository. mProductListSingleton is where the
     * loaded catalog and its groupings are stored.
     */
    protected open val mDataRepository: IDataRepository = KodeinX.kodein.instance()
    protected open val mProductListSingleton: ProductListSingleton = KodeinX.kodein.instance()

    /**
     * Holds the products that passed every filter in the last load. getProductsSingle replaces it
     * with a new list and fills it while the stream runs, and checkInDatabase and the wish-list
     * step search it afterwards.
     */
    var mProductList = arrayListOf<Product>()

    override fun setView(t: SplashLoading) {
        mSplashLoading = t
    }

    /**
     * Disposing the composite cancels pending loads, so their callbacks no longer reach the view.
     */
    override fun unbindView() {
        mDisposable.dispose()
    }

    /**
     * Keeps the selection valid. If the singleton's selected category is null or missing from
     * categoriesList, the first category in that list is selected. Example: with "12" selected and
     * categories ["3","7"], "3" becomes selected. With an empty list the selection stays as it is.
     */
    private fun checkSelectedCategoryNotNull() {
        val selectedCategory = ProductListSingleton.getInstance().selectedCategories
        val categoriesModel = mProductListSingleton.categoriesList.find {
            if (selectedCategory != null) it.categoryId == selectedCategory.categoryId else false
        }
        if (categoriesModel == null && mProductListSingleton.categoriesList.size > 0) {
            val firstCategoryId = mProductListSingleton.categoriesList[0].categoryId
            val firstCategoryName = mProductListSingleton.categoriesList[0].categoryName
            ProductListSingleton.getInstance().selectedCategories = SelectedCategories(firstCategoryId, firstCategoryName, true)
        }
    }

    /**
     * Rebuilds the in-memory basket from the saved items. Each item is looked up by id, given its
     * saved modifiers and count, and added. An item whose product no longer exists is dropped by
     * the continue. This must run after getProductsSingle has filled mProductList and
     * promotionsList.
     */
    protected open fun checkInDatabase() {
        // clear the basket before restoring it from the database
        mBasketUseCase.removeAllPurchases()
        // Saved items are processed in the order the basket database returns them.
        val productList = mBasketDataBase.productList
        for (item in productList) {
            // Promotions come after the regular products, so an id present in both resolves to the
            // regular product.
            val searchList = ArrayList(mProductList)
            searchList.addAll(mProductListSingleton.promotionsList)
            val id = item.id
            // convertItem and addProductToBasket only receive products that were found here.
            var product = findProduct(id, searchList) ?: continue
            product = convertItem(item, product)
            addProductToBasket(product)
        }
    }

    /**
     * Returns the first match in list order. Within each product, its variants are checked before
     * the product's own id. Returns null when nothing matches or the list is empty.
     */
    protected open fun findProduct(id: String, products: ArrayList<Product>): Product? {
        for (p in products) {
            if (p.productVariants != null && p.productVariants.isNotEmpty()) {
                for (variant in p.productVariants) {
                    if (variant.id == id) return variant
                }
            }
            if (p.id == id)
                return p
        }
        return null
    }

    protected open fun convertItem(item: BasketDataBase.BasketItem, p: Product): Product {
        var product = p
        // Modifiers are restored only when the saved item has some and modifiers are not blocked.
        // Otherwise the amount below is set on the catalog product object that was passed in.
        if (!item.modifiers.isEmpty() && !mConstants.blockModifiers) {
            // Builds a new Product from the catalog product through its copy constructor. The
            // modifier amounts on it are zeroed first, so only the saved modifiers end up
            // non-zero.
            product = Product(product)

            for (productModifier in product.modifiers)
                productModifier.amount = 0
            for (groupModifier in product.groupModifiers)
                for (productModifier in groupModifier.modifiers)
                    productModifier.amount = 0

            for (modifier in item.modifiers) {

                // A saved modifier without groupId is matched among the product's loose modifiers.
                // One with a groupId is matched inside the group whose modifierId equals that
                // groupId. Saved modifiers with no match are ignored.
                if (modifier.groupId == null) {
                    val productModifier = product.modifiers.find { it.modifierId == modifier.modifierId }
                    productModifier?.let { it.amount = modifier.amount }
                } else {
                    val groupModifier = product.groupModifiers.find { it.modifierId == modifier.groupId }
                    val productModifier = groupModifier?.modifiers?.find { it.modifierId == modifier.modifierId }
                    productModifier?.let { it.amount = modifier.amount }
                }
            }
        }
        // Caps the saved count at the remaining stock. Count 5 with storageLeftovers 2.6 rounds to
        // 3, and min(3, 5) gives 3. Count 2 with 2.6 keeps 2.
        product.amount = if (item.count > product.storageLeftovers) product.storageLeftovers.roundToInt().coerceAtMost(item.count) else item.count
        return product
    }

    /**
     * Only a positive amount leads to an add. Each add also fires the global product-added
     * notification, once per restored item.
     */
    protected open fun addProductToBasket(product: Product) {
        if (product.amount > 0) {
            // A product without modifications, or any product while modifiers are blocked, is
            // marked as checked before it goes into the basket.
            if (!product.hasModifications() || mConstants.blockModifiers) {
                product.check = true
            }
            product.amount = product.amount - 1
            mBasketUseCase.addProduct(product, false)
            EventManager.getInstance().notifyThatProductAdded()
        }
    }

    /**
     * Collects id-to-description pairs as the delivery database emits them. The map goes to
     * mConstants.descriptionProducts only on completion, so the field is set once every
     * description has arrived. On error the map is not assigned and the error is logged.
     */
    fun getDescriptionsForProducts() {
        val map = ArrayMap<String, String>()
        mDisposable.add(mIDatabaseDelivery.descriptionForProducts
                .doOnComplete { mConstants.descriptionProducts = map }
                .subscribe({ description -> map[description.id] = description.description },
                        {
                            AppLogger.e(it)
                            AppLogger.toCrashlytics(it)
                        }))
    }

    /**
     * Decides how startup continues: blocked app, server error message, update prompt, blacklist
     * message, error alert, or loadData. The 40-second timeout is applied before the flatMap, so
     * it covers only the version request and not the blacklist lookups.
     */
    fun checkCurrentVersion() {
        // fails with UserBlockedException when the user is blacklisted
        val textDialog = blackListApi.text
                .onErrorReturn { "" }
                .flatMap { text -> Single.error<String>(UserBlockedException(text)) }

        // A blacklisted user turns into the textDialog error. Otherwise the result is false.
        val singleIsUserInBlackList = blackListApi.isUserInBlackList(preferencesManager.userNumber)
                .flatMap { isInBlackList -> if (isInBlackList) textDialog else Single.just(false) }

        // Built with Single.just, so whether userNumber is empty is read when checkCurrentVersion
        // is called, not on subscription.
        val userNumberNotEmpty = Single.just(preferencesManager.userNumber.isNotEmpty())
                .flatMap { hasUserNumber -> if (hasUserNumber) singleIsUserInBlackList else Single.just(false) }

        // The blacklist lookup is chained after the version arrives, so it runs only if the
        // version request succeeds within the timeout.
        mDisposable.add(mFirebaseSettings.currentVersion()
                .timeout(40, TimeUnit.SECONDS)
                .flatMap { versionControl ->
                    userNumberNotEmpty
                            .map {
                                // The blacklist result is discarded. Only its error matters, and
                                // the version data goes on to the subscriber.
                                versionControl
                            }

                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { versionControl ->
                            if (versionControl.blockApp) {
                                // The checks run in this order: blockApp wins over
                                // androidErrorMessage, which wins over the version comparison.
                                mSplashLoading.showAppBlockedView()
                            } else if(!versionControl.androidErrorMessage.isNullOrEmpty()){
                                mSplashLoading.showErrorMsg(versionControl.androidErrorMessage!!)
                            } else {
                                return@subscribe try {
                                    // Compares the constant 1.6 with the remote android field
                                    // parsed as a number. "2.0" is greater, so the update URL is
                                    // stored and the update alert is shown, while "1.6" or "1.5"
                                    // go on to loadData. A value such as "1.6.1" throws
                                    // NumberFormatException, which is logged before loading
                                    // continues.
                                    if ("1.6".toDouble() < versionControl.android!!.toDouble()) {
                                        mConstants.androidUpdateURL = versionControl.androidUpdateURL
                                        mSplashLoading.showAlertUpdateControl(versionControl.descriptionAndroid)
                                    } else {
                                        mSplashLoading.loadData()
                                    }
                                } catch (e: NumberFormatException) {
                                    AppLogger.toCrashlytics("Wrong android version field in firebase", e)
                                    mSplashLoading.loadData()
                                }
                            }
                        },
                        { error ->
                            if(error is UserBlockedException)
                                // The message is the text from blackListApi.text, or an empty
                                // string if that text could not be loaded.
                                mSplashLoading.showErrorMsg(error.msg)
                            else {

                                AppLogger.e(error)
                                AppLogger.toCrashlytics("Error loading version from firebase", error)
                                // Only a timeout stops startup with the error alert. Any other
                                // failure of the version or blacklist request is logged and
                                // loading continues.
                                if (error is TimeoutException) {
                                    mSplashLoading.showErrorAlert()
                                } else {
                                    mSplashLoading.loadData()
                                }
                            }
                        }
                ))
    }


    /**
     * Takes the first settings emission within 40 seconds. On the main thread it copies the fields
     * into mConstants and Constants.getInstance(), picks the user's city, and starts product
     * loading. Most fields are copied only when non-null, keeping earlier values. A few, such as
     * storageLeftovers, bonusWalletId and the rounding fields, are assigned directly.
     */
    fun getSettingsToProject() {
        val firebaseListener = mFirebaseSettings.settings()
                .firstOrError()
                .timeout(40, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        mDisposable.add(firebaseListener.subscribe(
                                { settings ->
                                    preferencesManager.telegramLogFromInstance = settings?.telegramLogFromInstance
                                    settings?.let {
                                        mConstants.settings = settings
                                    }
                                    // The try wraps the whole handler. A null settings object, or
                                    // a null city name or spot_id, reaches the
                                    // NullPointerException branch, shows the error alert and skips
                                    // getProducts.
                                    try {

                                        settings!!.appSettings.bonusesAvailableToPay?.let { Constants.getInstance().discountOnOrder = it}
                                        settings.authentication?.let { mConstants.authentication = it }
                                        settings.appSettings.isPushHistoryOn?.let { mConstants.pushHistoryOn = it }
                                        settings.appSettings.isShowCallButton?.let { mConstants.showCallButton = it }
                                        settings.appSettings.telegramJobLink?.let { mConstants.telegramJobLink = it }
                                        settings.appSettings.isTerminalsForPickupEnabled?.let { mConstants.terminalsForPickupEnabled = it }
                                        settings.appSettings.showIikoOrderStatus?.let { mConstants.showIikoOrderStatus = it }
                                        settings.appSettings.promotionsProductCategoryId?.let { mConstants.promotionCategoryId = it }
                                        settings.appSettings.blockModifiers?.let { mConstants.blockModifiers = it }
                                        settings.appSettings.orderForFutureDaysAllowed?.let { mConstants.orderForFutureDaysAllowed = it }
                                        settings.appSettings.defaultLanguage?.let { mConstants.defaultLanguage = it }
                                        settings.appSettings.offerAgreement?.let { Constants.getInstance().offerAgreement = it }
                                        settings.appSettings.offerAgreementLink?.let { Constants.getInstance().offerAgreementLink = it }
                                        settings.appSettings.wantSameApp?.let { mConstants.wantThisApp = it }
                                        mConstants.storageLeftovers = settings.appSettings.storageLeftovers
                                        settings.appSettings.errorAlertDescription?.let { mConstants.errorAlertDescription = it }
                                        settings.appSettings.giftProductId?.let { mConstants.giftProductId = it }
                                        settings.appSettings.isGiftForNewUserEnabled?.let { mConstants.giftForNewUser = it }
                                        settings.appSettings.productScreenAnimUrl?.let { mConstants.productScreenAnimUrl = it }
                                        settings.appSettings.productScreenAnimEnable?.let { mConstants.productScreenAnimEnable = it }
                                        mConstants.terminalsForDeliveryEnabled = settings.appSettings.isTerminalsForDeliveryEnabled
                                        settings.appSettings.staticBonusPercent?.let { mConstants.staticBonusPercent = it }
                                        settings.appSettings.showPlacedOrderDeliveryInfo?.let { mConstants.showPlacedOrderDeliveryInfo = it }
                                        settings.appSettings.enableDiscountForCard?.let { mConstants.enableDiscountForCard = it }
                                        settings.appSettings.addPointToComment?.let { mConstants.addPointToComment = it }
                                        settings.appSettings.loadRating?.let { mConstants.loadRating = it }
                                        settings.appSettings.citySwitcher?.let { mConstants.citySwitcher = it }
                                        settings.appSettings.canChangeBirthday?.let { mConstants.canChangeBirthday = it }
                                        settings.appSettings.hideProfileImage?.let { mConstants.hideProfileImage = it }
                                        settings.appSettings.discounts?.let{mConstants.discounts = it}
                                        mConstants.bonusWalletId = settings.appSettings.bonusWalletId
                                        settings.appSettings.blockCurrentDayOrder?.let { mConstants.blockCurrentDayOrder = it }
                                        settings.appSettings.branchLink?.let { mConstants.branchLink = it }
                                        settings.appSettings.numberOfSticks?.let { mConstants.numberOfSticks = it }
                                        settings.appSettings.numberTrainingSticks?.let { mConstants.numberTrainingSticks = it }
                                        settings.appSettings.allowBonusesForCardPayment?.let { mConstants.allowBonusesForCardPayment = it }
                                        mConstants.bannersCategoryId = settings.appSettings.bannersCategoryId
                                        mConstants.loyaltyConditionsLink = settings.appSettings.loyaltyConditionsLink
                                        settings.appSettings.awardsEnable?.let { mConstants.awardsEnable = it }
                                        settings.appSettings.cashForDelivery?.let { mConstants.cashForDelivery = it }
                                        settings.appSettings.customBonuses?.let { mConstants.customBonuses = it }
                                        settings.appSettings.bonusesOrPickupDiscount?.let { mConstants.bonusesOrPickupDiscount = it }
                                        mConstants.priceRounding = settings.appSettings.priceRounding
                                        mConstants.bonusRounding = settings.appSettings.bonusRounding
                                        mConstants.sumRounding = settings.appSettings.sumRounding
                                        mConstants.rateAppFrequency = settings.appSettings.rateAppFrequency
                                        mConstants.orderReviewScreenType = settings.appSettings.orderReviewScreenType
                                        settings.appSettings.authenticationSkipButtonEnable?.let { mConstants.authenticationSkipButtonEnable = it }
                                        settings.appSettings.isAdditionalAddressFieldsEnabled?.let { mConstants.additionalAddressFieldsEnabled = it}

                                        // Any number other than 1 to 4 selects NONE. A null field
                                        // leaves the previous bonusSystem unchanged.
                                        settings.appSettings.bonusesSystem?.let {
                                            when (it) {
                                                1 -> mConstants.bonusSystem = BonusSystems.POSTER_BONUSES
                                                2 -> mConstants.bonusSystem = BonusSystems.POSTER_DISCOUNT
                                                3 -> mConstants.bonusSystem = BonusSystems.IIKO_CARD
                                                4 -> mConstants.bonusSystem = BonusSystems.PLAZIUS
                                                else -> mConstants.bonusSystem = BonusSystems.NONE
                                            }
                                        }

                                        // enable pushes with the configured OneSignal app id
                                        val oneSignalId = settings.appSettings.oneSignalId
                                        // Push setup runs only with a non-empty id. It needs the
                                        // view's context, since both the context and its
                                        // applicationContext are asserted non-null.
                                        if (oneSignalId != null && oneSignalId.isNotEmpty()) {
                                            // verbose logging to help troubleshoot
                                            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
                                            OneSignal.initWithContext(mSplashLoading.context!!.applicationContext!!)
                                            OneSignal.setAppId(oneSignalId)
                                        }

                                        // category settings
                                        val category = settings.category
                                        category.defaultProducts?.let { mConstants.defaultProducts = it }
                                        category.categoriesOrder?.let { mConstants.categoriesOrder = it }
                                        category.additionalProducts?.let { mConstants.additionalProducts = it }
                                        category.hiddenProducts?.let { mConstants.hiddenProducts = it }
                                        category.hiddenCategories?.let { mConstants.hiddenCategories = it }
                                        mConstants.filterIngredientsList = category.filterIngredientsList
                                        category.wrongIngredientslist?.let { mConstants.wrongIngredientsList = it }
                                        category.categoriesDrawable?.let { mConstants.categoriesDrawable = it }
                                        settings.appSettings.hideBonusesReceived?.let{Constants.getInstance().hideBonusesReceived = it}
                                        val citiesAvailable = ArrayList<CitiesAvailable>()
                                        var cityFound : Boolean = false

                                        // Every city goes into the available list, and each one is
                                        // compared with the saved city name in the same pass. If
                                        // several cities share that name, setUserCity runs for
                                        // each of them and the last one's values remain.
                                        settings.city.forEach {
                                            citiesAvailable.add(CitiesAvailable(
                                                    it?.name!!,
                                                    it.orderAvailable,
                                                    it.spot_id!!
                                            ))

                                              if(preferencesManager.userCityName == it.name){
                                                  setUserCity(it)
                                                  cityFound = true
                                              }
                                        }
                                        // When no city matched the saved name, all preferences are
                                        // cleared and the first city in the settings becomes the
                                        // user's city.
                                        if(!cityFound){
                                            preferencesManager.clearAll(mSplashLoading.activity!!)
                                            setUserCity(settings.city[0]!!)
                                        }
                                        //load products
                                        when {
                                            // Every branch starts the same product loading.
                                            mConstants.isIiko -> getProducts()
                                            mConstants.isFirebase -> getProducts()
                                            mConstants.isFrontPad -> getProducts()
                                            else -> getProducts()
                                        }
                                        // This runs before any product result is delivered.
                                        // getProducts returns right after subscribing, and its
                                        // final callback is posted to the main thread, which is
                                        // busy with this handler until it returns.
                                        Constants.getInstance().setCitiesAvailable(citiesAvailable)
                                    } catch (e: NullPointerException) {
                                        AppLogger.e(e)
                                        AppLogger.toCrashlytics("Some important app settings are null", e)
                                        mSplashLoading.showErrorAlert()
                                    }

                                },
                                { error ->
                                    AppLogger.e(error)
                                    // A timeout, a stream that ends with no settings (through
                                    // firstOrError), or any other failure is logged, force-logged
                                    // through telegramLogger, and shown as the error alert.
                                    AppLogger.toCrashlytics("Error loading settings from firebase", error)
                                    telegramLogger.forceLog("Error loading app settings $error")
                                    mSplashLoading.showErrorAlert()
                                }
                        )
        )
    }

    /**
     * Copies the chosen city's fields into the shared constants, then picks the pickup terminal. A
     * NullPointerException stops the copy part-way, leaves the fields already set, and shows the
     * error alert. Because the exception is caught here, getSettingsToProject still goes on to
     * load products.
     */
    private fun setUserCity(city: City) {
        try {



            // The city name is saved first, so even if a later field fails, the next start matches
            // this city.
            preferencesManager.userCityName = city.name!!

            Constants.getInstance().orderLimit = city.orderLimit
            Constants.getInstance().showDeliveryInfo = city.showDeliveryInfo!!
            city.cash?.let { Constants.getInstance().cash = it }
            city.cashOrCardForPickup?.let { Constants.getInstance().cashOrCardForPickup = it }
            city.street?.let { Constants.getInstance().street = it }
            city.home?.let { Constants.getInstance().home = it }
            Constants.getInstance().spotId = city.spot_id!!
            Constants.getInstance().callMeCheckBoxEnabled = city.isCallMeCheckBoxEnabled!!
            Constants.getInstance().addressLocation = city.addressLocation
            Constants.getInstance().firNotificationKey = city.firNotificationKey
            city.workingHours?.let { Constants.getInstance().workingHours = it }
            city.brandId?.let { mConstants.brandId = it }
            mConstants.currentCityId = city.spot_id!!
            city.checkStreet?.let { mConstants.checkStreet = it }
            mConstants.hideCardPaymentForCategoriesId = city.hideCardPaymentForCategoriesId
            mConstants.mapDeliveryZone = city.mapDeliveryZone
            mConstants.menuTypes = city.menuTypes
            mConstants.deliveryZones = city.deliveryZone
            mConstants.categoriesStock = city.categoriesStock

            Constants.getInstance().address = city.address!!

            val deliveryIdsList = ArrayList<DeliveryId>()
            // The terminals are kept in two forms: as DeliveryId entries in pointsStore and as the
            // raw terminals in pointStoreList.
            city.deliveryTerminals.forEach { deliveryIdsList.add(DeliveryId(it.id, it.address, it.active)) }
            Constants.getInstance().pointsStore = deliveryIdsList
            mConstants.pointStoreList = city.deliveryTerminals

            val pointStoreList = mConstants.pointStoreList
            // Terminals are shown on the products screen only when at least one is active and
            // every active one has storagesIds. Example: A (active, with storages) and B
            // (inactive, none) give true; adding C (active, none) gives false.
            val showPointsOnProductsScreen = pointStoreList.find { it.active!! } != null &&
                    pointStoreList.none { it: DeliveryTerminal -> it.active!! && it.storagesIds == null }
            mConstants.showPointsOnProductsScreen = showPointsOnProductsScreen

            // The saved pointStoreId is kept if it names an active terminal. Otherwise the first
            // active terminal with storagesIds is chosen, which exists because of the condition
            // above, and its id is saved.
            if (showPointsOnProductsScreen) {
                val selectedPointStoreId = preferencesManager.pointStoreId
                var selectedTerminal: DeliveryTerminal? =
                        if (selectedPointStoreId != null) pointStoreList.find { it.active!! && it.id == selectedPointStoreId } else null
                if (selectedTerminal == null) {
                    selectedTerminal = pointStoreList.find { it.active!! && it.storagesIds != null }
                }
                mConstants.selectedTerminal = selectedTerminal
                mConstants.storagesIds = selectedTerminal!!.storagesIds
                preferencesManager.pointStoreId = selectedTerminal.id
            } else {
                mConstants.selectedTerminal = null
                mConstants.storagesIds = city.storagesIds
                preferencesManager.pointStoreId = null
            }
        } catch (e: NullPointerException) {
            AppLogger.e(e)
            AppLogger.toCrashlytics("Some important city settings are null", e)
            mSplashLoading.showErrorAlert()
        }

    }

    /**
     * Loads products together with awards data and then fills in basket, award prices and
     * wish-list marks. If mDisposable already holds a subscription under PRODUCT_OBSERVABLE_ID,
     * the call returns at once.
     */
    @Suppress("ReplaceSingleLineLet")
    private fun getProducts() {
        if (mDisposable.contains(PRODUCT_OBSERVABLE_ID)) return

        val userNumber = preferencesManager.userNumber

        // Each of these three requests is made only with awards enabled and a user number present.
        // Errors become an empty AwardsInfo, UserAwardsInfo or order list, so an awards failure
        // does not fail the zip.
        val awardsInfoSingle = if (mConstants.awardsEnable && userNumber.isNotEmpty()) awardsApi.info.onErrorReturn { AwardsInfo() } else Single.just(AwardsInfo())
        val userAwardsInfoSingle = if (mConstants.awardsEnable && userNumber.isNotEmpty()) awardsApi.getUserAwardsInfo(userNumber).onErrorReturn { UserAwardsInfo() } else Single.just(UserAwardsInfo())
        val myOrdersSingle = if (mConstants.awardsEnable && userNumber.isNotEmpty()) mDataRepository.getMyOrders(userNumber).onErrorReturn { listOf() } else Single.just(listOf())
        // Calling getProductsSingle clears the singleton lists right away, before anything
        // subscribes.
        val productsListSingle = getProductsSingle()

        // The zip waits for the products and all three awards sources. Awards are recalculated
        // only when some award is available, and the product list passes through unchanged.
        val singleZip = Single.zip(productsListSingle, awardsInfoSingle, userAwardsInfoSingle,
                myOrdersSingle) { products, awardsInfo, userAwardsInfo, myOrders ->
            if (awardsInfo.availableAwards.isNotEmpty() && mConstants.awardsEnable) {
                val oldBalance = userAwardsInfo.balance
                mConstants.awardsInfo = awardsInfo
                mConstants.userAwardsInfo = AwardsUtil.calculateAwards(awardsInfo, userAwardsInfo, myOrders)
                awardsApi.setUserAwardsInfo(userNumber, mConstants.userAwardsInfo!!).subscribe({}, { AppLogger.e(it) })
                val newBalance = mConstants.userAwardsInfo?.balance ?: 0
                // Medals earned in this session are the difference between the recalculated
                // balance and the stored one. For example, 7 - 4 sends 3, and zero or a negative
                // difference sends nothing. Both writes are fire-and-forget, and a failure is
                // only logged.
                val receivedMedals = newBalance - oldBalance
                if (receivedMedals > 0) awardsApi.addReceivedMedals(receivedMedals).subscribe({}, { AppLogger.e(it) })
            }
            products
        }

        // Checks that the saved user still exists. If fetching the user fails, preferences and the
        // basket database are cleared, but loading continues because the error is turned into
        // true. With no user number, the chain continues directly.
        val checkForDeleted = Single.just(userNumber.isNotEmpty())
                .subscribeOn(Schedulers.io())
                .flatMap { hasUserNumber ->
                    if (hasUserNumber) {
                        return@flatMap mDataRepository.getUser(userNumber)
                                .map { true }
                                .doOnError { preferencesManager.clearAll(mSplashLoading.activity!!) }
                                .doOnError { mBasketUseCase.clearBasketDB() }
                                .onErrorReturn { true }
                    } else return@flatMap Single.just(true)
                }


        // The steps run in this order: user check, zip, selected-category fix, then on an io
        // thread the basket restore, award prices and wish-list marks, and finally the view update
        // on the main thread.
        mDisposable.add(checkForDeleted
                .flatMap { _ -> singleZip }
                .doOnSuccess {
                    // This needs categoriesList, which getProductsSingle sets in its own
                    // doOnSuccess before the zip emits.
                    checkSelectedCategoryNotNull()
                }
                .observeOn(Schedulers.io())
                .doOnSuccess {
                    // Runs after the catalog is built, because findProduct searches mProductList
                    // and promotionsList.
                    checkInDatabase()
                }
                .doOnSuccess { products ->
                    mConstants.awardsInfo?.let { info ->
                        info.productsPrices?.let {productsPrices ->
                            products.forEach { product ->
                                productsPrices[product.id]?.let { product.needAwardsCount = it }
                            }
                            // Leaves the lambda once the prices are applied. Products missing from
                            // productsPrices keep their needAwardsCount, and nothing changes when
                            // awardsInfo or its prices are null.
                            return@doOnSuccess
                        }

                    }
                }
                .toObservable()
                .flatMap { _ ->
                    Observable.fromIterable(mWishListDataBase.productList)
                            .doOnNext {
                                // Each saved wish-list id marks the first product in mProductList
                                // with that id. Ids of products that were not loaded are skipped.
                                // The collected list only serves to wait for every id.
                                mProductList.find { product ->
                                    product.id == it
                                }?.let { it.wishCheck = true }
                            }
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The order-unavailable message is shown first, but the product list is shown
                    // in either case.
                    val isEnable = mConstants.city.orderAvailable
                    if (!isEnable) {
                        mSplashLoading.showOrderNotAvailableMsg()
                    }
                    mSplashLoading.showProductList()
                    // A product id left by a push notification is opened if that product is found.
                    // The id is cleared either way, so it is handled only once.
                    if (PushNotificationUtil.productId != null) {
                        val product = EventGetProduct.getProduct(PushNotificationUtil.productId!!)
                        if (product != null) {
                            mEventManager.onItemClick(product)
                        }
                        PushNotificationUtil.productId = null
                    }
                    // The push list opens only when the app enables push notifications. The flag
                    // is reset before the activity starts.
                    if (PushNotificationUtil.openPushNotificationList && mConstants.app.enablePushNotifications) {
                        PushNotificationUtil.openPushNotificationList = false
                        mSplashLoading.startActivity(Intent(mSplashLoading.context, PushNotificationActivity::class.java))
                    }
                }) { error ->
                    AppLogger.e(error)
                    AppLogger.toCrashlytics("Error loading products from server", error)
                    telegramLogger.forceLog(error.toString())
                    mSplashLoading.showErrorAlert()
                }, PRODUCT_OBSERVABLE_ID)
    }

    /**
     * Builds the catalog. When called, it clears the singleton lists. Once subscribed, it merges
     * the products with average ratings and sorts each product into banners, defaults, promotions,
     * categories and the visible list, ending with the ordered category list.
     */
    protected open fun getProductsSingle(): Single<List<Product>> {
        mProductList = ArrayList()
        mProductListSingleton.banners.clear()
        mProductListSingleton.allProducts.clear()
        mProductListSingleton.defaultProducts.clear()
        mProductListSingleton.defaultProductsZero.clear()
        mProductListSingleton.sousProducts.clear()
        mProductListSingleton.productList = ArrayMap()
        mProductListSingleton.additionalProducts.clear()
        mProductListSingleton.promotionsList = arrayListOf()
        val productsModifiersList = ArrayList<Product>()
        val modelArrayList = ArrayList<Categories>()
        val myMenuTypeId = preferencesManager.menuTypeId
        val menuTypeList = mConstants.menuTypes

        // Picks the saved menu type, falling back to the first one. With no menu types it is null,
        // and no category is filtered out below.
        val menuType: MenuType? = if (menuTypeList.isNullOrEmpty()) null else menuTypeList.find { it.id != null && it.id == myMenuTypeId } ?: menuTypeList[0]
        val productsList = mDataRepository.products.subscribeOn(Schedulers.io())
                .toList()
                .toObservable()
        // Ratings are fetched only when loadRating is set. A failure becomes an empty map, so
        // products still load without ratings.
        val averageReviewsList = if (mConstants.loadRating) reviewApi.averageReviews.onErrorReturn { emptyMap() }.toObservable() else Observable.just(emptyMap())

        // Sets averageReviews on each product whose id is in the map. The list itself passes on.
        val zip = Observable.zip(productsList, averageReviewsList, BiFunction { productList: List<Product>, reviewsList: Map<String, AverageReviews> ->
            for (product in productList) {
                reviewsList[product.id]?.let { product.averageReviews = it }
            }
            productList
        })

        // The order of the steps below matters. Banners are taken out first. allProducts, the
        // default lists and the category-based promotions see every other product, including ones
        // hidden later. Only products that pass every filter reach mProductList and the
        // categories.
        return zip
                // unpack List<Product> to each product
                .flatMap { Observable.fromIterable(it) }

                // check if product have banners categoryId and add this product to banner array
                .filter {
                    val bannerCategoryId = mConstants.bannersCategoryId
                    if (!bannerCategoryId.isNullOrEmpty() && bannerCategoryId == it.categoryId)
                        // When add returns true the filter returns false, so a banner product is
                        // stored in banners and leaves the stream. If add returns false, the
                        // product stays in the stream.
                        !mProductListSingleton.banners.add(it)
                    else true
                }

                // check if product is default and add to defaultProductsList
                .doOnNext {
                    mProductListSingleton.allProducts.add(it)
                    if (mConstants.defaultProducts.contains(it.id))
                        mProductListSingleton.defaultProducts.add(it)
                    if (mConstants.defaultProductsZero.contains(it.id))
                        mProductListSingleton.defaultProductsZero.add(it)
                }

                // check if product is for sale and add to promotionsList
                .doOnNext {
                    val promotionCategoryId = mConstants.promotionCategoryId
                    if (!promotionCategoryId.isNullOrEmpty())
                        if (it.categoryId == mConstants.promotionCategoryId)
                            mProductListSingleton.promotionsList.add(it)
                }

                // check if product is visible or not(firebase)
                .filter {
                    it.visible
                }

                // store gift product separately and remove gift product from product list
                .filter {
                    // The gift product is stored in giftProduct but removed from the catalog. It
                    // still appears in allProducts, which was filled earlier.
                    if (it.id == mConstants.giftProductId) {
                        mProductListSingleton.giftProduct = it
                    }
                    it.id != mConstants.giftProductId
                }

                // remove products from hidden categories
                .filter {
                    // Hidden categories and hidden products are removed after allProducts and the
                    // default lists have been filled, so those lists still contain them.
                    !mConstants.hiddenCategories.contains(it.categoryId)
                }

                // remove hidden products
                .filter {
                    !mConstants.hiddenProducts.contains(it.id)
                }

                // firebase correct storageLeftovers
                .doOnNext { product ->
                    if (mConstants.settings.category.stopList.contains(product.id))
                        // Runs before the in-stock grouping below, so a stop-listed product is
                        // not listed as in stock.
                        product.storageLeftovers = 0.0
                }

                // check product properties and add product to specified lists
                .doOnNext { product ->
                    mProductList.add(product)
                    // productsModifiersList is published as modifireList at the end. A discounted
                    // product joins promotionsList here even outside the promotion category.
                    productsModifiersList.add(product)
                    if (mConstants.additionalProducts.contains(product.id))
                        mProductListSingleton.additionalProducts.add(product)
                    if (mConstants.sousProducts.contains(product.id))
                        mProductListSingleton.sousProducts.add(product)
                    if (product.discount)
                        mProductListSingleton.promotionsList.add(product)
                    // Products without a categoryId stay in mProductList but belong to no
                    // category. With a categoryId, categoryName is asserted non-null.
                    if (product.categoryId != null) {
                        val categoryId = product.categoryId!!
                        val categoryName = product.categoryName!!
                        checkCategory(product, modelArrayList, categoryId, categoryName)
                        // A product also joins the CATEGORY_IN_STOCK group when the app tracks
                        // leftovers, the product has positive stock, and that group is not in
                        // hiddenCategories.
                        val codeInStockShown = !mConstants.hiddenCategories.contains(CATEGORY_IN_STOCK)
                        if (mConstants.app.storageLeftovers && product.hasStorageLeftovers() && product.storageLeftovers > 0 && codeInStockShown) {
                            checkCategory(product, modelArrayList, CATEGORY_IN_STOCK, "В наличии")
                        }
                    }
                }
                .toList()
                .doOnSuccess {
                    // categoryList holds every category found. categoriesList holds only the
                    // categories in the chosen menu type, ordered by categoriesOrder.
                    mProductListSingleton.modifireList = productsModifiersList
                    mProductListSingleton.categoryList = modelArrayList
                    val categories = modelArrayList
                            .filter { menuType == null || menuType.categoriesIds.contains(it.categoryId) }
                    val categoriesOrder = ArrayList<Categories>(categories)
                    // Each id in categoriesOrder gives its index to the matching category. For
                    // example, ["5","2"] gives category 5 order 0 and category 2 order 1. Ids
                    // without a loaded category are skipped, and unlisted categories keep their
                    // current order value.
                    mConstants.categoriesOrder.forEachIndexed { index, element ->
                        val category = categoriesOrder.find { it: Categories -> it.categoryId == element }
                        category?.order = index

                    }
                    // The sort keeps categories with equal order in their existing relative order,
                    // which is the order in which their first product appeared.
                    categoriesOrder.sortWith(Comparator { o1, o2 -> o1.order.compareTo(o2.order) })
                    mProductListSingleton.categoriesList = categoriesOrder
                }

    }

    /**
     * Groups the product under categoryId in productList. The first product of a category creates
     * the list and adds a Categories entry, so categories follow the order of their first product.
     * If that category equals customCategory, it becomes the selected one. Later products are
     * appended to the existing list.
     */
    private fun checkCategory(product: Product, modelArrayList: ArrayList<Categories>, categoryId: String, categoryName: String) {
        if (!mProductListSingleton.productList.containsKey(categoryId)) {
            if (mConstants.customCategory == categoryId)
                mProductListSingleton.selectedCategories = SelectedCategories(categoryId, categoryName, true)
            mProductListSingleton.productList[categoryId] = arrayListOf(product)
            modelArrayList.add(Categories(categoryId, categoryName))
        } else {
            mProductListSingleton.productList[categoryId]?.add(product)
        }
    }

    /**
     * PRODUCT_OBSERVABLE_ID is the key of the product subscription in mDisposable.
     * CATEGORY_IN_STOCK is the id of the extra in-stock group and is also checked against
     * hiddenCategories.
     */
    companion object {
        @Deprecated("")
        private const val PRODUCT_OBSERVABLE_ID = 1
        @Deprecated("")
        private const val CATEGORY_IN_STOCK = "1000"
    }
}
