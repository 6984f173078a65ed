/*
 * Screen that shows the shared payment layout and closes itself as canceled when its cancel
 * handler runs.
 */
package com.galmevio.shifu.epayments.monobank

import android.os.Bundle
import butterknife.ButterKnife
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.LocaleActivity

/**
 * Monobank payment screen; its cancel button closes it as canceled.
 */
class MonobankActivity : LocaleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_epayment)
        // Binding runs after setContentView so the layout's views exist to bind.
        ButterKnife.bind(this)
    }

    fun onBtnCancelClick() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
