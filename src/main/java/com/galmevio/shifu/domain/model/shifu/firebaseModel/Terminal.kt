/*
 * Mutable id and name pair; both stay null until assigned.
 */
package com.galmevio.shifu.domain.model.shifu.firebaseModel

class Terminal {
    var id: String? = null
    var name: String? = null
}
