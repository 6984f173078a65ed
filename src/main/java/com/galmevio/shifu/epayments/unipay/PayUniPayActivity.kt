package com.galmevio.shifu.epayments.unipay

import android.os.Bundle
import butterknife.ButterKnife
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.LocaleActivity

/**
 * UniPay payment screen; its cancel button closes it as canceled.
 */
class PayUniPayActivity : LocaleActivity() {
    /**
     * Screen that shows the shared payment layout and closes itself as canceled when its cancel
     * handler runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epayment)
        // Binding must follow setContentView, otherwise the views it looks up are not yet
        // inflated.
        ButterKnife.bind(this)
    }

    fun onBtnCancelClick() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
