package com.galmevio.shifu.data.net.rxjava

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A CompositeDisposable that can also keep disposables under an id, so a caller can ask whether
 * work registered under that id is still running.
 */
class RxCompositeDisposable {

    private val disposables = CompositeDisposable()
    private val keyed = HashMap<Int, MutableList<Disposable>>()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** Registers [disposable] under [id] as well; it counts for [contains] until it is disposed. */
    fun add(disposable: Disposable, id: Int) {
        synchronized(keyed) { keyed.getOrPut(id) { ArrayList() }.add(disposable) }
        disposables.add(disposable)
    }

    /** True while a disposable registered under [id] is not disposed. */
    fun contains(id: Int): Boolean = synchronized(keyed) {
        val list = keyed[id] ?: return false
        list.removeAll { it.isDisposed }
        if (list.isEmpty()) keyed.remove(id)
        list.isNotEmpty()
    }

    /** Disposes everything, keyed disposables included; later additions are disposed at once. */
    fun dispose() {
        disposables.dispose()
        synchronized(keyed) {
            keyed.values.forEach { list -> list.forEach { it.dispose() } }
            keyed.clear()
        }
    }
}
