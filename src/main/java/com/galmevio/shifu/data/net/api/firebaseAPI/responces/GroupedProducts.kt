package com.galmevio.shifu.data.net.api.firebaseAPI.responces

/**
 * Menu products shown as variants of one parent product.
 */
class GroupedProducts {
    var name: String? = null
    var products: List<String> = listOf()
}
