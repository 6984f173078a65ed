/*
 * Reads the blacklist node, where text gives the message, or an empty string if it is unset.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.blacklist

import com.galmevio.shifu.view.utils.TextHelper
import com.google.firebase.database.DatabaseReference
import durdinapps.rxfirebase2.DataSnapshotMapper
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.Single

/**
 * Blocked phone numbers and the text shown to a blocked user.
 */
class BlackListApi(private val reference: DatabaseReference) : IBlackListApi {
    override val text: Single<String>
        get() = RxFirebaseDatabase.observeSingleValueEvent(reference.child("blacklist").child("text"), String::class.java).toSingle("")

    /**
     * The phone goes through TextHelper.formatPhoneNumber before the lookup, so only stored
     * numbers in that same form match. A missing list means the user is not blocked.
     */
    override fun isUserInBlackList(phone: String): Single<Boolean> = RxFirebaseDatabase
        .observeSingleValueEvent(reference.child("blacklist").child("phones"), DataSnapshotMapper.listOf(String::class.java))
        .toSingle(listOf())
        .map { it.contains(TextHelper.formatPhoneNumber(phone)) }
}
