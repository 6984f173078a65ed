/*
 * Screen that shows only a fixed text label.
 */
package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import android.widget.TextView
import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.LocaleActivity

/**
 * The list of push notifications the customer received.
 */
class PushNotificationActivity : LocaleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is a lone TextView built in code, with no layout resource.
        setContentView(TextView(this).apply { setText(R.string.push_notifications) })
    }
}
