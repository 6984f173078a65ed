package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.view.utils.constants.PaymentMethods

/**
 * What the basket screen hands to the repository to place an order. date is epoch milliseconds.
 */
class PostOrderData(
    var user: User,
    var products: List<Product>,
    var money: Double,
    var payMethod: PaymentMethods,
    var payState: Boolean = false,
    var bonuses: Double = 0.0,
    var isDelivery: Boolean = true,
    var deliveryId: PostOrderToIiko.DeliveryId? = null,
    var address: PostOrderToIiko.Address? = null,
    var discountPercent: Double? = null,
    var conditionsIds: List<String>? = null,
    var comment: String? = null,
    var date: Long = System.currentTimeMillis()
)
