/*
 * Drives start-up through SplashLoadingPresenter: onViewCreated builds it, binds this fragment to
 * it and starts checkCurrentVersion. Through that binding the presenter can reach this fragment's
 * public methods, which are the possible outcomes: move to the blocked screen, show an error text
 * or a retry dialog, offer an update, start the settings and description loads, or swap in
 * MainDrawerFragment.
 */
package com.galmevio.shifu.view.fragment.impl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl.APIIikoObservers
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.presenter.impl.SplashLoadingPresenter
import com.galmevio.shifu.view.activity.impl.AppBlockedActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/**
 * The start screen: checks the app version, loads settings and products, then shows the list.
 */
class SplashLoading : Fragment() {
    private val kodein = KodeinX.kodein
    private val constants: Constants = kodein.instance()
    private lateinit var presenter: SplashLoadingPresenter
    private lateinit var status: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        status = TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.loadings)
        }
        return status
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = SplashLoadingPresenter(kodein.instance(), kodein.instance(), APIIikoObservers(), kodein.instance(),
                kodein.instance(), kodein.instance(), kodein.instance(), kodein.instance(), kodein.instance())
        presenter.setView(this)
        // The version check comes first; the retry button in showErrorAlert restarts from this
        // same call.
        presenter.checkCurrentVersion()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unbindView()
    }

    fun showAppBlockedView() {
        startActivity(Intent(context, AppBlockedActivity::class.java))
        // Finishing the activity keeps this screen from being returned to with Back.
        activity?.finish()
    }

    fun showErrorMsg(message: String) {
        // Replaces the loading text in place rather than opening a dialog.
        status.text = message
    }

    /**
     * Back and outside taps do not close this dialog. The update button opens
     * constants.androidUpdateURL with ACTION_VIEW.
     */
    fun showAlertUpdateControl(description: String?) {
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.update_available)
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton(R.string.update) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(constants.androidUpdateURL)))
                }
                .show()
    }

    fun loadData() {
        // Calls the two presenter loads in sequence, settings first.
        presenter.getSettingsToProject()
        presenter.getDescriptionsForProducts()
    }

    fun showErrorAlert() {
        AlertDialog.Builder(requireContext())
                .setMessage(constants.errorAlertDescription ?: getString(R.string.error_loading))
                .setCancelable(false)
                .setPositiveButton(R.string.retry) { _, _ -> presenter.checkCurrentVersion() }
                .show()
    }

    fun showOrderNotAvailableMsg() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.order_not_available)
                .setPositiveButton(R.string.close, null)
                .show()
    }

    fun showProductList() {
        // Replaces this fragment in the same android.R.id.content container that MainActivity
        // used, so the splash screen is removed.
        requireActivity().supportFragmentManager.beginTransaction().replace(android.R.id.content, MainDrawerFragment()).commit()
    }
}
