/*
 * Presenter contract: attach a view with setView, detach it with unbindView.
 */
package com.galmevio.shifu.presenter.base

interface BasePresenter<T> {
    fun setView(t: T)

    fun unbindView()
}
