/*
 * Builds the side menu panel: a RecyclerView whose rows come from SideMenuViewModel's menuItems
 * flow and whose clicks go to MainViewModel for navigation, event logging or opening SDK
 * activities. Construction builds the view model from MainViewModel's settings events and restore
 * states. The init block then inflates the layout and wires the adapter and a scroll tracker. Once
 * attached, the view copies each emitted item list into the adapter while its lifecycle is at
 * least started. Becoming visible or being closed asks MainViewModel to refresh the menu.
 */
package ru.yandex.mobile.gasstations.view.main.sidemenu

import recycler.AddressListAdapter
import recycler.ListItem
import analytics.TankerAnalytics
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import metrics.Dimens
import kotlinx.android.synthetic.main.view_menu_side.view.sideMenuRv
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import menuholders.SideMenuDividerViewHolder
import menuholders.SideMenuSpaceViewHolder
import menuholders.SideMenuTitleViewHolder
import destinations.BusinessAccountScreen
import destinations.DevPrefsScreen
import destinations.InfoScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.ReferralScreen
import destinations.RefuellerScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.TollPassScreen
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkCountry
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.services.session.RestoreState
import ru.elranor.android.sdk.navigator.view.activities.FullTankActivity
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.HelpNearbyViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.CharityScreen
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.charity.ui.CharityComponentView
import ru.elranor.android.sdk.navigator.view.views.masterpass.account.MasterPassAccountActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.taxi.limit.TaxiLimitActivity
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuEvacuatorViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuItemViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuLoginViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuLogoutViewHolder
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuNightModeViewHolder
import ru.yandex.mobile.gasstations.view.login.AuthAction
import ru.yandex.mobile.gasstations.view.main.MainViewModel
import destinations.AuthScreen
import destinations.DiscountsScreen
import destinations.LoyaltyCardsScreen
import destinations.PromoCodeScreen
import utils.statusBarHeight as getStatusBarHeight
import viewmodels.obtainViewModel as generateViewModel

/**
 * The constructor takes collaborators beyond a Context, so the view can only be built in code, not
 * inflated from XML; the lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class SideMenuView(
    activity: FragmentActivity,
    private val inflater: LayoutInflater,
    private val mainViewModel: MainViewModel,
    userSettingsProvider: UserSettingsProvider,
    nightModeManagerProvider: NightModeManagerProvider,
    authManager: AuthManager
) : BaseEditView(activity) {

    /**
     * Drops every Loading state from the restore flow, so the side menu view model only ever sees
     * settled restore states, delivered as LiveData.
     */
    private val restoreStateLiveData: LiveData<RestoreState> = mainViewModel.restoreState
        .filter { it !is RestoreState.Loading }
        .asLiveData()

    /**
     * The view model comes from generateViewModel, scoped to the activity; the factory supplies
     * its dependencies. It gets the application context, not the activity, plus the filtered
     * restore states.
     */
    private val viewModel: SideMenuViewModel = generateViewModel(
        activity,
        SideMenuViewModel::class.java,
        SideMenuViewModel.Factory(
            ContextProvider(context.applicationContext),
            userSettingsProvider,
            nightModeManagerProvider,
            authManager,
            mainViewModel.settingsEvents,
            restoreStateLiveData
        )
    )

    /**
     * Lazy, so the factories and their click lambdas are built on first use, which is the adapter
     * assignment in init. The map's integer keys pair each holder factory with its view type.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                1 to SideMenuItemViewHolder.Factory(inflater) { menuItem ->
                    when (menuItem.id) {
                        // Items whose id matches no branch fall through the when and do nothing.
                        R.id.side_menu_business_account -> mainViewModel.router.navigateTo(BusinessAccountScreen)
                        R.id.side_menu_dev_prefs -> mainViewModel.router.navigateTo(DevPrefsScreen())
                        R.id.side_menu_discounts -> {
                            // Result listeners are registered before the auth-gated screen is
                            // requested; the loyalty cards, promo code and history branches use
                            // the same order.
                            mainViewModel.registerResultListeners()
                            mainViewModel.requestAuthAndStartScreen(DiscountsScreen())
                        }
                        R.id.side_menu_full_tank -> {
                            // Opening the full tank activity reports the opened-feature analytics
                            // event first.
                            val tankerSdk = mainViewModel.tankerSdk
                            TankerAnalytics.reportOpenedFeature(Constants.OpenedFeaturesEvent.FullTank)
                            tankerSdk.openActivity(FullTankActivity::class.java, null)
                        }
                        R.id.side_menu_history -> {
                            mainViewModel.registerResultListeners()
                            val tankerSdk = mainViewModel.tankerSdk
                            TankerAnalytics.reportOpenedFeature(Constants.OpenedFeaturesEvent.History)
                            tankerSdk.openActivity(OrderHistoryActivity::class.java, null)
                        }
                        R.id.side_menu_info -> mainViewModel.router.navigateTo(InfoScreen())
                        R.id.side_menu_loyalty_cards -> {
                            mainViewModel.registerResultListeners()
                            mainViewModel.requestAuthAndStartScreen(LoyaltyCardsScreen())
                        }
                        R.id.side_menu_payment -> {
                            val tankerSdk = mainViewModel.tankerSdk
                            TankerAnalytics.reportOpenedFeature(Constants.OpenedFeaturesEvent.Payments)
                            // The static payment listener is cleared before any payment-related
                            // activity is opened.
                            TankerSdk.paymentListener = null
                            // Turkey uses MasterPass; taximeter accounts get their taxi limit, others the wallet
                            when (TankerSdk.country) {
                                TankerSdkCountry.Turkey -> tankerSdk.openActivity(MasterPassAccountActivity::class.java, null)
                                else -> {
                                    val taximeterAccount = AuthProviderImpl.account
                                        ?.takeIf { it.tokenType == TankerSdkAuthType.Taximeter }
                                    if (taximeterAccount != null) {
                                        TankerSdk.openActivity(TaxiLimitActivity::class.java, null)
                                    } else {
                                        tankerSdk.openActivity(WalletActivity::class.java, null)
                                    }
                                }
                            }
                        }
                        R.id.side_menu_promo_code -> {
                            mainViewModel.registerResultListeners()
                            mainViewModel.requestAuthAndStartScreen(PromoCodeScreen())
                        }
                        R.id.side_menu_referral -> {
                            // The invite event is logged with an empty value; the same pattern is
                            // used for the toll pass and charity taps.
                            mainViewModel.logger.logEvent(
                                Constants.Event.SideMenu.rawValue,
                                mapOf(Constants.SideMenuEvent.InviteFriendClick.name to "")
                            )
                            mainViewModel.requestAuthAndStartScreen(ReferralScreen)
                        }
                        R.id.side_menu_refueller -> mainViewModel.router.navigateTo(RefuellerScreen())
                        R.id.side_menu_support -> mainViewModel.tankerSdk.openSupport(null)
                        R.id.side_menu_toll_pass -> {
                            mainViewModel.logger.logEvent(
                                Constants.Event.SideMenu.rawValue,
                                mapOf(Constants.SideMenuEvent.TollPassClick.name to "")
                            )
                            mainViewModel.requestAuthAndStartScreen(TollPassScreen)
                        }
                    }
                },
                2 to SideMenuTitleViewHolder.Factory(inflater),
                4 to SideMenuLogoutViewHolder.Factory(inflater) {
                    // Posting Unit to closeSideMenuEvent closes the menu before the logout auth
                    // flow is pushed; the login row below navigates without closing it.
                    mainViewModel.closeSideMenuEvent.value = Unit
                    mainViewModel.router.navigateTo(AuthScreen(AuthAction.Logout))
                },
                5 to SideMenuNightModeViewHolder.Factory(inflater) { isDayMode ->
                    onDayModeClick(isDayMode)
                },
                6 to SideMenuLoginViewHolder.Factory(inflater) {
                    mainViewModel.logger.reportEvent(Constants.Event.AuthRequestManually.rawValue)
                    mainViewModel.router.navigateTo(AuthScreen(AuthAction.Login))
                },
                7 to SideMenuDividerViewHolder.Factory(inflater),
                8 to SideMenuSpaceViewHolder.Factory(inflater),
                58 to HelpNearbyViewHolder.HelpNearbyFactory(
                    inflater,
                    {
                        // Builds the charity component row in code. The horizontal padding and
                        // height are scaled by screen density; at density 2.0 that is 40 px on
                        // each side and a fixed 110 px height, with full parent width.
                        CharityComponentView(context, null).apply {
                            val horizontalPadding = (20 * Dimens.density).toInt()
                            setPadding(horizontalPadding, 0, horizontalPadding, 0)
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (55 * Dimens.density).toInt()
                            )
                        }
                    },
                    null,
                    { helpNearby: HelpNearby ->
                        helpNearby.landingUrl?.takeIf { it.isNotBlank() }?.let { landingUrl ->
                            mainViewModel.logger.logEvent(
                                Constants.Event.SideMenu.rawValue,
                                mapOf(Constants.CharityEvents.CharityTapped.name to "")
                            )
                            // The menu is closed before the charity screen is opened with the
                            // landing URL.
                            mainViewModel.closeSideMenuEvent.value = Unit
                            mainViewModel.router.navigateTo(CharityScreen(landingUrl))
                        }
                    }
                ),
                10 to SideMenuEvacuatorViewHolder.Factory(inflater) {
                    mainViewModel.onEvacuatorClick()
                }
            )
        )
    }

    /**
     * Called with the night mode row's boolean when that row is clicked; by default it does
     * nothing.
     */
    var onDayModeClick: (Boolean) -> Unit = {}

    /**
     * Running sum of vertical scroll deltas since construction, positive when scrolling down. For
     * example, 120 px down then 40 px up gives 80. Only the scroll listener in init changes it.
     */
    var lastScroll: Int = 0
        private set

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // launchWhenStarted suspends collection while the lifecycle is below started.
        // collectLatest drops an unfinished update when a newer list arrives.
        lifecycle.coroutineScope.launchWhenStarted {
            // Only the ListItem elements of each emitted list reach the adapter; any other
            // elements are filtered out.
            viewModel.menuItems.collectLatest { items ->
                recyclerAdapter.setItems(items.filterIsInstance<ListItem>())
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Only a change to VISIBLE triggers a refresh; hiding the view or its ancestors does
        // nothing here.
        if (visibility == View.VISIBLE) {
            mainViewModel.refreshSideMenu()
        }
    }

    /**
     * Refreshes on close as well, so the menu content is rebuilt before the next opening.
     */
    fun onSideMenuClosed() {
        mainViewModel.refreshSideMenu()
    }

    /**
     * This block runs after the property initializers above, so lastScroll and onDayModeClick
     * already hold their defaults when the listener and adapter are wired.
     */
    init {
        // The layout must be inflated into this view first; sideMenuRv resolves from the inflated
        // children and is used on the next lines.
        View.inflate(context, R.layout.view_menu_side, this)

        // This is the first access to recyclerAdapter, so it creates the adapter.
        sideMenuRv.adapter = recyclerAdapter
        sideMenuRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                lastScroll += dy
            }
        })
        // The top padding equals the status bar height, so the first row starts below the status
        // bar; the other sides are set to zero.
        sideMenuRv.setPadding(0, getStatusBarHeight(context.resources), 0, 0)
    }
}
