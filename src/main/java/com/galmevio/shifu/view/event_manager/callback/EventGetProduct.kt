package com.galmevio.shifu.view.event_manager.callback

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.domain.model.shifu.Product

object EventGetProduct {
    /**
     * Finds a loaded product, or one of its variants, by id.
     */
    fun getProduct(id: String): Product? = ProductListSingleton.getInstance().allProducts
        .flatMap { listOf(it) + it.productVariants }
        .find { it.id == id }
}
