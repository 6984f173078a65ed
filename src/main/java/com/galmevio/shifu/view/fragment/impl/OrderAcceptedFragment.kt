/*
 * Thank-you screen. Its presenter gets this fragment as its view and is told to clean the basket
 * as soon as the view exists; the link is dropped when the view is destroyed.
 */
package com.galmevio.shifu.view.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.presenter.impl.OrderAcceptedPresenter
import com.github.salomonbrys.kodein.instance

/**
 * Shown once the order is placed: does the bookkeeping and empties the saved basket.
 */
class OrderAcceptedFragment : Fragment() {
    private lateinit var presenter: OrderAcceptedPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.thank_to_order) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = OrderAcceptedPresenter(KodeinX.kodein.instance(), KodeinX.kodein.instance())
        presenter.setView(this)
        // This runs on every view creation, including each time the view is rebuilt, not only the
        // first time.
        presenter.cleanBasket()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unbindView()
    }
}
