/*
 * Reads the reviews node once and turns each child into an entry from its key to its
 * AverageReviews. With no reviews node, the Single gives an empty map.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.review

import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Single

/**
 * Product ratings, keyed by product id.
 */
class ReviewApi(private val reference: DatabaseReference) : IReviewApi {
    override val averageReviews: Single<Map<String, AverageReviews>>
        get() = RxFirebaseDatabase.observeSingleValueEvent(reference.child("reviews")) { snapshot ->
            snapshot.children.associate { it.key!! to it.getValue(AverageReviews::class.java)!! }
        }.toSingle(mapOf())
}
