/*
 * Implements both Firebase interfaces on one DatabaseReference through RxFirebase. Reads are
 * one-shot value events, and each Maybe is turned into a Single with a fallback for a missing
 * node: an empty list or false.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.GroupedProducts
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.DataSnapshotMapper
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The app's data in the Realtime Database: product groups, first-order flags and used promo codes.
 */
class FirebaseDataApi(private val reference: DatabaseReference) : IFirebaseDataApi, IFirebasePanda {

    /**
     * Marks the promo as used by writing true at usedPromoCodes/city/promoId/phone.
     */
    override fun disablePromoCodeForUser(phone: String, promoId: String, city: String): Completable =
        RxFirebaseDatabase.setValue(reference.child("usedPromoCodes").child(city).child(promoId).child(phone), true)

    override fun getGroupedProducts(): Single<List<GroupedProducts>> = RxFirebaseDatabase
        .observeSingleValueEvent(reference.child("groupedProducts"), DataSnapshotMapper.listOf(GroupedProducts::class.java))
        .toSingle(listOf())

    /**
     * Boolean::class.javaObjectType gives java.lang.Boolean rather than the primitive class. A
     * phone with no entry reads as false.
     */
    override fun isFirstOrderCreated(phone: String): Single<Boolean> = RxFirebaseDatabase
        .observeSingleValueEvent(reference.child("firstOrders").child(phone), Boolean::class.javaObjectType)
        .toSingle(false)

    /**
     * Emits the value just written once the write completes.
     */
    override fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean> = RxFirebaseDatabase
        .setValue(reference.child("firstOrders").child(phone), isOrderCreated)
        .toSingleDefault(isOrderCreated)
}
