/*
 * A product's mean rating and number of reviews, both zero by default.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.review.entities

class AverageReviews {
    var rating: Double = 0.0
    var count: Int = 0
}
