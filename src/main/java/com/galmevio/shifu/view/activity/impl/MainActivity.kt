/*
 * Hosts the app's first screen and answers product events. On a fresh start it puts the splash
 * fragment into the content area, records push targets in PushNotificationUtil, and registers
 * itself with the EventManager singleton. Product-added events set the action bar subtitle to the
 * basket size, and item clicks open a dialog with the product's price and description.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.view.activity.base.LocaleActivity
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.fragment.impl.SplashLoading
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/**
 * Starts with the loading screen, which then shows the product list. A push's extras choose the
 * product, or the push list, that opens once loading is done.
 */
class MainActivity : LocaleActivity(), EventManager.Listener {
    private val basketUseCase: BasketUseCase = KodeinX.kodein.instance()
    private val constants: Constants = KodeinX.kodein.instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            // The two push checks are independent, so one push can set a product id and also ask
            // for the push list.
            if (PushNotificationUtil.checkIsProductNotification(it)) PushNotificationUtil.productId = PushNotificationUtil.getProductId(it)
            if (PushNotificationUtil.checkIsPushWithAnalytics(it)) PushNotificationUtil.openPushNotificationList = true
        }
        EventManager.getInstance().listener = this
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SplashLoading()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared only when it is still this activity, so a newer activity's
        // registration survives.
        if (EventManager.getInstance().listener === this) EventManager.getInstance().listener = null
    }

    override fun onProductAdded() {
        supportActionBar?.subtitle = getString(R.string.basket_count, basketUseCase.purchases.size)
    }

    override fun onItemClick(product: Product) {
        // A text in constants.descriptionProducts wins. Otherwise the product's description lines
        // are joined with newlines, and a null description gives "".
        val description = constants.descriptionProducts[product.id] ?: product.description?.joinToString("\n").orEmpty()
        AlertDialog.Builder(this)
            .setTitle(product.name)
            .setMessage(getString(R.string.product_price, product.productPrice) + "\n\n" + description)
            .setPositiveButton(R.string.close, null)
            .show()
    }

    companion object {
        /**
         * Tells the user, inside the app, that food is waiting in the basket.
         */
        @JvmStatic
        fun generateBasketPush(context: Context) {
            Toast.makeText(context, R.string.food_is_in_the_basket, Toast.LENGTH_LONG).show()
        }
    }
}
