/*
 * Extends the product list presenter so that binding a view opens the pickup-point toolbar item
 * while the shared isPointShowed flag is false. Unbinding sets the flag, so later bindings skip
 * the automatic opening.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment

class FlavorProductListPresenter(basketUseCase: BasketUseCase,
                                 iDatabaseDelivery: IDatabaseDelivery,
                                 iPreferencesManager: IPreferencesManager,
                                 wishListDataBase: WishListDataBase) : ProductListPresenter(basketUseCase, iDatabaseDelivery, iPreferencesManager, wishListDataBase) {

    override fun setView(v: MainDrawerFragment?) {
        super.setView(v)
        // Opens the pickup-point item until the point has been shown once
        if (!mConstants.isPointShowed && v != null) {
            v.onToolbarItemClick(MainDrawerFragment.ITEM_PICKUP_POINT)
        }
    }

    override fun unbindView() {
        super.unbindView()

        // The flag is set on unbind, not on bind, so the point stays pending until the first view
        // is released.
        mConstants.isPointShowed = true
    }
}
