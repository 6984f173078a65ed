/*
 * Mutable model of a menu product, used by the basket, the menu stream and order data, with a copy
 * constructor and stock checks. The copy constructor gives each copy its own modifier lists but
 * shares variants, description and labels with the source. hasStorageLeftovers compares
 * storageLeftovers against the NO_LEFTOVERS value.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import com.galmevio.shifu.view.utils.constants.Labels

/**
 * A menu product. storageLeftovers stays at NO_LEFTOVERS until a stop list sets it, so an
 * untracked product is never limited by stock.
 */
open class Product() {
    var id: String = ""
    var name: String? = null
    var description: ArrayList<String>? = null
    /**
     * Nested products of the same type; the copy constructor shares this list rather than copying
     * it.
     */
    var productVariants: MutableList<Product> = arrayListOf()
    var categoryId: String? = null
    var categoryName: String? = null
    var photo: String? = null
    var productPrice: Double = 0.0
    var storageLeftovers: Double = NO_LEFTOVERS
    var measureUnit: MeasureUnit = MeasureUnit.PIECE
    var modifiers: MutableList<ProductModifier> = arrayListOf()
    var groupModifiers: MutableList<ProductGroupModifier> = arrayListOf()
    var article: String? = null
    var orderSort: Int? = null
    var order: Int? = null
    var weight: Double = 0.0
    /**
     * quantityStep, minQuantity and quantityForPrice all default to 1.
     */
    var quantityStep: Int = 1
    var minQuantity: Int = 1
    var quantityForPrice: Int = 1
    var modifiersQuantityAsQuantity: Boolean = true
    var spots: Int = 0
    var discountValue: Double = 0.0
    var discount: Boolean = false
    var useDiscountOnlyForProduct: Boolean = false
    var visible: Boolean = true
    var labels: List<Labels>? = null
    /**
     * Starts at 0; BasketUseCase.addProduct adds one before putting the product in the basket.
     */
    var amount: Int = 0
    var check: Boolean = false
    var wishCheck: Boolean = false
    var needAwardsCount: Int? = null
    var averageReviews: AverageReviews? = null
    var programId: String = ""

    /**
     * A copy whose modifiers can be changed without touching the original's.
     */
    constructor(other: Product) : this() {
        // Field-by-field copy: a property added to the class must be added here too, or copies
        // keep its default.
        id = other.id; name = other.name; description = other.description
        // productVariants, description and labels are assigned by reference, so changes to those
        // lists show in both objects.
        productVariants = other.productVariants; categoryId = other.categoryId; categoryName = other.categoryName
        photo = other.photo; productPrice = other.productPrice; storageLeftovers = other.storageLeftovers
        measureUnit = other.measureUnit; article = other.article; orderSort = other.orderSort; order = other.order
        weight = other.weight; quantityStep = other.quantityStep; minQuantity = other.minQuantity
        quantityForPrice = other.quantityForPrice; modifiersQuantityAsQuantity = other.modifiersQuantityAsQuantity
        spots = other.spots; discountValue = other.discountValue; discount = other.discount
        useDiscountOnlyForProduct = other.useDiscountOnlyForProduct; visible = other.visible; labels = other.labels
        amount = other.amount; check = other.check; wishCheck = other.wishCheck
        needAwardsCount = other.needAwardsCount; averageReviews = other.averageReviews; programId = other.programId
        // Each modifier is replaced by its copy() result in a new list, so modifier objects are
        // not shared with the source.
        modifiers = other.modifiers.map { it.copy() }.toMutableList()
        groupModifiers = other.groupModifiers.map { it.copy() }.toMutableList()
    }

    /**
     * True when either modifier list has an entry; variants are not counted.
     */
    fun hasModifications(): Boolean = modifiers.isNotEmpty() || groupModifiers.isNotEmpty()

    /**
     * False only for the exact NO_LEFTOVERS value: any smaller value, zero included, counts as
     * tracked stock.
     */
    fun hasStorageLeftovers(): Boolean = storageLeftovers != NO_LEFTOVERS

    companion object {
        /**
         * The largest Double marks missing stock data, so a stock value set to exactly
         * Double.MAX_VALUE would read as untracked.
         */
        const val NO_LEFTOVERS = Double.MAX_VALUE
    }
}
