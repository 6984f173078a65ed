/*
 * One payment in an order, with its sum, type id and external-processing flag; the kind and extra
 * data default to null.
 */
package com.galmevio.shifu.data.net.api.iikoTransportAPI.entities.request

data class Payment(
    val isProcessedExternally: Boolean,
    val sum: Double,
    val paymentTypeId: String?,
    val paymentTypeKind: String? = null,
    val paymentAdditionalData: PaymentAdditionalData? = null
)
