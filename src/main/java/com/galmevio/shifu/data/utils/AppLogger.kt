package com.galmevio.shifu.data.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

object AppLogger {

    private const val TAG = "Shifu"
    private val gson = Gson()

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: throwable.toString(), throwable)
    }

    /** Reports [throwable] to Crashlytics as a non-fatal. */
    @JvmStatic
    fun toCrashlytics(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /** Reports a non-fatal that carries [message] with [throwable] as its cause. */
    @JvmStatic
    fun toCrashlytics(message: String, throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(Exception(message, throwable))
    }

    @JvmStatic
    fun asJson(tag: String, obj: Any) {
        Log.d(TAG, "$tag: ${gson.toJson(obj)}")
    }
}
