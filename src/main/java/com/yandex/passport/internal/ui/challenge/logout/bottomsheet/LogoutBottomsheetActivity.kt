/*
 * Shows the logout options as a sheet pinned to the bottom of a full-screen frame and turns every
 * tap into a wish for LogoutBottomsheetViewModel. The model answers through its event flow, which
 * is collected for the activity's lifecycle. Each event either reveals the allowed options,
 * dismisses the screen, or starts the screen that does the logout or deletion. The sheet stays
 * invisible until the options are known.
 */
package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.LogoutActivity
import kotlinx.coroutines.launch

/**
 * The logout sheet: offers logging out of this app, of every app on the device or deleting the
 * account, as far as the features and properties allow; without those options it logs out of this
 * app at once. The logout itself runs in [LogoutActivity], whose result becomes this screen's.
 */
internal class LogoutBottomsheetActivity : AppCompatActivity() {

    private val viewModel: LogoutBottomsheetViewModel by viewModels()
    private lateinit var ui: LogoutBottomsheetUi

    /**
     * The launched logout or deletion screen's result code and data pass straight through as this
     * screen's result, and the sheet closes with it, so the caller gets a single result.
     */
    private val challengeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        setResult(it.resultCode, it.data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = LogoutBottomsheetUi(this)
        setContentView(FrameLayout(this).apply {
            // The sheet keeps its own height at the bottom, and the rest of the frame acts as a
            // backdrop whose taps ask the model to collapse.
            addView(ui.root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            setOnClickListener { viewModel.handleWish(LogoutBottomsheetWish.COLLAPSE) }
        })
        // This stays hidden until a PhoneOption event says which options apply, so no option shows
        // before the model has chosen.
        ui.root.visibility = View.INVISIBLE
        val callbacks = Callbacks(
            { viewModel.handleWish(LogoutBottomsheetWish.LOGOUT_THIS_APP) },
            { viewModel.handleWish(LogoutBottomsheetWish.LOGOUT_ALL_APPS) },
            { viewModel.handleWish(LogoutBottomsheetWish.DELETE_ACCOUNT) },
            { viewModel.handleWish(LogoutBottomsheetWish.CANCEL) },
        )
        bind(ui.thisAppOption, LogoutBottomsheetSlabPerformBind2Action1(callbacks))
        bind(ui.deviceOption, LogoutBottomsheetSlabPerformBind2Action2(callbacks))
        bind(ui.deleteOption, LogoutBottomsheetSlabPerformBind2Action3(callbacks))
        bind(ui.cancelButton, LogoutBottomsheetSlabPerformBind2Action4(callbacks))
        lifecycleScope.launch { viewModel.eventFlow.collect(::onEvent) }
        // The logout starts only on a first start: after recreation, the view model outlives the
        // activity and keeps what was already started.
        if (savedInstanceState == null) viewModel.startLogout(LogoutProperties.fromBundle(intent.extras ?: Bundle()))
    }

    /**
     * Each tap runs its action in a coroutine tied to the activity's lifecycle, so the action may
     * suspend and is cancelled if the activity is destroyed.
     */
    private fun bind(view: View, action: suspend () -> Unit) =
        view.setOnClickListener { lifecycleScope.launch { action() } }

    private fun onEvent(event: LogoutBottomsheetEvent) {
        when (event) {
            LogoutBottomsheetEvent.Dismiss -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            is LogoutBottomsheetEvent.PhoneOption -> {
                ui.deviceOption.visibility = if (event.canRelink) View.VISIBLE else View.GONE
                // The separator follows the delete option, so both show or both are gone.
                val delete = if (event.canDeleteAccount) View.VISIBLE else View.GONE
                ui.separator.visibility = delete
                ui.deleteOption.visibility = delete
                ui.root.visibility = View.VISIBLE
            }
            is LogoutBottomsheetEvent.Logout -> challengeLauncher.launch(
                Intent(this, LogoutActivity::class.java)
                    .putExtra("passport-logout-properties", event.properties)
                    .putExtra("passport-logout-behaviour", event.behaviour)
            )
            is LogoutBottomsheetEvent.DeleteAccount -> challengeLauncher.launch(
                IntentFactory(this).createScreenIntent(this, "DELETE_FOREVER", PassportUiContracts.uidBundle(event.properties.uid))
            )
        }
    }
}
