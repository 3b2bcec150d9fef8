/*
 * Builds the side menu as a list of item objects and publishes it through a state flow. Two
 * LiveData sources, user settings and order-restore state, feed one rebuild routine. Whenever
 * either source emits, the routine reads the other source's latest value and checks the auth
 * state. It then either publishes a fixed three-item list or assembles the full menu in a fixed
 * order. Observers are attached forever in init and must be detached in onCleared. The nested
 * factory wires the same dependencies into a new instance.
 */
package ru.yandex.mobile.gasstations.view.main.sidemenu

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import auth.AuthState

import kotlinx.coroutines.flow.MutableStateFlow

import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.session.RestoreState
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.settings.UserCredential
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider

import providers.ContextProvider

import menuitems.CardStateInteractorImpl
import menuitems.MenuDivider
import menuitems.MenuEntry
import menuitems.MenuEvacuator
import menuitems.MenuLogin
import menuitems.MenuLogout
import menuitems.MenuNightMode
import menuitems.MenuProfile

import items.HelpNearbyItem

internal class SideMenuViewModel(
    private val contextProvider: ContextProvider,
    private val userSettingsProvider: UserSettingsProvider,
    private val nightModeManagerProvider: NightModeManagerProvider,
    private val authManager: AuthManager,
    private val settingsLiveData: LiveData<UserSettings>,
    private val restoreStateLiveData: LiveData<RestoreState>,
) : BaseViewModel() {

    /**
     * Holds three CardStateInteractorImpl items until the first observer callback replaces the
     * list. The same list is also published for the Unauthorized state.
     */
    val menuItems: MutableStateFlow<List<Any>> = MutableStateFlow(
        listOf(CardStateInteractorImpl(), CardStateInteractorImpl(), CardStateInteractorImpl())
    )

    /**
     * If no restore state has been emitted yet, this treats it as NoActiveOrders, so the evacuator
     * entry shows no current tow.
     */
    private val settingsObserver = Observer<UserSettings> { settings ->
        applyState(settings, restoreStateLiveData.value ?: RestoreState.NoActiveOrders)
    }
    /**
     * Settings may still be null here, and buildMenuItems then drops every settings-driven entry.
     */
    private val restoreStateObserver = Observer<RestoreState> { restoreState ->
        applyState(settingsLiveData.value, restoreState)
    }

    init {
        // observeForever has no lifecycle owner, so each source delivers its current value right
        // away, if it has one, and keeps this view model referenced until removal.
        settingsLiveData.observeForever(settingsObserver)
        restoreStateLiveData.observeForever(restoreStateObserver)
    }

    override fun onCleared() {
        // Without these removals the LiveData sources would keep calling into a cleared view
        // model.
        settingsLiveData.removeObserver(settingsObserver)
        restoreStateLiveData.removeObserver(restoreStateObserver)
        super.onCleared()
    }

    private fun applyState(userSettings: UserSettings?, restoreState: RestoreState) {
        val accountStateData = authManager.getAccountState()

        // Only the Unauthorized state short-circuits. Any other non-success state falls through
        // with a null credential, so it gets the login entry and no account-only items.
        if (accountStateData !is AuthState.AuthSuccess) {
            val isUnauthorizedState = authManager.getAccountState() is AuthState.Unauthorized
            if (isUnauthorizedState) {
                menuItems.value = listOf(CardStateInteractorImpl(), CardStateInteractorImpl(), CardStateInteractorImpl())
                return
            }
        }

        buildMenuItems(
            userSettings = userSettings,
            userCredential = (accountStateData as? AuthState.AuthSuccess)?.credential,
            restoreState = restoreState,
        )
    }

    private fun buildMenuItems(
        userSettings: UserSettings?,
        userCredential: UserCredential?,
        restoreState: RestoreState,
    ) {
        val items: MutableList<Any> = mutableListOf<Any>().apply {
            // The first entry is always either the profile or the login item.
            if (userCredential != null) add(MenuProfile(profile = userCredential))
            else add(MenuLogin())

            userSettings?.helpNearby?.takeIf { it.isAvailable == true }?.let {
                add(HelpNearbyItem(help = it))
            }

            // Referral and toll-pass entries need both a credential and the matching flag set to
            // exactly true. A null flag counts as off.
            userCredential?.takeIf { userSettings?.menuFlags?.showReferral == true }?.apply {
                add(MenuEntry(
                    id = R.id.side_menu_referral,
                    label = contextProvider.getString(R.string.gas_invite_friend)
                ))
            }

            userCredential?.takeIf { userSettings?.menuFlags?.showTollPass == true }?.apply {
                add(MenuEntry(
                    id = R.id.side_menu_toll_pass,
                    label = contextProvider.getString(R.string.gas_toll_pass)
                ))
            }

            userSettings?.menuFlags?.takeIf { it.showEvacuators == true }?.apply {
                // True only for an ActiveOrdersList whose first Evacuator order has a non-empty
                // id. For example, orders [fuel, evacuator with id ""] give false, and an
                // evacuator with id "7" gives true.
                val hasCurrentTow = restoreState is RestoreState.ActiveOrdersList &&
                    !restoreState.orders.firstOrNull { it.orderKind == OrderKind.Evacuator }?.id.isNullOrEmpty()
                add(MenuEvacuator(hasCurrentTow))
            }

            userSettings?.refueller?.takeIf { it.enable == true }?.apply {
                add(MenuEntry(
                    id = R.id.side_menu_refueller,
                    label = contextProvider.getString(R.string.gas_refueller_title)
                ))
            }

            // Any non-null business account adds an entry labelled with its own name rather than a
            // string resource.
            userSettings?.businessAccount?.let {
                add(MenuEntry(
                    id = R.id.side_menu_business_account,
                    label = it.name
                ))
            }

            // Payment, full tank, history, info and support entries are added unconditionally. The
            // order in which entries are added here is the order shown.
            add(MenuEntry(
                id    = R.id.side_menu_payment,
                label = contextProvider.getString(R.string.gas_menu_payment)

            ))

            if (userSettings?.menuFlags?.showLoyaltyCards == true) add(MenuEntry(
                id    = R.id.side_menu_loyalty_cards,
                label = contextProvider.getString(R.string.gas_menu_loyalty_cards)
            ))

            // The one discounts flag controls two entries, discounts and promo code.
            if (userSettings?.menuFlags?.showDiscounts == true) {
                add(MenuEntry(
                    id = R.id.side_menu_discounts,
                    label = contextProvider.getString(R.string.gas_menu_promocode)
                ))
                add(MenuEntry(
                    id = R.id.side_menu_promo_code,
                    label = contextProvider.getString(R.string.tanker_promocode_input)
                ))
            }

            add(MenuEntry(
                id    = R.id.side_menu_full_tank,
                label = contextProvider.getString(R.string.tanker_full),
            ))

            add(MenuEntry(R.id.side_menu_history, contextProvider.getString(R.string.gas_menu_history)))

            add(MenuDivider())

            add(MenuEntry(R.id.side_menu_info, contextProvider.getString(R.string.gas_menu_info)))
            add(MenuEntry(R.id.side_menu_support, contextProvider.getString(R.string.gas_menu_support)))
            userSettings
                ?.takeIf {
                    // The developer entry needs either the settings developer flag or the
                    // credential's isYandexoid flag. It also needs the stored "isDisabled"
                    // preference to be unset or false, and it needs non-null settings.
                    val isAllowedDev = it.isDeveloper == true || (userCredential?.isYandexoid == true)
                    val isEnable = !userSettingsProvider.preferences.getBoolean("isDisabled", false)
                    isAllowedDev && isEnable
                }
                ?.apply {
                    add(MenuDivider())
                    add(MenuEntry(
                        id = R.id.side_menu_dev_prefs,
                        label = contextProvider.getString(R.string.gas_dev_title)
                    ))
                }

            add(MenuDivider())
            // The item receives the negation of isNightModeActive().
            add(MenuNightMode(isNightModeEnabled = !nightModeManagerProvider.isNightModeActive()))

            // Logout is last and appears only when a credential exists, mirroring the profile
            // entry at the top.
            if (userCredential != null) add(MenuLogout())
        }

        // Replaces the whole list at once, so collectors see each rebuild as a single emission.
        menuItems.value = items
    }

    class Factory(
        private val contextProvider: ContextProvider,
        private val userSettingsProvider: UserSettingsProvider,
        private val nightModeManagerProvider: NightModeManagerProvider,
        private val authManager: AuthManager,
        private val settingsLiveData: LiveData<UserSettings>,
        private val restoreStateLiveData: LiveData<RestoreState>,
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds a SideMenuViewModel, which the unchecked cast
         * passes back as T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SideMenuViewModel(
                contextProvider = contextProvider,
                userSettingsProvider = userSettingsProvider,
                nightModeManagerProvider = nightModeManagerProvider,
                authManager = authManager,
                settingsLiveData = settingsLiveData,
                restoreStateLiveData = restoreStateLiveData,
            ) as T
        }

    }

}
