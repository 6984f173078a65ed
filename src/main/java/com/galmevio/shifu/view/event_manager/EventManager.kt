package com.galmevio.shifu.view.event_manager

import com.galmevio.shifu.domain.model.shifu.Product
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Passes product events to the screen that listens, on the main thread. One object, handed out
 * both by getInstance() and by Kodein.
 */
class EventManager private constructor() {
    var listener: Listener? = null

    fun notifyThatProductAdded() {
        AndroidSchedulers.mainThread().scheduleDirect { listener?.onProductAdded() }
    }

    fun onItemClick(product: Product) {
        AndroidSchedulers.mainThread().scheduleDirect { listener?.onItemClick(product) }
    }

    interface Listener {
        fun onProductAdded()

        fun onItemClick(product: Product)
    }

    companion object {
        private val INSTANCE = EventManager()

        @JvmStatic
        fun getInstance(): EventManager = INSTANCE
    }
}
