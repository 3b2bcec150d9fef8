/*
 * Loads the menu's data when the view model is built and again on each loadMenuScreenData call,
 * keeping it in a State that the companion's toViewState turns into rows for the view. A load
 * resets the state, reads the uid, asks the passport manager for the account's info only when a
 * uid exists, then adds the sections and reports the outcome to analytics. A click on the login
 * row asks for the account's management URI, turns it into a screen through urlScreen and
 * navigates there, while isPassportProgressVisible turns away a second click until the request
 * ends.
 */
package com.yandex.bank.sdk.screens.menu.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import items.EmptyUserInfoViewItem
import items.LoadingViewItem
import items.LogoutButtonViewItem
import kotlinx.coroutines.launch
import menuinfo.MenuUserInfoViewItem
import menusections.MenuSection
import menustate.MenuViewState
import navigation.Router
import navigation.Screen
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.feature.passport.api.PassportUserInfo
import com.yandex.bank.feature.passport.api.SdkPassportManager

/**
 * The SDK's menu: the signed-in account's name and e-mail (its e-mail opens the account's profile),
 * the sections of the remote config, and the logout.
 */
internal class MenuViewModel(
    val analyticsReporter: AppAnalyticsReporter,
    val router: Router,
    val rootRouter: Router,
    val authManager: AuthManager,
    val screens: Screens,
    private val passportManager: SdkPassportManager,
    private val uidProvider: () -> Long?,
    private val sectionsProvider: () -> List<MenuSection>,
    private val urlScreen: (String) -> Screen?
) : BaseViewModel<MenuViewState, MenuViewModel.State>({ State() }, StateMapper { it.toViewState() }) {

    /** [userInfo] is null while no account is signed in. */
    data class State(
        val isLoading: Boolean = true,
        val error: Throwable? = null,
        val userInfo: PassportUserInfo? = null,
        val sections: List<MenuSection> = emptyList(),
        val isPassportProgressVisible: Boolean = false
    )

    // A one-off message for the view, not kept in State; onLoginClicked emits it when the profile
    // page can't be opened.
    class ShowToast(val text: Text) : SideEffect

    /** Signs the account out of the SDK and its host. */
    fun interface AuthManager {
        fun logout()
    }

    fun interface Screens {
        /** The screen the SDK starts from, shown after a logout. */
        fun initialScreen(): Screen
    }

    init {
        loadMenuScreenData()
    }

    fun loadMenuScreenData() {
        // Resetting to State() brings back the loading rows on a retry and drops an earlier error,
        // account info and sections.
        setState(State())
        viewModelScope.launch {
            val uid = uidProvider()
            // With no uid the load succeeds with null info, so the menu shows the empty-user row
            // and no logout button rather than an error.
            val userInfo = if (uid == null) Result.success(null) else passportManager.getUserInfo(uid)
            userInfo.onSuccess { info ->
                setState(State(isLoading = false, userInfo = info, sections = sectionsProvider()))
                // Both outcomes report the same event name and differ only in the result value.
                analyticsReporter.eventReporter.reportEvent("menu_screen.loaded", mapOf("result" to AppAnalyticsReporter.MenuScreenLoadedResult.OK.originalValue))
            }.onFailure { error ->
                setState(State(isLoading = false, error = error))
                analyticsReporter.eventReporter.reportEvent("menu_screen.loaded", mapOf("result" to AppAnalyticsReporter.MenuScreenLoadedResult.ERROR.originalValue))
            }
        }
    }

    /** Opens the signed-in account's profile page; a failure is told in a toast. */
    fun onLoginClicked() {
        // Without a signed-in account the click does nothing.
        val uid = uidProvider() ?: return
        // While a request is already running, a repeated click is ignored.
        if (getState().isPassportProgressVisible) return
        updateState { copy(isPassportProgressVisible = true) }
        viewModelScope.launch {
            // A null screen from urlScreen fails checkNotNull inside mapCatching, so it reaches
            // onFailure and shows the same toast as a failed request.
            passportManager.getAccountManagementUri(uid)
                .mapCatching { uri -> checkNotNull(urlScreen(uri.toString())) }
                .onSuccess { router.navigateTo(it) }
                .onFailure { emitSideEffect(ShowToast(Text.Resource(R.string.bank_sdk_menu_profile_error))) }
            // The progress is cleared after either outcome, so the next click is accepted again.
            updateState { copy(isPassportProgressVisible = false) }
        }
    }

    private companion object {
        const val LOADING_ROWS = 4

        fun State.toViewState(): MenuViewState = when {
            // While loading, four placeholder rows are shown and the passport progress flag is
            // passed through.
            isLoading -> MenuViewState(null, false, List(LOADING_ROWS) { LoadingViewItem }, isPassportProgressVisible)
            // An error shows only the error view, with no rows and no progress.
            error != null -> MenuViewState(ErrorView.State(error), false, emptyList(), false)
            else -> MenuViewState(
                errorState = null,
                showItemDecoration = true,
                items = listOf(userInfo?.let { info ->
                    MenuUserInfoViewItem(
                        fullName = info.fullName,
                        email = info.email,
                        avatar = info.avatarUrl?.let { ImageModel.Url(it) } ?: ImageModel.Resource(R.drawable.bank_sdk_avatar_placeholder),
                        hasPlus = false,
                        isAvatarClickEnabled = true
                    )
                } ?: EmptyUserInfoViewItem) + sections + listOfNotNull(userInfo?.let { LogoutButtonViewItem }),
                isPassportProgressVisible = isPassportProgressVisible
            )
        }
    }
}
