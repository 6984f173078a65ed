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

/**
 * Lets the main looper run until the condition holds, for work that other threads hand back to it.
 */
fun waitUntil(seconds: Int = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // the clock moves too, so delayed work (e.g. Picasso's batched replies) comes due
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
