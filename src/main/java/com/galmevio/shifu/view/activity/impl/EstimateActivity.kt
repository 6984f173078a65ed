package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.LocaleActivity

/**
 * Asks the customer to rate the order named by the "order_id" extra.
 */
class EstimateActivity : LocaleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = getString(R.string.estimate_order, intent.getStringExtra("order_id").orEmpty()) })
    }
}
