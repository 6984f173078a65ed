/*
 * Office details: name, address and phone, each nullable and mutable.
 */
package com.galmevio.shifu.domain.model.firebase.pojo

class Office {
    var name: String? = null
    var address: String? = null
    var phone: String? = null
}
