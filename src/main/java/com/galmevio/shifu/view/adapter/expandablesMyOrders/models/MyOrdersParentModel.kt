package com.galmevio.shifu.view.adapter.expandablesMyOrders.models

import com.galmevio.shifu.domain.model.shifu.Product

/**
 * One order of the order history.
 */
class MyOrdersParentModel {
    var date: Long? = null
    var price: Double = 0.0
    var productList: List<Product> = listOf()
    var status: String? = null
}
