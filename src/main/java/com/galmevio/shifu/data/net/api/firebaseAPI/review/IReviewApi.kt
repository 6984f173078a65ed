/*
 * Contract for per-product average ratings keyed by product id, which ReviewApi implements.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.review

import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import io.reactivex.Single

interface IReviewApi {
    val averageReviews: Single<Map<String, AverageReviews>>
}
