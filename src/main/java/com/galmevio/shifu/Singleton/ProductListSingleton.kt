/*
 * Holds the loaded catalogue in memory for the whole process. There is one object, kept in the
 * companion, and other code fills and reads its lists.
 */
package com.galmevio.shifu.Singleton

import com.galmevio.shifu.domain.model.shifu.Categories
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.SelectedCategories

/**
 * The loaded catalogue, grouped for the screens. One object, handed out both by getInstance()
 * and by Kodein.
 */
class ProductListSingleton private constructor() {
    var selectedCategories: SelectedCategories? = null
    var categoriesList: List<Categories> = arrayListOf()
    var promotionsList: MutableList<Product> = arrayListOf()
    /**
     * A linked set keeps banners in insertion order and drops any product that is already present.
     */
    val banners: MutableSet<Product> = linkedSetOf()
    val defaultProducts: MutableList<Product> = arrayListOf()
    val defaultProductsZero: MutableList<Product> = arrayListOf()
    val sousProducts: MutableList<Product> = arrayListOf()
    val additionalProducts: MutableList<Product> = arrayListOf()
    val allProducts: MutableList<Product> = arrayListOf()
    /**
     * Products grouped under a string key, with each group held as a list.
     */
    var productList: MutableMap<String, ArrayList<Product>> = mutableMapOf()
    var giftProduct: Product? = null
    var modifireList: List<Product> = arrayListOf()
    var categoryList: List<Categories> = arrayListOf()

    companion object {
        // Built once, when the class is first used, normally through getInstance().
        private val INSTANCE = ProductListSingleton()

        @JvmStatic
        fun getInstance(): ProductListSingleton = INSTANCE
    }
}
