/*
 * A delivery terminal with its id, address, active flag and storage ids.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class DeliveryTerminal(
    val id: String? = null,
    val address: String? = null,
    val active: Boolean? = null,
    val storagesIds: List<String>? = null
)
