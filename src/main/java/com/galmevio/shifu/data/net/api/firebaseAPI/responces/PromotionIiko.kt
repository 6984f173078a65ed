/*
 * A promotion with a nullable id, name and description, all mutable.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class PromotionIiko {
    var id: String? = null
    var name: String? = null
    var description: String? = null
}
