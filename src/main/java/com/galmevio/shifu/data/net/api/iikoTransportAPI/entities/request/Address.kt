package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko

/**
 * Delivery address in the iiko shape: street object, house, flat.
 */
data class Address(
    val street: AddressStreet? = null,
    val house: String? = null,
    val flat: String? = null
) {
    companion object {
        /** A null address gives an empty Address. */
        fun from(address: PostOrderToIiko.Address?): Address = if (address == null) Address() else Address(
            street = AddressStreet(
                id = address.streetId,
                name = address.street,
                city = address.city
            ),
            house = address.home,
            flat = address.flat
        )
    }
}

data class AddressStreet(
    val id: String? = null,
    val name: String? = null,
    val city: String? = null
)
