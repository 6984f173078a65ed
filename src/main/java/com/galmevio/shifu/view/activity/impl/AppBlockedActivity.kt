/*
 * Shows a blocking screen whose close button only finishes the activity.
 */
package com.galmevio.shifu.view.activity.impl

import android.os.Bundle

import butterknife.ButterKnife
import butterknife.OnClick

import com.galmevio.shifu.R
import com.galmevio.shifu.view.activity.base.LocaleActivity

class AppBlockedActivity : LocaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_blocked)
        // The bind must follow setContentView so that btnClose exists for the click binding.
        ButterKnife.bind(this)
    }

    @OnClick(R.id.btnClose)
    fun onBtnCloseClick() {
        finish()
    }
}
