/*
 * Contract for award data: the catalogue, a phone's award record and the saved user's medal
 * counter. AwardsApi implements it over Firebase.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.awards

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import io.reactivex.Completable
import io.reactivex.Single

interface IAwardsApi {
    val info: Single<AwardsInfo>

    fun getUserAwardsInfo(phone: String): Single<UserAwardsInfo>

    fun setUserAwardsInfo(phone: String, info: UserAwardsInfo): Completable

    fun addReceivedMedals(count: Int): Completable
}
