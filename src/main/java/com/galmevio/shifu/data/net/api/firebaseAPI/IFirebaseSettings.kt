/*
 * Declares the read operations for Firebase-backed app configuration. Single methods give one
 * value. Observable methods emit one item per list element, and settings is a Flowable. The
 * factory hands out the caching implementation.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.data.net.api.firebaseAPI.cache.CacheFirebaseSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.PromotionIiko
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Updates
import com.galmevio.shifu.domain.model.firebase.pojo.Office
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Terminal
import com.galmevio.shifu.domain.model.shifu.firebaseModel.UpdateControll
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

interface IFirebaseSettings {

    companion object {
        fun createApi(): IFirebaseSettings {
            // Each call builds a new CacheFirebaseSettings, so each instance attaches its own
            // settings listener.
            return CacheFirebaseSettings()
        }
    }

    fun currentVersion(): Single<UpdateControll>

    fun updates(): Single<Updates>

    fun settings(): Flowable<Settings>

    fun offices(): Observable<Office>

    fun promotionIiko(): Observable<PromotionIiko>

    fun terminals(): Observable<Terminal>
}
