/*
 * Drives the logout bottom sheet. startLogout stores the properties and, after a delay, either
 * offers phone options or emits a direct logout. handleWish then turns the user's choice into a
 * Dismiss, Logout or DeleteAccount event. All results reach the UI through eventFlow. startLogout
 * must run before any logout or delete wish, because those wishes read the properties it stores.
 */
package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.LogoutBehaviour
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import time.TimeSpan

internal class LogoutBottomsheetViewModel : ViewModel() {

    /**
     * replay = 1 keeps the latest event, so a collector that subscribes late, such as a recreated
     * view, still receives it.
     */
    val eventFlow = MutableSharedFlow<LogoutBottomsheetEvent>(replay = 1)
    private lateinit var currentProperties : LogoutProperties
    private val globalComponent: PassportProcessGlobalComponent = ComponentProvider.getPassportProcessGlobalComponent()

    fun handleWish(wish : LogoutBottomsheetWish) {
        when (wish) {
            LogoutBottomsheetWish.COLLAPSE, LogoutBottomsheetWish.CANCEL -> viewModelScope.launch {
                eventFlow.emit(LogoutBottomsheetEvent.Dismiss)
            }
            // The two logout wishes differ only in behaviour: DROP_CLIENT_TOKEN for this app,
            // DROP_X_TOKEN for all apps.
            LogoutBottomsheetWish.LOGOUT_THIS_APP -> viewModelScope.launch {
                eventFlow.emit(LogoutBottomsheetEvent.Logout(currentProperties, LogoutBehaviour.DROP_CLIENT_TOKEN))
            }
            LogoutBottomsheetWish.LOGOUT_ALL_APPS -> viewModelScope.launch {
                eventFlow.emit(LogoutBottomsheetEvent.Logout(currentProperties, LogoutBehaviour.DROP_X_TOKEN))
            }
            LogoutBottomsheetWish.DELETE_ACCOUNT -> viewModelScope.launch {
                eventFlow.emit(LogoutBottomsheetEvent.DeleteAccount(currentProperties))
            }
            else -> Unit
        }
    }

    internal fun startLogout(properties : LogoutProperties) {
        currentProperties = properties
        viewModelScope.launch {
            // The delay runs in viewModelScope, so clearing the view model before it ends cancels
            // the flow and nothing is emitted.
            delay(TimeSpan(0, 0, 0, 20).millis)
            runLogoutFlow(properties)
        }
    }

    // Offers the logout options when the features allow it, otherwise logs out of this app right away.
    private suspend fun runLogoutFlow(properties: LogoutProperties) {
        // The options are offered only when both conditions hold; otherwise the sheet is skipped.
        if (properties.canLogoutOnDevice && globalComponent.features.logoutAllV2.isEnabled()) {
            // Deletion is offered only for accounts that are neither lite nor social-only, and
            // only when the deleteAccount feature is enabled; an unknown uid throws here.
            eventFlow.emit(
                LogoutBottomsheetEvent.PhoneOption(
                    canRelink = !properties.isWhiteLabel,
                    canDeleteAccount = !(requireMasterAccount(properties.uid).isLite || requireMasterAccount(properties.uid).isSocialOnly) && globalComponent.features.deleteAccount.isEnabled()
                )
            )
        } else {
            eventFlow.emit(LogoutBottomsheetEvent.Logout(properties, LogoutBehaviour.DROP_CLIENT_TOKEN))
        }
    }

    private fun requireMasterAccount(uid: Uid): MasterAccount {
        // A missing account becomes PassportAccountNotFoundException instead of null.
        return globalComponent.accountsRetriever.retrieve().findAccount(uid) ?: throw PassportAccountNotFoundException(uid)
    }
}
