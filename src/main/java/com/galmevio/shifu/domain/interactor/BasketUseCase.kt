package com.galmevio.shifu.domain.interactor

import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.domain.model.shifu.Product

/**
 * The basket in memory, backed by the saved basket in [BasketDataBase].
 */
class BasketUseCase(private val basketDataBase: BasketDataBase) : IDataBaseUseCase {

    val purchases: MutableList<Product> = ArrayList()

    /**
     * Adds one of the product: its amount grows by one, then it goes into the in-memory basket;
     * with [save] it is also written to the database.
     */
    fun addProduct(product: Product, save: Boolean) {
        product.amount = product.amount + 1
        purchases.add(product)
        if (save) basketDataBase.addProduct(product)
    }

    /** Empties the in-memory basket only; the database keeps its rows. */
    fun removeAllPurchases() {
        purchases.clear()
    }

    /** Empties the database only; the in-memory basket is kept. */
    fun clearBasketDB() {
        basketDataBase.clear()
    }
}
