/*
 * Groups two order types: a delivery id with terminal, address and active flag, and a street
 * address whose parts all default to null.
 */
package com.galmevio.shifu.domain.model.iiko.pojo

class PostOrderToIiko {
    class DeliveryId(val terminalID: String?, val address: String?, val active: Boolean?)

    class Address(
        val city: String? = null,
        val street: String? = null,
        val streetId: String? = null,
        val home: String? = null,
        val flat: String? = null
    )
}
