package com.galmevio.shifu.data.net.api.firebaseAPI.cache

import android.content.Context
import com.galmevio.shifu.data.net.api.firebaseAPI.FirebaseSettings
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.github.salomonbrys.kodein.instance
import io.reactivex.Flowable

/**
 * Serves the saved settings first, then the live ones. The saved copy is kept current by its own
 * subscription to the live settings, whatever the callers of settings() take.
 */
class CacheFirebaseSettings : FirebaseSettings() {
    private val preferences = KodeinX.kodein.instance<Context>().getSharedPreferences("firebase_settings_cache", Context.MODE_PRIVATE)

    init {
        super.settings().subscribe { preferences.edit().putString(KEY_SETTINGS, gson.toJson(it)).apply() }
    }

    override fun settings(): Flowable<Settings> {
        val live = super.settings()
        val saved = preferences.getString(KEY_SETTINGS, null) ?: return live
        return live.startWith(gson.fromJson(saved, Settings::class.java))
    }

    private companion object {
        const val KEY_SETTINGS = "settings"
    }
}
