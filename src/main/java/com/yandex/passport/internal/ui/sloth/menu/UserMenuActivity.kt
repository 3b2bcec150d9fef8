/*
 * Runs the user menu screen and turns its outcome into an activity result. It reads
 * UserMenuProperties from the intent, builds a per-activity component and shows a zero page with a
 * back button while the view model binds. Once binding returns, the slab UI replaces the zero
 * page. Three collectors on view model flows map command requests, sloth results and user menu
 * actions to a UserMenuResult and finish the activity.
 */
package com.yandex.passport.internal.ui.sloth.menu

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.UserMenuResult
import com.yandex.passport.api.exception.PassportHostProcessedException
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.sloth.FinishUrlEvent
import com.yandex.passport.sloth.SlothResultCrash
import com.yandex.passport.sloth.SlothResultFailure
import com.yandex.passport.sloth.SlothResultSuccess
import com.yandex.passport.sloth.ui.SlothUiEvent
import com.yandex.passport.sloth.ui.string.SlothString
import helpers.ContextHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Log2
import results.ResultMapper
import views.ViewClicks

internal class UserMenuActivity : AppCompatActivity() {

    private lateinit var globalComponent: PassportProcessGlobalComponent
    private lateinit var component: UserMenuActivityComponent

    private val viewModel: UserMenuViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Log2.isEnabled()) {
            Log2.log(LogLevel.DEBUG, null, "onCreate(savedInstanceState=$savedInstanceState)")
        }
        globalComponent = ComponentProvider.getPassportProcessGlobalComponent()
        super.onCreate(savedInstanceState)

        // The Parcelable is read with the properties class's own class loader. If the extras or
        // the key are missing, the activity throws instead of running without properties.
        val properties = intent.extras?.apply { classLoader = UserMenuProperties::class.java.classLoader }?.getParcelable<UserMenuProperties>(UserMenuProperties.KEY)
            ?: throw IllegalStateException("no userMenuProperties provided")

        // This must be assigned before bind is launched, because bind reads component.params and
        // component.uiController.
        component = globalComponent.createUserMenuActivityComponent(
            UserMenuComponentParams(
                activity = this,
                properties = properties
            )
        )

        setContentView(component.uiController.ui.root())

        // Zero page with a back button that cancels the user menu
        val uiController = component.uiController
        // Pressing back on the zero page finishes with Cancelled, the same result that a sloth
        // success produces.
        val onBack = {
            ContextHelper.finishWithResult(this, ResultMapper.toActivityResult(UserMenuResult.Cancelled))
        }
        with(uiController.ui.zeroPage) {
            root().isVisible = true
            backButton.isVisible = true
            backButton.text = uiController.stringRepository.getString(SlothString.BACK_BUTTON)
            ViewClicks.onClick(backButton) { onBack() }
        }

        // Because bind runs in lifecycleScope, the binding and all three collectors end when the
        // activity's lifecycle is destroyed.
        lifecycleScope.launch {
            bind()
        }
    }

    private suspend fun bind() {
        coroutineScope {
            launch {
                // This suspends until the view model returns a state, so the zero page stays
                // visible the whole time. Only after that is the state pushed into the slab and
                // the pages swapped.
                val state = viewModel.bind(component.params)
                with(component.uiController.ui) {
                    slabSlot.slab.bind(SlothUiEvent(state))
                    slabUi().root().isVisible = true
                    zeroPage.root().isVisible = false
                }
            }
            // The collectors run in scopes built from the caller's coroutine context
            val commandRequests = viewModel.commandRequests
            // This scope's context holds the enclosing coroutineScope's Job, so this collector is
            // its child. That keeps bind suspended while collection runs, and the collector is
            // cancelled along with it.
            CoroutineScope(kotlin.coroutines.coroutineContext).launch {
                // No command is handled here. Each one shows a non-connection error, and its
                // callback finishes with an Error naming the command.
                commandRequests.collect { command ->
                    component.uiController.showError(false) { finishWithError("$command is not supported at user menu sloth") }
                }
            }
            val results = viewModel.results
            CoroutineScope(kotlin.coroutines.coroutineContext).launch {
                results.collect { result ->
                    when (result) {
                        // A plain success is reported to the caller as Cancelled, not as a
                        // distinct success result.
                        SlothResultSuccess -> {
                            ContextHelper.finishWithResult(
                                this@UserMenuActivity,
                                ResultMapper.toActivityResult(UserMenuResult.Cancelled)
                            )
                        }
                        is FinishUrlEvent -> {
                            ContextHelper.finishWithResult(
                                this@UserMenuActivity,
                                ResultMapper.toActivityResult(UserMenuResult.FinishUrl(result.url, result.cookies))
                            )
                        }
                        // A crash shows the generic error, and its callback finishes with an Error
                        // carrying a fixed message.
                        SlothResultCrash -> component.uiController.showError(false) { finishWithError("Sloth returned crash") }
                        is SlothResultFailure -> {
                            // Only the first error decides which branch runs. An empty list gives
                            // null, which counts as not a lost connection.
                            val slothError = result.errors.firstOrNull()

                            // For example, errors [lost_connection, other] give true, so
                            // showError(true) is called and its callback finishes Cancelled. An
                            // empty list gives false, so the callback finishes with an Error built
                            // from the whole list.
                            val isLostConnectionError = slothError != null && slothError.code == "lost_connection"

                            component.uiController.showError(isLostConnectionError) {
                                if (isLostConnectionError) {
                                    ContextHelper.finishWithResult(
                                        this@UserMenuActivity,
                                        ResultMapper.toActivityResult(UserMenuResult.Cancelled)
                                    )
                                } else {
                                    // The exception is built from every error in result.errors,
                                    // not only the first one.
                                    ContextHelper.finishWithResult(
                                        this@UserMenuActivity,
                                        ResultMapper.toActivityResult(
                                            UserMenuResult.Error(PassportHostProcessedException.fromErrors(result.errors))
                                        )
                                    )
                                }
                            }
                        }
                        else -> component.uiController.showError(false) { finishWithError("$result is not supported at user menu sloth") }
                    }
                }
            }
            // A user menu action closes the screen, passing the action and its target back to the
            // caller unchanged.
            val userMenuEvents = viewModel.userMenuEvents
            CoroutineScope(kotlin.coroutines.coroutineContext).launch {
                userMenuEvents.collect { event ->
                    when (event) {
                        is UserMenuEvent.Action -> {
                            ContextHelper.finishWithResult(
                                this@UserMenuActivity,
                                ResultMapper.toActivityResult(UserMenuResult.UserMenu(event.action, event.target))
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The message is wrapped in a plain Throwable, so the caller receives it only as that
     * Throwable's message.
     */
    private fun finishWithError(message: String) {
        ContextHelper.finishWithResult(this, ResultMapper.toActivityResult(UserMenuResult.Error(Throwable(message))))
    }

    companion object
}
