/*
 * Holds one shared, mutable set of app-wide values behind getInstance(). Installation values sit
 * in final fields, while values meant to come from remote settings start at Java defaults (false,
 * 0, null) or empty collections until their setters store them. Every field getter returns the
 * stored field itself, and collection getters return the same collection, so a setter's change is
 * seen on the next read. getCity() combines two of these values, settings and currentCityId, and
 * yields a real city only when both are set and match. The backend checks and server URL getters
 * read no field at all.
 */
package com.galmevio.shifu.view.utils.constants;

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo;
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.WorkingHours;
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.domain.model.shifu.firebaseModel.CitiesAvailable;
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings: the remote settings applied at start, and the values of this installation.
 * One object, handed out both by getInstance() and by Kodein.
 */
public class Constants {
	/**
	 * Built in the static initializer, so JVM class initialization creates it once before any
	 * getInstance() call returns it.
	 */
	private static final Constants INSTANCE = new Constants();

	public static Constants getInstance(){
		return INSTANCE;
	}

	// Values of this installation
	private final String iikoTransportApiLogin = "shifu-api-login";
	/**
	 * Holds null, so getOrganizationIikoTransport() returns null and its callers must accept that.
	 */
	private final String organizationIikoTransport = null;
	private final String deliveryOrderTypeId = "delivery-order-type";
	private final String pickUpOrderTypeId = "pickup-order-type";
	private final String vpnForPhoto = "";
	private final String organizationPlazius = "shifu-plazius-org";
	private final String plaziusUserId = "shifu-plazius-user";
	private final String plaziusPassword = "shifu-plazius-password";
	private final String newClientGroupId = "1";
	private final String telegramBotToken = "shifu-bot-token";
	private final String telegramChatId = "shifu-log-chat";
	private final int productPhotoMaxSize = 600;
	/**
	 * One PaymentTypesIds per Constants; its ids are public final fields that callers can read but
	 * not reassign.
	 */
	private final PaymentTypesIds paymentTypesIds = new PaymentTypesIds();
	/**
	 * AppOptions is an inner class bound to this Constants, so its getters read the current
	 * storageLeftovers and pushHistoryOn rather than copies taken at construction.
	 */
	private final AppOptions app = new AppOptions();
	/**
	 * A final reference to a mutable list that starts empty and has no setter;
	 * getDefaultProductsZero() hands out this same list, so items any caller adds are seen by
	 * every later caller.
	 */
	private final List<String> defaultProductsZero = new ArrayList<>();
	/**
	 * Same rule as defaultProductsZero: one list for the life of the instance, shared through its
	 * getter.
	 */
	private final List<String> sousProducts = new ArrayList<>();
	private String customCategory;
	/**
	 * Constant false, reachable only through getApp().getTerminalAsNullToIiko().
	 */
	private final boolean terminalAsNullToIiko = false;
	/**
	 * Starts false and, being private, changes only through setPointShowed.
	 */
	private boolean pointShowed;

	/**
	 * The fields from here on have setters and keep Java defaults until set: false for boolean, 0
	 * for int and double, null for String, List, Map and boxed types, unless an initializer gives
	 * another start.
	 */
	private boolean discountOnOrder;
	private boolean authentication;
	private boolean pushHistoryOn;
	private boolean showCallButton;
	private String telegramJobLink;
	private boolean terminalsForPickupEnabled;
	private boolean showIikoOrderStatus;
	private String promotionCategoryId;
	private boolean blockModifiers;
	private boolean orderForFutureDaysAllowed;
	private String defaultLanguage;
	private boolean offerAgreement;
	private String offerAgreementLink;
	private boolean wantThisApp;
	private boolean storageLeftovers;
	private String errorAlertDescription;
	private String giftProductId;
	private boolean giftForNewUser;
	private String productScreenAnimUrl;
	private boolean productScreenAnimEnable;
	/**
	 * Boxed, so besides true and false it is null until set; unboxing it into a boolean before
	 * then throws NullPointerException.
	 */
	private Boolean terminalsForDeliveryEnabled;
	private double staticBonusPercent;
	private boolean showPlacedOrderDeliveryInfo;
	private boolean enableDiscountForCard;
	private boolean addPointToComment;
	private boolean loadRating;
	private boolean citySwitcher;
	private boolean canChangeBirthday;
	private boolean hideProfileImage;
	private boolean discounts;
	private String bonusWalletId;
	private boolean blockCurrentDayOrder;
	private String branchLink;
	private int numberOfSticks;
	private int numberTrainingSticks;
	private boolean allowBonusesForCardPayment;
	private String bannersCategoryId;
	private String loyaltyConditionsLink;
	private boolean awardsEnable;
	private boolean cashForDelivery;
	private boolean customBonuses;
	private boolean bonusesOrPickupDiscount;
	/**
	 * Boxed Integers, so null means no rounding value was stored and is distinct from 0;
	 * orderReviewScreenType and orderLimit follow the same rule.
	 */
	private Integer priceRounding;
	private Integer bonusRounding;
	private Integer sumRounding;
	private int rateAppFrequency;
	private Integer orderReviewScreenType;
	private boolean authenticationSkipButtonEnable;
	private boolean additionalAddressFieldsEnabled;
	/**
	 * Starts at NONE, so isBonuses(), isPlazius() and isIikoCard() all return false until
	 * setBonusSystem stores another value.
	 */
	private BonusSystems bonusSystem = BonusSystems.NONE;
	/**
	 * These five lists start empty rather than null, so they can be iterated before settings
	 * arrive; each setter replaces the reference, so after a setter receives null its getter
	 * returns null.
	 */
	private List<String> defaultProducts = new ArrayList<>();
	private List<String> categoriesOrder = new ArrayList<>();
	private List<String> additionalProducts = new ArrayList<>();
	private List<String> hiddenProducts = new ArrayList<>();
	private List<String> hiddenCategories = new ArrayList<>();
	/**
	 * No initializer: filterIngredientsList, wrongIngredientsList and categoriesDrawable are null
	 * until set, unlike the lists above.
	 */
	private List<String> filterIngredientsList;
	private List<String> wrongIngredientsList;
	private Map<String, String> categoriesDrawable;
	private boolean hideBonusesReceived;
	/**
	 * Starts as an empty list, as do pointStoreList and descriptionProducts; workingHours,
	 * hideCardPaymentForCategoriesId, menuTypes, categoriesStock, pointsStore and storagesIds
	 * start null.
	 */
	private List<CitiesAvailable> citiesAvailable = new ArrayList<>();
	private Double orderLimit;
	private boolean showDeliveryInfo;
	private boolean cash;
	private boolean cashOrCardForPickup;
	private boolean street;
	private boolean home;
	private String spotId;
	private boolean callMeCheckBoxEnabled;
	private String addressLocation;
	private String firNotificationKey;
	private List<WorkingHours> workingHours;
	private String brandId;
	/**
	 * getCity() compares this value, not spotId, with each City's spot id, so it alone decides
	 * which city is returned.
	 */
	private String currentCityId;
	private boolean checkStreet;
	private List<String> hideCardPaymentForCategoriesId;
	private String mapDeliveryZone;
	private List<MenuType> menuTypes;
	private String deliveryZones;
	private List<String> categoriesStock;
	private String address;
	private List<PostOrderToIiko.DeliveryId> pointsStore;
	private List<DeliveryTerminal> pointStoreList = new ArrayList<>();
	private boolean showPointsOnProductsScreen;
	/**
	 * Null until setSelectedTerminal runs; callers get null before then.
	 */
	private DeliveryTerminal selectedTerminal;
	private List<String> storagesIds;
	private AwardsInfo awardsInfo;
	private UserAwardsInfo userAwardsInfo;
	private Map<String, String> descriptionProducts = new HashMap<>();
	private String androidUpdateURL;
	/**
	 * The source of the city list getCity() searches; while this is null, getCity() returns an
	 * empty City.
	 */
	private Settings settings;
	private Product promoCodeGift;
	private Product firstOrderGift;

	/**
	 * Static nested, so it holds no link to any Constants; its fields are compile-time constant
	 * strings, so every instance carries the same ids.
	 */
	public static class PaymentTypesIds {
		public final String cardPaymentId = "card-payment";
		public final String cashPaymentId = "cash-payment";
		public final String cardAtPointPaymentId = "card-at-point-payment";
		public final String cardCourierPaymentId = "card-courier-payment";
		public final String bonusPaymentId = "bonus-payment";
	}

	/**
	 * App switches: leftovers and the push history screen follow the remote settings.
	 */
	public class AppOptions {
		/**
		 * Reads the outer field on each call, so it always agrees with
		 * Constants.getStorageLeftovers().
		 */
		public boolean getStorageLeftovers(){ return storageLeftovers; }
		/**
		 * Follows pushHistoryOn, so setPushHistoryOn(false) also makes this return false.
		 */
		public boolean getEnablePushNotifications(){ return pushHistoryOn; }
		public boolean getTerminalAsNullToIiko(){ return terminalAsNullToIiko; }
	}

	/**
	 * The city that was applied from the settings (by its spot id); an empty City before that.
	 */
	public City getCity(){
		// A null settings or a null city list skips the search and falls through to the empty
		// City.
		if(settings != null && settings.getCity() != null){
			// Walks the list in order, so when two cities share a spot id the earlier one wins;
			// null entries are passed over.
			for(City city : settings.getCity()){
				// Calling equals on currentCityId rather than on the spot id means a null spot id
				// cannot throw, and a null currentCityId matches nothing. Example: with
				// currentCityId "c2" over cities whose spot ids are "c1" then "c2", the second
				// city is returned.
				if(city != null && currentCityId != null && currentCityId.equals(city.getSpot_id())){
					return city;
				}
			}
		}
		// A new City on every miss, so two misses give two distinct objects and changes made to
		// one are not kept.
		return new City();
	}

	/**
	 * Fixed answers that read no field, so no remote setting switches these backend checks.
	 */
	public boolean isIiko(){ return true; }
	public boolean isFirebase(){ return false; }
	public boolean isFrontPad(){ return false; }
	/**
	 * True for every bonusSystem other than NONE, which includes null if setBonusSystem(null) was
	 * called.
	 */
	public boolean isBonuses(){ return bonusSystem != BonusSystems.NONE; }
	/**
	 * Exact matches, so at most one of isPlazius() and isIikoCard() is true, and only while
	 * isBonuses() is also true.
	 */
	public boolean isPlazius(){ return bonusSystem == BonusSystems.PLAZIUS; }
	public boolean isIikoCard(){ return bonusSystem == BonusSystems.IIKO_CARD; }
	public boolean isPointShowed(){ return pointShowed; }
	public void setPointShowed(boolean pointShowed){ this.pointShowed = pointShowed; }
	/**
	 * Returns the same AppOptions object on each call.
	 */
	public AppOptions getApp(){ return app; }
	public PaymentTypesIds getPaymentTypesIds(){ return paymentTypesIds; }
	// Outside servers; a system property points them elsewhere (e.g. at a local stand-in)
	public String getIikoTransportUrl(){ return System.getProperty("shifu.iikoTransportUrl", "https://api-ru.iiko.services"); }
	/**
	 * Each URL getter reads its system property on every call, so a property set after start takes
	 * effect on the next call, and an unset property gives the built-in default.
	 */
	public String getPosterUrl(){ return System.getProperty("shifu.posterUrl", "https://joinposter.com/api"); }
	public String getPlaziusUrl(){ return System.getProperty("shifu.plaziusUrl", "https://api.plazius.ru"); }
	public String getYandexKassaUrl(){ return System.getProperty("shifu.yandexKassaUrl", "https://api.yookassa.ru/v3"); }
	public String getTelegramUrl(){ return System.getProperty("shifu.telegramUrl", "https://api.telegram.org"); }
	public String getIikoTransportApiLogin(){ return iikoTransportApiLogin; }
	public String getOrganizationIikoTransport(){ return organizationIikoTransport; }
	public String getDeliveryOrderTypeId(){ return deliveryOrderTypeId; }
	public String getPickUpOrderTypeId(){ return pickUpOrderTypeId; }
	public String getVpnForPhoto(){ return vpnForPhoto; }
	public String getOrganizationPlazius(){ return organizationPlazius; }
	public String getPlaziusUserId(){ return plaziusUserId; }
	public String getPlaziusPassword(){ return plaziusPassword; }
	public String getNewClientGroupId(){ return newClientGroupId; }
	public String getTelegramBotToken(){ return telegramBotToken; }
	public String getTelegramChatId(){ return telegramChatId; }
	public int getProductPhotoMaxSize(){ return productPhotoMaxSize; }
	/**
	 * Returns the list itself, not a copy.
	 */
	public List<String> getDefaultProductsZero(){ return defaultProductsZero; }
	public List<String> getSousProducts(){ return sousProducts; }
	public String getCustomCategory(){ return customCategory; }

	/**
	 * Each setter below only stores its argument: none validates, copies or notifies, so readers
	 * see the new value on their next get and nothing else reacts at the moment of the change.
	 */
	public boolean getDiscountOnOrder(){ return discountOnOrder; }
	public void setDiscountOnOrder(boolean discountOnOrder){ this.discountOnOrder = discountOnOrder; }
	public boolean getAuthentication(){ return authentication; }
	public void setAuthentication(boolean authentication){ this.authentication = authentication; }
	/**
	 * pushHistoryOn is also what getApp().getEnablePushNotifications() returns.
	 */
	public boolean getPushHistoryOn(){ return pushHistoryOn; }
	public void setPushHistoryOn(boolean pushHistoryOn){ this.pushHistoryOn = pushHistoryOn; }
	public boolean getShowCallButton(){ return showCallButton; }
	public void setShowCallButton(boolean showCallButton){ this.showCallButton = showCallButton; }
	public String getTelegramJobLink(){ return telegramJobLink; }
	public void setTelegramJobLink(String telegramJobLink){ this.telegramJobLink = telegramJobLink; }
	public boolean getTerminalsForPickupEnabled(){ return terminalsForPickupEnabled; }
	public void setTerminalsForPickupEnabled(boolean terminalsForPickupEnabled){ this.terminalsForPickupEnabled = terminalsForPickupEnabled; }
	public boolean getShowIikoOrderStatus(){ return showIikoOrderStatus; }
	public void setShowIikoOrderStatus(boolean showIikoOrderStatus){ this.showIikoOrderStatus = showIikoOrderStatus; }
	public String getPromotionCategoryId(){ return promotionCategoryId; }
	public void setPromotionCategoryId(String promotionCategoryId){ this.promotionCategoryId = promotionCategoryId; }
	public boolean getBlockModifiers(){ return blockModifiers; }
	public void setBlockModifiers(boolean blockModifiers){ this.blockModifiers = blockModifiers; }
	public boolean getOrderForFutureDaysAllowed(){ return orderForFutureDaysAllowed; }
	public void setOrderForFutureDaysAllowed(boolean orderForFutureDaysAllowed){ this.orderForFutureDaysAllowed = orderForFutureDaysAllowed; }
	public String getDefaultLanguage(){ return defaultLanguage; }
	public void setDefaultLanguage(String defaultLanguage){ this.defaultLanguage = defaultLanguage; }
	public boolean getOfferAgreement(){ return offerAgreement; }
	public void setOfferAgreement(boolean offerAgreement){ this.offerAgreement = offerAgreement; }
	public String getOfferAgreementLink(){ return offerAgreementLink; }
	public void setOfferAgreementLink(String offerAgreementLink){ this.offerAgreementLink = offerAgreementLink; }
	public boolean getWantThisApp(){ return wantThisApp; }
	public void setWantThisApp(boolean wantThisApp){ this.wantThisApp = wantThisApp; }
	/**
	 * storageLeftovers is also what getApp().getStorageLeftovers() returns.
	 */
	public boolean getStorageLeftovers(){ return storageLeftovers; }
	public void setStorageLeftovers(boolean storageLeftovers){ this.storageLeftovers = storageLeftovers; }
	public String getErrorAlertDescription(){ return errorAlertDescription; }
	public void setErrorAlertDescription(String errorAlertDescription){ this.errorAlertDescription = errorAlertDescription; }
	public String getGiftProductId(){ return giftProductId; }
	public void setGiftProductId(String giftProductId){ this.giftProductId = giftProductId; }
	public boolean getGiftForNewUser(){ return giftForNewUser; }
	public void setGiftForNewUser(boolean giftForNewUser){ this.giftForNewUser = giftForNewUser; }
	public String getProductScreenAnimUrl(){ return productScreenAnimUrl; }
	public void setProductScreenAnimUrl(String productScreenAnimUrl){ this.productScreenAnimUrl = productScreenAnimUrl; }
	public boolean getProductScreenAnimEnable(){ return productScreenAnimEnable; }
	public void setProductScreenAnimEnable(boolean productScreenAnimEnable){ this.productScreenAnimEnable = productScreenAnimEnable; }
	/**
	 * May return null; see the field.
	 */
	public Boolean getTerminalsForDeliveryEnabled(){ return terminalsForDeliveryEnabled; }
	public void setTerminalsForDeliveryEnabled(Boolean terminalsForDeliveryEnabled){ this.terminalsForDeliveryEnabled = terminalsForDeliveryEnabled; }
	public double getStaticBonusPercent(){ return staticBonusPercent; }
	public void setStaticBonusPercent(double staticBonusPercent){ this.staticBonusPercent = staticBonusPercent; }
	public boolean getShowPlacedOrderDeliveryInfo(){ return showPlacedOrderDeliveryInfo; }
	public void setShowPlacedOrderDeliveryInfo(boolean showPlacedOrderDeliveryInfo){ this.showPlacedOrderDeliveryInfo = showPlacedOrderDeliveryInfo; }
	public boolean getEnableDiscountForCard(){ return enableDiscountForCard; }
	public void setEnableDiscountForCard(boolean enableDiscountForCard){ this.enableDiscountForCard = enableDiscountForCard; }
	public boolean getAddPointToComment(){ return addPointToComment; }
	public void setAddPointToComment(boolean addPointToComment){ this.addPointToComment = addPointToComment; }
	public boolean getLoadRating(){ return loadRating; }
	public void setLoadRating(boolean loadRating){ this.loadRating = loadRating; }
	public boolean getCitySwitcher(){ return citySwitcher; }
	public void setCitySwitcher(boolean citySwitcher){ this.citySwitcher = citySwitcher; }
	public boolean getCanChangeBirthday(){ return canChangeBirthday; }
	public void setCanChangeBirthday(boolean canChangeBirthday){ this.canChangeBirthday = canChangeBirthday; }
	public boolean getHideProfileImage(){ return hideProfileImage; }
	public void setHideProfileImage(boolean hideProfileImage){ this.hideProfileImage = hideProfileImage; }
	public boolean getDiscounts(){ return discounts; }
	public void setDiscounts(boolean discounts){ this.discounts = discounts; }
	public String getBonusWalletId(){ return bonusWalletId; }
	public void setBonusWalletId(String bonusWalletId){ this.bonusWalletId = bonusWalletId; }
	public boolean getBlockCurrentDayOrder(){ return blockCurrentDayOrder; }
	public void setBlockCurrentDayOrder(boolean blockCurrentDayOrder){ this.blockCurrentDayOrder = blockCurrentDayOrder; }
	public String getBranchLink(){ return branchLink; }
	public void setBranchLink(String branchLink){ this.branchLink = branchLink; }
	public int getNumberOfSticks(){ return numberOfSticks; }
	public void setNumberOfSticks(int numberOfSticks){ this.numberOfSticks = numberOfSticks; }
	public int getNumberTrainingSticks(){ return numberTrainingSticks; }
	public void setNumberTrainingSticks(int numberTrainingSticks){ this.numberTrainingSticks = numberTrainingSticks; }
	public boolean getAllowBonusesForCardPayment(){ return allowBonusesForCardPayment; }
	public void setAllowBonusesForCardPayment(boolean allowBonusesForCardPayment){ this.allowBonusesForCardPayment = allowBonusesForCardPayment; }
	public String getBannersCategoryId(){ return bannersCategoryId; }
	public void setBannersCategoryId(String bannersCategoryId){ this.bannersCategoryId = bannersCategoryId; }
	public String getLoyaltyConditionsLink(){ return loyaltyConditionsLink; }
	public void setLoyaltyConditionsLink(String loyaltyConditionsLink){ this.loyaltyConditionsLink = loyaltyConditionsLink; }
	public boolean getAwardsEnable(){ return awardsEnable; }
	public void setAwardsEnable(boolean awardsEnable){ this.awardsEnable = awardsEnable; }
	public boolean getCashForDelivery(){ return cashForDelivery; }
	public void setCashForDelivery(boolean cashForDelivery){ this.cashForDelivery = cashForDelivery; }
	public boolean getCustomBonuses(){ return customBonuses; }
	public void setCustomBonuses(boolean customBonuses){ this.customBonuses = customBonuses; }
	public boolean getBonusesOrPickupDiscount(){ return bonusesOrPickupDiscount; }
	public void setBonusesOrPickupDiscount(boolean bonusesOrPickupDiscount){ this.bonusesOrPickupDiscount = bonusesOrPickupDiscount; }
	public Integer getPriceRounding(){ return priceRounding; }
	public void setPriceRounding(Integer priceRounding){ this.priceRounding = priceRounding; }
	public Integer getBonusRounding(){ return bonusRounding; }
	public void setBonusRounding(Integer bonusRounding){ this.bonusRounding = bonusRounding; }
	public Integer getSumRounding(){ return sumRounding; }
	public void setSumRounding(Integer sumRounding){ this.sumRounding = sumRounding; }
	public int getRateAppFrequency(){ return rateAppFrequency; }
	public void setRateAppFrequency(int rateAppFrequency){ this.rateAppFrequency = rateAppFrequency; }
	public Integer getOrderReviewScreenType(){ return orderReviewScreenType; }
	public void setOrderReviewScreenType(Integer orderReviewScreenType){ this.orderReviewScreenType = orderReviewScreenType; }
	public boolean getAuthenticationSkipButtonEnable(){ return authenticationSkipButtonEnable; }
	public void setAuthenticationSkipButtonEnable(boolean authenticationSkipButtonEnable){ this.authenticationSkipButtonEnable = authenticationSkipButtonEnable; }
	public boolean getAdditionalAddressFieldsEnabled(){ return additionalAddressFieldsEnabled; }
	public void setAdditionalAddressFieldsEnabled(boolean additionalAddressFieldsEnabled){ this.additionalAddressFieldsEnabled = additionalAddressFieldsEnabled; }
	public BonusSystems getBonusSystem(){ return bonusSystem; }
	/**
	 * The stored value decides isBonuses(), isPlazius() and isIikoCard() on their next call.
	 */
	public void setBonusSystem(BonusSystems bonusSystem){ this.bonusSystem = bonusSystem; }
	public List<String> getDefaultProducts(){ return defaultProducts; }
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show through
	 * getDefaultProducts().
	 */
	public void setDefaultProducts(List<String> defaultProducts){ this.defaultProducts = defaultProducts; }
	public List<String> getCategoriesOrder(){ return categoriesOrder; }
	public void setCategoriesOrder(List<String> categoriesOrder){ this.categoriesOrder = categoriesOrder; }
	public List<String> getAdditionalProducts(){ return additionalProducts; }
	public void setAdditionalProducts(List<String> additionalProducts){ this.additionalProducts = additionalProducts; }
	public List<String> getHiddenProducts(){ return hiddenProducts; }
	public void setHiddenProducts(List<String> hiddenProducts){ this.hiddenProducts = hiddenProducts; }
	public List<String> getHiddenCategories(){ return hiddenCategories; }
	public void setHiddenCategories(List<String> hiddenCategories){ this.hiddenCategories = hiddenCategories; }
	public List<String> getFilterIngredientsList(){ return filterIngredientsList; }
	public void setFilterIngredientsList(List<String> filterIngredientsList){ this.filterIngredientsList = filterIngredientsList; }
	public List<String> getWrongIngredientsList(){ return wrongIngredientsList; }
	public void setWrongIngredientsList(List<String> wrongIngredientsList){ this.wrongIngredientsList = wrongIngredientsList; }
	public Map<String, String> getCategoriesDrawable(){ return categoriesDrawable; }
	public void setCategoriesDrawable(Map<String, String> categoriesDrawable){ this.categoriesDrawable = categoriesDrawable; }
	public boolean getHideBonusesReceived(){ return hideBonusesReceived; }
	public void setHideBonusesReceived(boolean hideBonusesReceived){ this.hideBonusesReceived = hideBonusesReceived; }
	public List<CitiesAvailable> getCitiesAvailable(){ return citiesAvailable; }
	public void setCitiesAvailable(List<CitiesAvailable> citiesAvailable){ this.citiesAvailable = citiesAvailable; }
	public Double getOrderLimit(){ return orderLimit; }
	public void setOrderLimit(Double orderLimit){ this.orderLimit = orderLimit; }
	public boolean getShowDeliveryInfo(){ return showDeliveryInfo; }
	public void setShowDeliveryInfo(boolean showDeliveryInfo){ this.showDeliveryInfo = showDeliveryInfo; }
	public boolean getCash(){ return cash; }
	public void setCash(boolean cash){ this.cash = cash; }
	public boolean getCashOrCardForPickup(){ return cashOrCardForPickup; }
	public void setCashOrCardForPickup(boolean cashOrCardForPickup){ this.cashOrCardForPickup = cashOrCardForPickup; }
	public boolean getStreet(){ return street; }
	public void setStreet(boolean street){ this.street = street; }
	public boolean getHome(){ return home; }
	public void setHome(boolean home){ this.home = home; }
	public String getSpotId(){ return spotId; }
	public void setSpotId(String spotId){ this.spotId = spotId; }
	public boolean getCallMeCheckBoxEnabled(){ return callMeCheckBoxEnabled; }
	public void setCallMeCheckBoxEnabled(boolean callMeCheckBoxEnabled){ this.callMeCheckBoxEnabled = callMeCheckBoxEnabled; }
	public String getAddressLocation(){ return addressLocation; }
	public void setAddressLocation(String addressLocation){ this.addressLocation = addressLocation; }
	public String getFirNotificationKey(){ return firNotificationKey; }
	public void setFirNotificationKey(String firNotificationKey){ this.firNotificationKey = firNotificationKey; }
	public List<WorkingHours> getWorkingHours(){ return workingHours; }
	public void setWorkingHours(List<WorkingHours> workingHours){ this.workingHours = workingHours; }
	public String getBrandId(){ return brandId; }
	public void setBrandId(String brandId){ this.brandId = brandId; }
	public String getCurrentCityId(){ return currentCityId; }
	/**
	 * Changes what getCity() returns on its next call, provided settings holds a city whose spot
	 * id equals the new value.
	 */
	public void setCurrentCityId(String currentCityId){ this.currentCityId = currentCityId; }
	public boolean getCheckStreet(){ return checkStreet; }
	public void setCheckStreet(boolean checkStreet){ this.checkStreet = checkStreet; }
	public List<String> getHideCardPaymentForCategoriesId(){ return hideCardPaymentForCategoriesId; }
	public void setHideCardPaymentForCategoriesId(List<String> hideCardPaymentForCategoriesId){ this.hideCardPaymentForCategoriesId = hideCardPaymentForCategoriesId; }
	public String getMapDeliveryZone(){ return mapDeliveryZone; }
	public void setMapDeliveryZone(String mapDeliveryZone){ this.mapDeliveryZone = mapDeliveryZone; }
	public List<MenuType> getMenuTypes(){ return menuTypes; }
	public void setMenuTypes(List<MenuType> menuTypes){ this.menuTypes = menuTypes; }
	public String getDeliveryZones(){ return deliveryZones; }
	public void setDeliveryZones(String deliveryZones){ this.deliveryZones = deliveryZones; }
	public List<String> getCategoriesStock(){ return categoriesStock; }
	public void setCategoriesStock(List<String> categoriesStock){ this.categoriesStock = categoriesStock; }
	public String getAddress(){ return address; }
	public void setAddress(String address){ this.address = address; }
	public List<PostOrderToIiko.DeliveryId> getPointsStore(){ return pointsStore; }
	public void setPointsStore(List<PostOrderToIiko.DeliveryId> pointsStore){ this.pointsStore = pointsStore; }
	public List<DeliveryTerminal> getPointStoreList(){ return pointStoreList; }
	/**
	 * Replaces the initial empty list; passing null makes getPointStoreList() return null.
	 */
	public void setPointStoreList(List<DeliveryTerminal> pointStoreList){ this.pointStoreList = pointStoreList; }
	public boolean getShowPointsOnProductsScreen(){ return showPointsOnProductsScreen; }
	public void setShowPointsOnProductsScreen(boolean showPointsOnProductsScreen){ this.showPointsOnProductsScreen = showPointsOnProductsScreen; }
	public DeliveryTerminal getSelectedTerminal(){ return selectedTerminal; }
	public void setSelectedTerminal(DeliveryTerminal selectedTerminal){ this.selectedTerminal = selectedTerminal; }
	public List<String> getStoragesIds(){ return storagesIds; }
	public void setStoragesIds(List<String> storagesIds){ this.storagesIds = storagesIds; }
	public AwardsInfo getAwardsInfo(){ return awardsInfo; }
	public void setAwardsInfo(AwardsInfo awardsInfo){ this.awardsInfo = awardsInfo; }
	public UserAwardsInfo getUserAwardsInfo(){ return userAwardsInfo; }
	public void setUserAwardsInfo(UserAwardsInfo userAwardsInfo){ this.userAwardsInfo = userAwardsInfo; }
	public Map<String, String> getDescriptionProducts(){ return descriptionProducts; }
	/**
	 * Replaces the initial empty map with the caller's own map object.
	 */
	public void setDescriptionProducts(Map<String, String> descriptionProducts){ this.descriptionProducts = descriptionProducts; }
	public String getAndroidUpdateURL(){ return androidUpdateURL; }
	public void setAndroidUpdateURL(String androidUpdateURL){ this.androidUpdateURL = androidUpdateURL; }
	public Settings getSettings(){ return settings; }
	/**
	 * Takes effect in getCity() at once; setSettings(null) makes getCity() return an empty City
	 * again.
	 */
	public void setSettings(Settings settings){ this.settings = settings; }
	public Product getPromoCodeGift(){ return promoCodeGift; }
	/**
	 * promoCodeGift and firstOrderGift stay null until their setters run.
	 */
	public void setPromoCodeGift(Product promoCodeGift){ this.promoCodeGift = promoCodeGift; }
	public Product getFirstOrderGift(){ return firstOrderGift; }
	public void setFirstOrderGift(Product firstOrderGift){ this.firstOrderGift = firstOrderGift; }
}
