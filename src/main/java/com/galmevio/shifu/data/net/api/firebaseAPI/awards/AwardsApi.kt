/*
 * Reads the awards catalogue and a phone's userAwards record, and overwrites that record. It also
 * adds to a medal counter kept under receivedMedals for the phone saved in preferences. Missing
 * nodes read as defaults: a new AwardsInfo, a new UserAwardsInfo or a count of 0.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.awards

import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Awards on offer, each user's awards and the medals the saved user has received.
 */
class AwardsApi(private val reference: DatabaseReference, private val preferencesManager: IPreferencesManager) : IAwardsApi {

    override val info: Single<AwardsInfo>
        get() = RxFirebaseDatabase.observeSingleValueEvent(reference.child("awards"), AwardsInfo::class.java).toSingle(AwardsInfo())

    override fun getUserAwardsInfo(phone: String): Single<UserAwardsInfo> = RxFirebaseDatabase
        .observeSingleValueEvent(reference.child("userAwards").child(phone), UserAwardsInfo::class.java)
        .toSingle(UserAwardsInfo())

    /**
     * setValue replaces the whole userAwards entry for the phone.
     */
    override fun setUserAwardsInfo(phone: String, info: UserAwardsInfo): Completable =
        RxFirebaseDatabase.setValue(reference.child("userAwards").child(phone), info)

    /**
     * Reads the current total, then writes old plus count in a second step. For example, a stored
     * 3 and a count of 2 give 5, and with nothing stored the result is count.
     */
    override fun addReceivedMedals(count: Int): Completable {
        val medals = reference.child("receivedMedals").child(preferencesManager.userNumber)
        return RxFirebaseDatabase.observeSingleValueEvent(medals, Long::class.javaObjectType)
            .toSingle(0L)
            .flatMapCompletable { RxFirebaseDatabase.setValue(medals, it + count) }
    }
}
