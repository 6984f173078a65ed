/*
 * Source of product descriptions, emitted one item at a time.
 */
package com.galmevio.shifu.data.net.api.posterAPI.deliveryDB

import io.reactivex.Observable

interface IDatabaseDelivery {
    val descriptionForProducts: Observable<ProductDescription>
}
