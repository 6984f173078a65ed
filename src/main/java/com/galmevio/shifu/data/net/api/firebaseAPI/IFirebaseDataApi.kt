/*
 * Contract for the app's Firebase data calls. App binds it to the shared FirebaseDataApi
 * singleton.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.GroupedProducts
import io.reactivex.Completable
import io.reactivex.Single

interface IFirebaseDataApi {
    fun disablePromoCodeForUser(phone: String, promoId: String, city: String): Completable

    fun getGroupedProducts(): Single<List<GroupedProducts>>

    fun isFirstOrderCreated(phone: String): Single<Boolean>

    /**
     * Returns the flag that was written.
     */
    fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean>
}
