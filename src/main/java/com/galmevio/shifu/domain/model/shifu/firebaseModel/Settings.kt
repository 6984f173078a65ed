/*
 * Describes the remote settings tree as nested classes: Settings holds the app switches in
 * AppSettings, the catalogue lists in Category, and the city list. Every constructor parameter has
 * a default, so Kotlin also emits a no-argument constructor. Gson uses that constructor, and any
 * key absent from the JSON keeps its default.
 */
package com.galmevio.shifu.domain.model.shifu.firebaseModel

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City

/**
 * The settings node, read with Gson: JSON keys are the property names.
 */
class Settings(
    val telegramLogFromInstance: String? = null,
    val appSettings: AppSettings = AppSettings(),
    val authentication: Boolean? = null,
    val category: Category = Category(),
    val city: List<City?> = listOf()
)

/**
 * Nearly every switch here is nullable with a null default, so a missing key reads as null rather
 * than false or zero. storageLeftovers and rateAppFrequency instead default to false and 0.
 * Properties whose names start with "is", such as isPushHistoryOn, keep that prefix in their
 * backing field, so Gson expects the JSON key with the prefix.
 */
class AppSettings(
    val bonusesAvailableToPay: Boolean? = null,
    val isPushHistoryOn: Boolean? = null,
    val isShowCallButton: Boolean? = null,
    val telegramJobLink: String? = null,
    val isTerminalsForPickupEnabled: Boolean? = null,
    val showIikoOrderStatus: Boolean? = null,
    val promotionsProductCategoryId: String? = null,
    val blockModifiers: Boolean? = null,
    val orderForFutureDaysAllowed: Boolean? = null,
    val defaultLanguage: String? = null,
    val offerAgreement: Boolean? = null,
    val offerAgreementLink: String? = null,
    val wantSameApp: Boolean? = null,
    val storageLeftovers: Boolean = false,
    val errorAlertDescription: String? = null,
    val giftProductId: String? = null,
    val isGiftForNewUserEnabled: Boolean? = null,
    val productScreenAnimUrl: String? = null,
    val productScreenAnimEnable: Boolean? = null,
    val isTerminalsForDeliveryEnabled: Boolean? = null,
    val staticBonusPercent: Double? = null,
    val showPlacedOrderDeliveryInfo: Boolean? = null,
    val enableDiscountForCard: Boolean? = null,
    val addPointToComment: Boolean? = null,
    val loadRating: Boolean? = null,
    val citySwitcher: Boolean? = null,
    val canChangeBirthday: Boolean? = null,
    val hideProfileImage: Boolean? = null,
    val discounts: Boolean? = null,
    val bonusWalletId: String? = null,
    val blockCurrentDayOrder: Boolean? = null,
    val branchLink: String? = null,
    val numberOfSticks: Int? = null,
    val numberTrainingSticks: Int? = null,
    val allowBonusesForCardPayment: Boolean? = null,
    val bannersCategoryId: String? = null,
    val loyaltyConditionsLink: String? = null,
    val awardsEnable: Boolean? = null,
    val cashForDelivery: Boolean? = null,
    val customBonuses: Boolean? = null,
    val bonusesOrPickupDiscount: Boolean? = null,
    val priceRounding: Int? = null,
    val bonusRounding: Int? = null,
    val sumRounding: Int? = null,
    val rateAppFrequency: Int = 0,
    val orderReviewScreenType: Int? = null,
    val authenticationSkipButtonEnable: Boolean? = null,
    val isAdditionalAddressFieldsEnabled: Boolean? = null,
    val bonusesSystem: Int? = null,
    val oneSignalId: String? = null,
    val hideBonusesReceived: Boolean? = null
)

/**
 * Id lists for the catalogue. All are null when absent except stopList, which defaults to an empty
 * list; categoriesDrawable maps string keys to string values.
 */
class Category(
    val defaultProducts: List<String>? = null,
    val categoriesOrder: List<String>? = null,
    val additionalProducts: List<String>? = null,
    val hiddenProducts: List<String>? = null,
    val hiddenCategories: List<String>? = null,
    val filterIngredientsList: List<String>? = null,
    val wrongIngredientslist: List<String>? = null,
    val categoriesDrawable: Map<String, String>? = null,
    val stopList: List<String> = listOf()
)
