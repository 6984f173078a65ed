/*
 * Reads product descriptions once from the descriptions child of a Realtime Database reference and
 * emits them one by one, as IDatabaseDelivery requires.
 */
package com.galmevio.shifu.data.net.api.posterAPI.deliveryDB

import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.DataSnapshotMapper
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Observable

/**
 * Product descriptions kept in the Realtime Database.
 */
class DatabaseDelivery(private val reference: DatabaseReference) : IDatabaseDelivery {
    /**
     * Each access builds a new chain that observes a single value event, so the list is fetched on
     * subscription rather than followed; the list is then flattened into single items.
     */
    override val descriptionForProducts: Observable<ProductDescription>
        get() = RxFirebaseDatabase.observeSingleValueEvent(reference.child("descriptions"), DataSnapshotMapper.listOf(ProductDescription::class.java))
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
}

/**
 * The Firebase mapper needs the no-argument constructor and mutable properties; both fields start
 * empty.
 */
class ProductDescription {
    var id: String = ""
    var description: String = ""
}
