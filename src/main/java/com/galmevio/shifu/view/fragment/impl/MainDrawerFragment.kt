/*
 * Builds the catalogue as a scrollable column of text rows, reading categories and products from
 * ProductListSingleton and sending product taps through EventManager. The pickup-point menu item
 * goes through the presenter, which is created in onViewCreated and unbound in onDestroyView.
 * Because of that, onToolbarItemClick fails on the uninitialized lateinit presenter if it runs
 * before onViewCreated.
 */
package com.galmevio.shifu.view.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.SelectedCategories
import com.galmevio.shifu.presenter.impl.FlavorProductListPresenter
import com.galmevio.shifu.view.event_manager.EventManager
import com.github.salomonbrys.kodein.instance

/**
 * The catalogue: the categories, then the products of the selected one.
 */
class MainDrawerFragment : Fragment() {
    private val kodein = KodeinX.kodein
    private lateinit var presenter: FlavorProductListPresenter
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Drawing does not use the presenter, so it can run before the presenter exists.
        showProducts()
        presenter = FlavorProductListPresenter(kodein.instance(), kodein.instance(), kodein.instance(), kodein.instance())
        presenter.setView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unbindView()
    }

    /**
     * Rebuilds all rows: categories first, with the selected one shown as "[Rolls]" instead of
     * "Rolls", then that category's products. Tapping a category stores it as the selection and
     * redraws. With no selection the product lookup uses a null key, and a missing entry gives an
     * empty list.
     */
    private fun showProducts() {
        val singleton = ProductListSingleton.getInstance()
        val selected = singleton.selectedCategories
        list.removeAllViews()
        singleton.categoriesList.forEach { category ->
            row(if (category.categoryId == selected?.categoryId) "[${category.categoryName}]" else category.categoryName) {
                singleton.selectedCategories = SelectedCategories(category.categoryId, category.categoryName, true)
                showProducts()
            }
        }
        singleton.productList[selected?.categoryId].orEmpty().forEach { product ->
            row(getString(R.string.product_row, product.name, product.productPrice)) { EventManager.getInstance().onItemClick(product) }
        }
    }

    /**
     * The padding values are raw pixels, not dp.
     */
    private fun row(text: String, onClick: () -> Unit) {
        list.addView(TextView(requireContext()).apply {
            this.text = text
            setPadding(32, 24, 32, 24)
            setOnClickListener { onClick() }
        })
    }

    fun onToolbarItemClick(itemId: Int) {
        if (itemId != ITEM_PICKUP_POINT) return
        // The same list feeds the dialog items and the click lookup, so the index which picks the
        // terminal that was shown.
        val terminals = presenter.activeTerminals()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_pickup_point)
            .setItems(terminals.map { it.address }.toTypedArray()) { _, which -> presenter.selectTerminal(terminals[which]) }
            .show()
    }

    companion object {
        const val ITEM_PICKUP_POINT = 12
    }
}
