/*
 * Presenter for the catalogue screen. It reads pickup points from the shared Constants and records
 * the one the customer picks. The view reference is held from setView until unbindView clears it.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.presenter.base.BasePresenter
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

open class ProductListPresenter(
    basketUseCase: BasketUseCase,
    iDatabaseDelivery: IDatabaseDelivery,
    private val preferencesManager: IPreferencesManager,
    wishListDataBase: WishListDataBase
) : BasePresenter<MainDrawerFragment?> {
    /**
     * Resolved from Kodein at construction; protected so subclasses can reach it.
     */
    protected val mConstants: Constants = KodeinX.kodein.instance()
    private var mView: MainDrawerFragment? = null

    override fun setView(v: MainDrawerFragment?) {
        mView = v
    }

    override fun unbindView() {
        mView = null
    }

    /**
     * Comparing with true drops terminals whose active flag is false or null.
     */
    fun activeTerminals(): List<DeliveryTerminal> = mConstants.pointStoreList.filter { it.active == true }

    /**
     * The chosen pickup point is saved and its storages apply from now on.
     */
    fun selectTerminal(terminal: DeliveryTerminal) {
        // The in-memory selection and its storage ids change first, then the terminal id is
        // written to preferences, so the stored id matches the current choice.
        mConstants.selectedTerminal = terminal
        mConstants.storagesIds = terminal.storagesIds
        preferencesManager.pointStoreId = terminal.id
    }
}
