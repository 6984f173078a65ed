/*
 * Opens the online chat screen, set up with the current city's chat id and domain and the stored
 * user's id. The user's name, email and phone are then passed to the chat page. Closing marks the
 * chat finished before the activity ends.
 */
package com.galmevio.shifu.view.activity.impl

import android.os.Bundle

import butterknife.ButterKnife
import butterknife.OnClick

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.sofit.onlinechatsdk.ChatActivity

import org.json.JSONObject

class VerboxChatActivity : ChatActivity() {
	private val preferencesManager: IPreferencesManager = KodeinX.kodein.instance()
	private val mConstants:Constants = KodeinX.kodein.instance()
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_verbox_chat)
		ButterKnife.bind(this)
		
		setupInfo()
	}
	
	@OnClick(R.id.btnClose)
	fun onBtnCloseClick() {
		chatView.setFinished(true)
		finish()
	}
	
	private fun setupInfo() {
		// If the city has no verboxChat, null id and domain are passed to the chat view.
		chatView.setId(mConstants.city.verboxChat?.id).setDomain(mConstants.city.verboxChat?.domain).setClientId(preferencesManager.user.id).load()
		// JSONObject.quote escapes each value as a string literal, so quotes in user data cannot
		// break the JavaScript object literal.
		chatView.callJsSetClientInfo("{name: " + JSONObject.quote(preferencesManager.user.firstName) + ", email: " + JSONObject.quote(preferencesManager.user.email) + ", phone: " + JSONObject.quote(preferencesManager.user.phone) + "}")
	}
}
