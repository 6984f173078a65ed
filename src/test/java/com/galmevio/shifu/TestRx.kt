package com.galmevio.shifu

import com.google.firebase.database.FirebaseDatabase
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * Runs every Rx step on the calling thread and starts from the stand-in database's file.
 */
fun synchronousRxAndFreshData() {
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    FirebaseDatabase.reset()
}
