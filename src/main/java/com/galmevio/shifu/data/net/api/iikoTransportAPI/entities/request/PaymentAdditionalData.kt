/*
 * Wraps the additional data string that a Payment can carry.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class PaymentAdditionalData(
    val additionalData: String
)
