/*
 * Reads app configuration from a Firebase Realtime Database reference and exposes it as RxJava
 * streams. Most nodes are read once and mapped straight to model classes. List nodes are flattened
 * into one emission per item. The "settings" node is different: one persistent listener feeds a
 * shared subject, and each snapshot is converted to Settings through Gson. The reference, the
 * snapshot source and the Gson instance are open or protected, so a subclass can replace them.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.github.salomonbrys.kodein.instance
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.PromotionIiko
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Updates
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.WorkingHours
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.firebase.pojo.Office
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Terminal
import com.galmevio.shifu.domain.model.shifu.firebaseModel.UpdateControll
import durdinapps.rxfirebase2.DataSnapshotMapper
import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Type

open class FirebaseSettings : IFirebaseSettings {
    private var settingsDisposable: Disposable? = null
    /**
     * Resolved from the Kodein container when the object is constructed, so the container must
     * already hold a DatabaseReference.
     */
    protected open val reference: DatabaseReference = KodeinX.kodein.instance()
    /**
     * Registered for the exact ArrayList<WorkingHours> type, so Settings fields of that type go
     * through WorkingHoursAdapter.
     */
    protected val gson: Gson = GsonBuilder()
            .registerTypeAdapter(WorkingHoursAdapter.WH_LIST_TYPE, WorkingHoursAdapter())
            .create()
    /**
     * A BehaviorSubject replays the latest snapshot to each new subscriber, so a late caller of
     * settings() gets the current value at once.
     */
    private val settingsSubject: Subject<DataSnapshot> = BehaviorSubject.create()

    override fun currentVersion(): Single<UpdateControll> = RxFirebaseDatabase
            .observeSingleValueEvent(reference.child("updateControl"), UpdateControll::class.java)
            .toSingle()

    /**
     * A failed read gives an empty Updates() instead of an error.
     */
    override fun updates(): Single<Updates> = RxFirebaseDatabase
            .observeSingleValueEvent(reference.child("updates"), Updates::class.java)
            .onErrorReturn { Updates() }
            .toSingle()

    protected open fun createSettingsDataSnapshotFlowable(): Flowable<DataSnapshot> {
        // The Firebase listener is attached only on the first call; later calls just return a new
        // view of the same subject.
        if (settingsDisposable == null) {
            settingsDisposable = RxFirebaseDatabase.observeValueEvent(reference.child("settings")) { it }
                    .subscribe {
                        if (it != null) {
                            settingsSubject.onNext(it)
                        }
                    }
        }
        return settingsSubject.toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * The snapshot value (maps and lists) is written to JSON and parsed back. This lets the custom
     * adapter apply: a workingHours stored as a single object becomes a one-element list.
     */
    override fun settings(): Flowable<Settings> {
        return createSettingsDataSnapshotFlowable()
                .map { gson.toJson(it.value) }
                .map { gson.fromJson<Settings>(it, Settings::class.java) }
    }

    /**
     * Reads once, emits each Office separately and then completes; the read runs on the io
     * scheduler, and results arrive on the Android main thread.
     */
    override fun offices(): Observable<Office> = RxFirebaseDatabase
            .observeSingleValueEvent(reference.child("office"), DataSnapshotMapper.listOf(Office::class.java))
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
            .map { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun promotionIiko(): Observable<PromotionIiko> = RxFirebaseDatabase
            .observeSingleValueEvent(reference.child("promotions"), DataSnapshotMapper.listOf(PromotionIiko::class.java))
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
            .map { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * A one-shot read of the settings/terminals subtree, separate from the persistent settings
     * listener.
     */
    override fun terminals(): Observable<Terminal> = RxFirebaseDatabase.observeSingleValueEvent(reference.child("settings").child("terminals"), DataSnapshotMapper.listOf(Terminal::class.java))
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
            .map { it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    // Accepts working hours stored either as an array or as a single object
    private class WorkingHoursAdapter : JsonDeserializer<ArrayList<WorkingHours>> {

        val gson = Gson()

        // An array is parsed as a list; any other element is parsed as one WorkingHours and
        // wrapped in a new list.
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ArrayList<WorkingHours> {

            return if (json != null && json.isJsonArray) {
                // Uses its own plain Gson, not the outer one, so parsing the list does not
                // re-enter this adapter.
                gson.fromJson(json, WH_LIST_TYPE)
            } else {
                ArrayList(listOf(gson.fromJson<WorkingHours>(json, WorkingHours::class.java)))
            }
        }

        companion object {
            /**
             * The TypeToken subclass keeps the generic element type, which erasure would otherwise
             * lose.
             */
            val WH_LIST_TYPE: Type = object : TypeToken<ArrayList<WorkingHours>>() {

            }.type
        }
    }
}
