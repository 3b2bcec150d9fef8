/*
 * Hosts the SDK's screens in a child fragment container, with a router whose navigator is attached
 * only while the fragment is resumed. Every deeplink, whether it is the opening one from the
 * arguments or one a screen raises through the resolver, goes through open. open turns the link's
 * action into a screen with screenFor and applies it as an add, a replace or a new root. screenFor
 * builds each feature's component inside the screen's creator, mostly over the SDK's global dagger
 * component; the menu, registration, savings and upgrade graphs are built lazily and kept per
 * fragment. Leaving the root and finishing a scenario are reported to the host's listener.
 */
package com.yandex.bank.sdk.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsFragment
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsParams
import com.yandex.bank.feature.card.api.SuccessIssueAction
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueFragment
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueScreenArguments
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.card.internal.presentation.carddeletion.CardDeletionFragment
import com.yandex.bank.feature.card.internal.presentation.carddeletion.CardDeletionScreenParams
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationFragment
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationScreenParams
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsScreenArguments
import com.yandex.bank.feature.card.internal.presentation.cardlanding.CardLandingFragment
import com.yandex.bank.feature.card.internal.presentation.cardlimit.CardLimitFragment
import com.yandex.bank.feature.card.internal.presentation.cardlimit.CardLimitScreenParams
import com.yandex.bank.feature.card.internal.presentation.cardpin.CardPinCodeFragment
import com.yandex.bank.feature.card.internal.presentation.cardpin.CardPinScreenParams
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesFragment
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesScreenParams
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardFragment
import com.yandex.bank.feature.cashback.impl.screens.dashboard.CashbackDashboardScreenParams
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.qr.payments.api.QrPaymentsArguments
import com.yandex.bank.feature.qr.payments.internal.screens.list.presentation.QrSubscriptionsListFragment
import com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation.QrResolvingFragment
import com.yandex.bank.feature.redirect.url.api.RedirectUrlAuth
import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlFragment
import com.yandex.bank.feature.redirect.url.internal.presentation.RedirectUrlParams
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountFragment
import com.yandex.bank.feature.savings.internal.screens.account.SavingsAccountParams
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseFragment
import com.yandex.bank.feature.savings.internal.screens.close.SavingsAccountCloseParams
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsDashboardFragment
import config.SavingsRemoteConfig
import com.yandex.bank.feature.savings.internal.screens.create.SavingsAccountCreateFragment
import com.yandex.bank.feature.savings.internal.screens.create.SavingsAccountCreateParams
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalFragment
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalParams
import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockFragment
import com.yandex.bank.feature.savings.internal.screens.lock.SavingsAccountLockParams
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameFragment
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameParams
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsFragment
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsParams
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoFragment
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionScreenParams
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.databinding.NavigationFragmentBinding
import com.yandex.bank.sdk.di.AboutComponent
import com.yandex.bank.sdk.di.AccountDetailsComponent
import com.yandex.bank.sdk.di.CashbackComponent
import com.yandex.bank.sdk.di.MainComponent
import com.yandex.bank.sdk.di.OpenEsiaComponent
import com.yandex.bank.sdk.di.QrPaymentsComponent
import com.yandex.bank.sdk.di.RegistrationComponent
import com.yandex.bank.sdk.screens.initial.InitialFragmentScreenParams
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation.PhoneConfirmationParams
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusScreenParams
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.di.QrSubscriptionsComponent
import com.yandex.bank.sdk.di.RedirectUrlComponent
import com.yandex.bank.sdk.di.ReplenishComponent
import com.yandex.bank.sdk.di.SavingsComponent
import com.yandex.bank.sdk.di.AutoTopupComponent
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupParams
import com.yandex.bank.sdk.di.TopupNoticeComponent
import com.yandex.bank.sdk.di.DashboardComponent
import com.yandex.bank.sdk.di.TransactionComponent
import com.yandex.bank.sdk.di.SbpAccountComponent
import com.yandex.bank.feature.deeplink.api.actions.SbpAccountInfo
import com.yandex.bank.feature.main.api.SbpAccountInfoScreenParams
import com.yandex.bank.sdk.di.TransferComponent
import com.yandex.bank.sdk.di.Transfer2Component
import com.yandex.bank.sdk.di.FpsPayComponent
import com.yandex.bank.sdk.di.Me2MeDebitComponent
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.TransferMe2MeConfirmScreenParams
import com.yandex.bank.feature.deeplink.api.actions.OpenUrlAction
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayScreenParams
import com.yandex.bank.sdk.di.modules.showSnackbarDeeplink
import com.yandex.bank.sdk.screens.menu.presentation.MenuFragment
import com.yandex.bank.sdk.screens.notice.presentation.TopupNoticeFragment
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishScreenParams
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaFragment
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaParams
import deeplinks.DeeplinkParser
import com.yandex.bank.feature.transfer.version2.api.TransferDirection
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import deeplinks.DeeplinkResolver
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.trust.presentation.BindTrustFragment
import androidx.activity.addCallback
import com.yandex.bank.core.presentation.BackPressHandler
import com.yandex.bank.core.presentation.RouterProvider
import logging.Logger
import menucomponents.MenuScreenModule
import navigation.Router
import trustcomponent.BindTrustComponent
import com.yandex.bank.feature.stories.api.StoriesScreensParams
import com.yandex.bank.sdk.di.StoriesComponent
import com.yandex.bank.sdk.di.UpgradeComponent
import com.yandex.bank.sdk.di.UpgradeComponentFactory
import com.yandex.bank.sdk.di.graph.ComponentRegistry
import com.yandex.bank.sdk.di.graph.GraphHelper
import di.ComponentProvider
import com.yandex.bank.sdk.screens.upgrade.presentation.edit.UpgradeEditFragment
import com.yandex.bank.sdk.screens.upgrade.presentation.main.UpgradeFragment

/**
 * Holds the SDK's screens inside the host's container: opens the screen of the intent's deeplink
 * (or of its fallback) and tells the host when the last screen is closed.
 */
class NavigationFragment : Fragment(), RouterProvider {

    /**
     * Set only by newInstance and never written to the arguments bundle, so a fragment the system
     * recreates has null here and its exit callbacks do nothing.
     */
    internal var dependencies: bankscreen.Router? = null
    internal var extras: Map<String, String>? = null
    internal var screenNavigationListener: ScreenNavigationListener? = null

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException,
     * and both the navigator and the snackbar posting read it.
     */
    lateinit var binding: NavigationFragmentBinding
        private set

    /**
     * Exposed to child screens through RouterProvider; every screen of this navigation gets this
     * same instance.
     */
    override val router = Router()

    /** Opens links inside this navigation. */
    private val deeplinkResolver = DeeplinkResolver(DeeplinkParser(), ::open)

    /**
     * The receiver's callback reports exit to the host; with no listener set, it does nothing.
     */
    private val scenarioResultReceiver = ScenarioResultReceiverImpl { screenNavigationListener?.onExit() }

    /**
     * Lazy because requireActivity and binding are ready only once the view exists; it is first
     * read in onResume. NONE skips locking, since onResume runs on the main thread.
     */
    private val navigator by lazy(LazyThreadSafetyMode.NONE) {
        object : AppNavigator(requireActivity(), binding.fragmentContainer.id, childFragmentManager) {
            /**
             * Called when back is pressed on the root screen. The host is told instead of the
             * default behaviour, which would finish the host's activity.
             */
            override fun activityBack() {
                screenNavigationListener?.onExit()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NavigationFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only on a first start. After recreation the child fragment manager restores the
        // stack itself, and opening the link again would stack a second copy.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            val intent = requireArguments().getParcelable<InternalScreenIntent>(KEY_SCREEN_INTENT)
            // An argument without an intent leaves at once through the router's exit.
            intent?.let { open(it.deeplink) } ?: router.exit()
        }
        // Back goes to the screen on top first; one that does not handle it is closed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Only the last child fragment is asked. Registering with viewLifecycleOwner drops the
            // callback when the view is destroyed, so callbacks do not pile up across view
            // recreations.
            if ((childFragmentManager.fragments.lastOrNull() as? BackPressHandler)?.onBackPressed() != true) router.exit()
        }
    }

    override fun onResume() {
        super.onResume()
        // The navigator is attached between onResume and onPause only, which keeps fragment
        // transactions out of the time after the state is saved.
        router.setNavigator(navigator)
    }

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    /**
     * Opens the link's screen the way the link says; a link with no screen tries its fallback and
     * closes the SDK when none is left. A snackbar link pops its message up over the screen on top; a close_sdk link
     * closes all of this navigation's screens and the SDK.
     */
    fun open(deeplink: Deeplink) {
        // Checked first, so a close link never goes through screenFor or the fallbacks.
        if (deeplink.action is DeeplinkAction.CloseSdk) return router.finishChain()
        val snackbar = deeplink.action as? DeeplinkAction.ShowSnackbar
        if (snackbar != null) {
            // Shown once this navigation's view, which holds the message's anchor, is in the activity.
            binding.root.post { activity?.let { showSnackbarDeeplink(it, snackbar) } }
            return
        }
        // Null when no branch matches the action or a branch cannot build its screen, for example
        // a Support action without a url.
        val screen = screenFor(deeplink.action)
        if (screen == null) {
            Logger.error("No screen for deeplink action", data = deeplink.action)
            // Fallbacks chain recursively: each one goes through open with its own navigation
            // mode, and the chain closes once a link has no screen and no fallback.
            deeplink.fallback?.let { open(it) } ?: router.finishChain()
            return
        }
        when (deeplink.navigation) {
            DeeplinkNavigation.Add -> router.navigateTo(screen)
            DeeplinkNavigation.Replace -> router.replaceScreen(screen)
            DeeplinkNavigation.ReplaceRoot -> router.newRootScreen(screen)
        }
    }

    /**
     * True only for a plain transfer with no receiver and either no scenario or the phone
     * scenario. For example, direction TRANSFER with a null subject and scenario PHONE goes to the
     * phone step, while any subject, or a TOPUP direction, goes to the form.
     */
    private fun TransferMainScreenArguments.isByPhone() =
        direction == TransferDirection.TRANSFER && subject == null && (scenario == null || scenario == TransferMainScreenArguments.Scenario.PHONE)

    /**
     * A new version 2 graph each time the fragment is created, given the card component's
     * second-factor screen over this router, this resolver and the menu graph.
     */
    private fun transferFormScreen(arguments: TransferMainScreenArguments) = FragmentScreen("TransferMain") {
        Transfer2Component(
            YandexBankSdk.daggerSdkComponent, router, deeplinkResolver,
            YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
        ).formFragment(arguments)
    }

    /**
     * Maps an action to its screen, or to null when the else branch or a missing value applies.
     * Support without a url, and the documents and FAQ links whose configured url has no url query
     * parameter, give null, so open falls back. Nothing is constructed until the navigator runs a
     * FragmentScreen's creator.
     */
    private fun screenFor(action: BaseDeeplinkAction): Screen? = when (action) {
        is DeeplinkAction.OpenUrlFullscreen -> browserScreen(action.url)
        // This host has no web view screen: an open_web page and the support page open in the browser too (createWebViewScreen).
        is DeeplinkAction.WebView -> browserScreen(action.url)
        is DeeplinkAction.Support -> action.supportUrl?.let { browserScreen(it) }
        // A link of another app (the SBPay app's way back) opens in that app.
        is OpenUrlAction -> ActivityScreen("Url") { Intent(Intent.ACTION_VIEW, Uri.parse(action.url)) }
        // The SBPay app asks to enrol one of the user's accounts for its request.
        is DeeplinkAction.FpsPay -> FragmentScreen("FpsPayEnroll") {
            FpsPayComponent(
                YandexBankSdk.daggerSdkComponent, router, deeplinkResolver,
                YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
            ).fragment(FpsPayScreenParams(action.tokenIntentId))
        }
        // Another bank of the user's asks to pull money into their account: the pull is confirmed, then sent.
        is DeeplinkAction.Me2MeDebitTransfer -> FragmentScreen("Me2MeDebitConfirm") {
            Me2MeDebitComponent(
                YandexBankSdk.daggerSdkComponent, router,
                YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
            ).confirmFragment(TransferMe2MeConfirmScreenParams(action.permissionRequestId))
        }
        is DeeplinkAction.About -> FragmentScreen("About") {
            // The About screen gets this fragment's open directly rather than the resolver, so its
            // links skip the resolver's parsing.
            AboutFragment(AboutComponent(YandexBankSdk.daggerSdkComponent, ::open).viewModelProvider)
        }
        is DeeplinkAction.AboutBank -> browserScreen(YandexBankSdk.daggerSdkComponent.remoteConfig.commonUrls.bankLimitsHost)
        is DeeplinkAction.AboutDocuments -> Uri.parse(YandexBankSdk.daggerSdkComponent.remoteConfig.commonUrls.openAccountDocuments)
            .getQueryParameter("url")?.let { browserScreen(it) }
        is DeeplinkAction.Faq -> Uri.parse(YandexBankSdk.daggerSdkComponent.remoteConfig.commonUrls.serviceFAQ)
            .getQueryParameter("url")?.let { browserScreen(it) }
        is DeeplinkAction.AutoTopup -> FragmentScreen("AutoTopupSetup") {
            AutoTopupComponent(
                YandexBankSdk.daggerSdkComponent, router,
                YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
            )
                .fragment(AutoTopupSetupParams(action.agreementId, action.autoTopupId, action.autoTopupType, action.amount, action.threshold))
        }
        is DeeplinkAction.AccountDetails -> FragmentScreen("AccountDetails") {
            AccountDetailsFragment(AccountDetailsComponent(YandexBankSdk.daggerSdkComponent, deeplinkResolver).viewModelFactory).apply {
                arguments = AccountDetailsParams(action.agreementId).toBundle()
            }
        }
        is DeeplinkAction.BindTrust -> FragmentScreen("BindTrust") {
            BindTrustFragment(BindTrustComponent(YandexBankSdk.daggerSdkComponent, router)).apply {
                arguments = BindTrustFragment.BindTrustScreenParams(action.cardId).toBundle()
            }
        }
        is DeeplinkAction.CardIssue -> cardIssueScreen(null)
        is DeeplinkAction.CardActivation -> FragmentScreen("CardActivation") {
            // The activation view model gets a way to reach the PIN screen: it calls back into
            // screenFor with a CardPin action for the card id it passes.
            CardActivationFragment(
                YandexBankSdk.daggerSdkComponent.cardComponent.cardActivationViewModelFactory(router, deeplinkResolver, menuModule) {
                    screenFor(DeeplinkAction.CardPin(it))
                },
                CardSecondFactorHelperImpl
            ).apply { arguments = CardActivationScreenParams(action.agreementId, action.promoId).toBundle() }
        }
        is DeeplinkAction.CardDeletion -> FragmentScreen("CardDeletion") {
            // The deletion, limit and PIN screens follow the same pattern: a factory from the card
            // component with the menu graph, plus the helper object whose result parser
            // SecondFactorTransferScreens also uses.
            CardDeletionFragment(
                YandexBankSdk.daggerSdkComponent.cardComponent.cardDeletionViewModelFactory(router, deeplinkResolver, menuModule),
                CardSecondFactorHelperImpl
            ).apply { arguments = CardDeletionScreenParams(action.cardId, action.lastPanDigits, action.headerImageModel).toBundle() }
        }
        is DeeplinkAction.CardDetails -> FragmentScreen("CardDetails") {
            // Card details gets screenFor itself, so it can build any action's screen directly,
            // without open's snackbar, close and fallback handling.
            YandexBankSdk.daggerSdkComponent.cardComponent.cardDetailsFragment(
                router, deeplinkResolver, ::screenFor, CardDetailsScreenArguments(action.agreementId, action.scrollToCardById), menuModule
            )
        }
        is DeeplinkAction.CardLanding -> FragmentScreen("CardLanding") {
            CardLandingFragment {
                // cardIssueScreen is passed as a function, so the landing can supply an
                // application id; a CardIssue link always passes null.
                YandexBankSdk.daggerSdkComponent.cardComponent.cardLandingViewModel(router, ::cardIssueScreen, deeplinkResolver)
            }
        }
        is DeeplinkAction.CardLimit -> FragmentScreen("CardLimit") {
            CardLimitFragment(
                YandexBankSdk.daggerSdkComponent.cardComponent.cardLimitViewModelFactory(router, deeplinkResolver, menuModule),
                CardSecondFactorHelperImpl
            ).apply { arguments = CardLimitScreenParams(action.cardId).toBundle() }
        }
        is DeeplinkAction.CardPin -> FragmentScreen("CardPin") {
            CardPinCodeFragment(
                YandexBankSdk.daggerSdkComponent.cardComponent.cardPinCodeViewModelFactory(router, deeplinkResolver, menuModule),
                CardSecondFactorHelperImpl
            ).apply { arguments = CardPinScreenParams(action.cardId).toBundle() }
        }
        is DeeplinkAction.OpenSdk -> registrationComponent.initialScreen(InitialFragmentScreenParams.Empty)
        // A phone change under way: a user sent there by the start screen may also sign out to use another account.
        is DeeplinkAction.ChangeNumber -> registrationComponent.changePhoneStatusScreen(
            ChangePhoneStatusScreenParams(action.applicationId, action.forceInitialScreenOnResult, showLogoutButton = action.forceInitialScreenOnResult)
        )
        is DeeplinkAction.Registration -> registrationComponent.phoneConfirmationScreen(
            PhoneConfirmationParams(action.product, emptyMap(), RegistrationType.OngoingOperation.REGISTRATION, action.standAlone, true)
        )
        is DeeplinkAction.Profile -> menuScreen()
        is DeeplinkAction.Products -> FragmentScreen("Products") {
            // The products screen also gets screenFor, for building the screens of the actions it
            // opens.
            MainComponent(YandexBankSdk.daggerSdkComponent).fragment(router, deeplinkResolver, ::screenFor)
        }
        is DeeplinkAction.OpenCashback -> FragmentScreen("Cashback") {
            CashbackDashboardFragment(CashbackComponent(YandexBankSdk.daggerSdkComponent, router).viewModelFactory)
                .apply { arguments = CashbackDashboardScreenParams(action.agreementId).toBundle() }
        }
        is DeeplinkAction.OpenCashbackCategories -> FragmentScreen("CashbackCategories") {
            // Each cashback screen builds its own component, so the dashboard and the categories
            // screens share no graph.
            CashbackCategoriesFragment(CashbackComponent(YandexBankSdk.daggerSdkComponent, router).categoriesViewModelFactory)
                .apply { arguments = CashbackCategoriesScreenParams(action.agreementId, action.promoId).toBundle() }
        }
        is DeeplinkAction.OpenEsia -> FragmentScreen("OpenEsia") {
            // Given scenarioResultReceiver, whose callback reports exit to the host listener.
            OpenEsiaFragment(OpenEsiaComponent(YandexBankSdk.daggerSdkComponent, router, deeplinkResolver, scenarioResultReceiver).viewModelFactory).apply {
                arguments = OpenEsiaParams(action.esiaStartUri).toBundle()
            }
        }
        is DeeplinkAction.QrPayment -> FragmentScreen("QrPayment") {
            QrResolvingFragment(
                QrPaymentsComponent(
                    YandexBankSdk.daggerSdkComponent, router, deeplinkResolver,
                    YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
                ).resolvingViewModelFactory
            )
                .apply { arguments = QrPaymentsArguments(action.url).toBundle() }
        }
        is DeeplinkAction.QrSubscriptionsList -> FragmentScreen("QrSubscriptions") {
            QrSubscriptionsListFragment(QrSubscriptionsComponent(YandexBankSdk.daggerSdkComponent, router).viewModelProvider)
        }
        is DeeplinkAction.Redirect -> FragmentScreen("Redirect") {
            RedirectUrlFragment(RedirectUrlComponent(YandexBankSdk.daggerSdkComponent, router, deeplinkResolver).viewModelFactory) { url ->
                // The page opens over the SDK, and the redirect screen is left.
                router.navigateTo(browserScreen(url))
                // navigateTo starts an activity and leaves the fragment stack as it was, so this
                // exit pops the redirect screen itself.
                router.exit()
            }.apply {
                // The auth value is mapped by name, so a name that RedirectUrlAuth lacks makes
                // valueOf throw IllegalArgumentException when the fragment is created.
                arguments = RedirectUrlParams(action.uri.toString(), RedirectUrlAuth.valueOf(action.auth.name), action.fallback).toBundle()
            }
        }
        is DeeplinkAction.SavingsDashboard -> FragmentScreen("SavingsDashboard") {
            // Every savings screen here uses this fragment's one lazy savingsComponent; the
            // dashboard's remote config is fixed to true.
            SavingsDashboardFragment(savingsComponent.dashboardViewModelProvider(deeplinkResolver), SavingsRemoteConfig(true))
        }
        is DeeplinkAction.SavingsAccount -> FragmentScreen("SavingsAccount") {
            SavingsAccountFragment(savingsComponent.accountViewModelFactory(deeplinkResolver)).apply {
                arguments = SavingsAccountParams(action.agreementId).toBundle()
            }
        }
        is DeeplinkAction.SavingsAccountClose -> FragmentScreen("SavingsAccountClose") {
            SavingsAccountCloseFragment(savingsComponent.closeViewModelFactory).apply {
                arguments = SavingsAccountCloseParams(
                    action.title, action.subtitle, action.agreementId, action.imageUrl,
                    action.actionButtonTitle, action.secondaryButtonTitle, action.showSecondary
                ).toBundle()
            }
        }
        is DeeplinkAction.SavingsAccountCreate -> FragmentScreen("SavingsAccountCreate") {
            SavingsAccountCreateFragment(savingsComponent.createViewModelFactory).apply {
                arguments = SavingsAccountCreateParams(action.tariffId).toBundle()
            }
        }
        is DeeplinkAction.SavingsAccountRename -> FragmentScreen("SavingsAccountName") {
            SavingsAccountNameFragment(savingsComponent.nameViewModelFactory).apply {
                arguments = SavingsAccountNameParams(action.title, action.subtitle, action.currentName, action.agreementId).toBundle()
            }
        }
        is DeeplinkAction.SavingsAccountLock -> FragmentScreen("SavingsAccountLock") {
            SavingsAccountLockFragment(savingsComponent.lockViewModelFactory).apply {
                arguments = SavingsAccountLockParams(action.title, action.subtitle, action.agreementId).toBundle()
            }
        }
        is DeeplinkAction.SavingsAccountGoal -> FragmentScreen("SavingsAccountGoal") {
            SavingsAccountGoalFragment(savingsComponent.goalViewModelFactory).apply {
                arguments = SavingsAccountGoalParams(action.agreementId, action.title, action.subtitle, action.date, action.amount).toBundle()
            }
        }
        is DeeplinkAction.DashboardAction -> FragmentScreen("Dashboard") {
            // The dashboard gets only the resolver, so its links return through open.
            DashboardComponent(YandexBankSdk.daggerSdkComponent, deeplinkResolver).fragment
        }
        is DeeplinkAction.Transaction -> FragmentScreen("Transaction") {
            // Each transaction screen builds its own TransactionComponent, so the list and a
            // transaction's details keep separate repositories.
            DivTransactionInfoFragment(TransactionComponent(YandexBankSdk.daggerSdkComponent, deeplinkResolver).divTransactionInfoViewModelFactory)
                .apply { arguments = DivTransactionScreenParams(action.id).toBundle() }
        }
        is DeeplinkAction.Transactions -> FragmentScreen("Transactions") {
            TransactionsFragment(TransactionComponent(YandexBankSdk.daggerSdkComponent, deeplinkResolver).transactionsViewModelFactory)
                .apply { arguments = TransactionsParams(action.agreementId).toBundle() }
        }
        is SbpAccountInfo -> FragmentScreen("SbpAccountInfo") {
            // Like About, this screen gets open directly.
            SbpAccountComponent(YandexBankSdk.daggerSdkComponent, router, ::open).fragment(SbpAccountInfoScreenParams(action.sbpAccountId))
        }
        // A transfer to another's phone starts at its phone step; a top-up, a transfer between the user's own accounts or by
        // requisites, and one to a given receiver open the transfer form.
        is DeeplinkAction.Transfer -> if (action.arguments.isByPhone()) {
            // A new TransferComponent for each phone fragment, so every phone transfer starts with
            // a fresh DataManager and its own signing key.
            FragmentScreen("TransferPhone") {
                TransferComponent(
                    YandexBankSdk.daggerSdkComponent, router, action.arguments, deeplinkResolver,
                    YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)
                ).phoneFragment()
            }
        } else {
            transferFormScreen(action.arguments)
        }
        is DeeplinkAction.SavingTransfer -> transferFormScreen(action.arguments)
        // A top-up of a given amount first shows the server's notice, whose button asks again with the notice suppressed;
        // the top-up itself is the replenish screen.
        is DeeplinkAction.Topup -> action.amount?.takeUnless { action.suppressTopupNotice }?.let { amount ->
            FragmentScreen("TopupNotice") {
                // Shown only when an amount is present and the notice is not suppressed. For
                // example, an amount of 500 with suppressTopupNotice false opens the notice, while
                // the same link with true, or with no amount, falls through to Replenish.
                TopupNoticeFragment(TopupNoticeComponent(YandexBankSdk.daggerSdkComponent, router, deeplinkResolver).viewModelFactory).apply {
                    arguments = TopupNoticeFragment.Arguments(TopupValueEntity(amount.currency, amount.amount, action.depositType)).toBundle()
                }
            }
        } ?: FragmentScreen("Replenish") {
            // Replenish reuses the screens of a TransferComponent seeded with direction TOPUP and
            // the link's agreement id. checkNotNull holds because Products always maps to a
            // screen. finishNavigation is mapped by name through valueOf, which throws on a name
            // the params enum lacks.
            ReplenishComponent(YandexBankSdk.daggerSdkComponent, router, scenarioResultReceiver, ::open, { checkNotNull(screenFor(DeeplinkAction.Products)) },
                TransferComponent(YandexBankSdk.daggerSdkComponent, router, TransferMainScreenArguments(TransferDirection.TOPUP, action.agreementId, null, null),
                    deeplinkResolver, YandexBankSdk.daggerSdkComponent.cardComponent.secondFactorScreen(router, deeplinkResolver, menuModule)).screens)
                .fragment(
                    ReplenishScreenParams(
                        amount = action.amount?.let { ReplenishScreenParams.DepositAmount(it.currency, it.amount) },
                        checkStartSession = action.checkStartSession,
                        agreementId = action.agreementId,
                        depositType = action.depositType,
                        suppressTopupNotice = action.suppressTopupNotice,
                        openKycEds = action.openKycEds,
                        finishNavigation = ReplenishScreenParams.FinishReplenishNavigation.valueOf(action.finishNavigation.name),
                    )
                )
        }
        // The onboarding stories: the link names the set.
        is DeeplinkAction.Onboarding -> action.deeplink.getQueryParameter("stories_id")?.let { storiesId ->
            FragmentScreen("Stories") {
                // Reached only when stories_id is present; a link without it makes the branch
                // null, so open tries the fallback. The source parameter may be null.
                StoriesComponent(YandexBankSdk.daggerSdkComponent, router, deeplinkResolver).fragment
                    .apply { arguments = StoriesScreensParams(storiesId, action.deeplink.getQueryParameter("source")).toBundle() }
            }
        }
        // The simplified identification that the top-up asks an anonymous user for (its add-account row, its limit's
        // upgrade link) is the upgrade's form: the first commit has no other screen for it.
        is DeeplinkAction.Upgrade, is DeeplinkAction.SimplifiedIdInfo -> FragmentScreen("Upgrade") { UpgradeFragment(upgradeGraph) }
        else -> null
    }

    /**
     * The menu is also the opening screen when the intent is missing or its action has no screen.
     */
    private fun menuScreen() = FragmentScreen("Menu") {
        // The fragment gets the menu graph through a lambda, so the lazy module is built at first
        // use.
        MenuFragment { menuModule }
    }

    // One menu graph serves the menu, card and PIN screens of this navigation.
    private val menuModule by lazy { MenuScreenModule(YandexBankSdk.daggerSdkComponent, router, { screenFor(it.action) }, ::initialScreen) }

    // The start and registration screens of this navigation.
    private val registrationComponent by lazy {
        // Built on first use; it gets the menu graph lazily and open for the links it starts.
        RegistrationComponent(YandexBankSdk.daggerSdkComponent, router, deeplinkResolver, { menuModule }, ::open)
    }

    // One savings graph per navigation: its screens follow the same account changes. A closed account leaves
    // the user on the products screen, the SDK's root.
    private val savingsComponent by lazy {
        // The empty list is the component's third argument. The closing callback's checkNotNull
        // holds because Products always yields a screen.
        SavingsComponent(YandexBankSdk.daggerSdkComponent, router, { emptyList() }) { checkNotNull(screenFor(DeeplinkAction.Products)) }
    }

    // The account upgrade's form and its fields' screens share one graph while any of them is open.
    private val upgradeGraph: ComponentProvider by lazy {
        // This object, its factory and its registry are created once per fragment, so every
        // upgrade screen opened from here counts its holds in the same registry.
        object : ComponentProvider {
            private val factory = UpgradeComponentFactory(GraphHelper(ComponentRegistry()))
            override fun upgradeComponentFactory() = factory
            /**
             * Each call builds a new UpgradeComponent with a fresh FormHolder. The edit screen
             * gets this provider, so it reaches the graph through the same factory as the form.
             */
            override fun screenComponent() = UpgradeComponent(
                YandexBankSdk.daggerSdkComponent, router, { field -> FragmentScreen("UpgradeEdit") { UpgradeEditFragment(this, field) } },
                deeplinkResolver::open, scenarioResultReceiver
            )
        }
    }

    /** The screen this navigation was opened with. */
    private fun initialScreen(): Screen {
        // Recomputed from the arguments on each call rather than stored; an intent whose action
        // has no screen falls back to the menu.
        @Suppress("DEPRECATION")
        val intent = requireArguments().getParcelable<InternalScreenIntent>(KEY_SCREEN_INTENT)
        return intent?.let { screenFor(it.deeplink.action) } ?: menuScreen()
    }

    /**
     * applicationId is null for a CardIssue link and comes from the landing otherwise; the screen
     * is told to close after a successful issue.
     */
    private fun cardIssueScreen(applicationId: String?) = FragmentScreen("CardIssue") {
        CardIssueFragment(YandexBankSdk.daggerSdkComponent.cardComponent.cardIssueViewModelFactory(router)).apply {
            arguments = CardIssueScreenArguments(SuccessIssueAction.CLOSE, applicationId).toBundle()
        }
    }

    /**
     * Every url opens in the SDK's LaunchBrowserActivity as the intent's data; Uri.parse does not
     * validate, so a malformed string is passed on as it is.
     */
    private fun browserScreen(url: String) = ActivityScreen("Browser") { context ->
        Intent(context, LaunchBrowserActivity::class.java).setData(Uri.parse(url))
    }

    companion object {
        const val TAG = "BankSdkNavigationFragment"
        /**
         * Key of the parcelable intent, read both in onViewCreated and in initialScreen.
         */
        private const val KEY_SCREEN_INTENT = "screen_intent"

        /**
         * Only the screen intent goes into the arguments, so it alone survives recreation. The
         * listener, dependencies and extras live in fields set here.
         */
        internal fun newInstance(
            dependencies: bankscreen.Router,
            screenIntent: InternalScreenIntent,
            extras: Map<String, String>?,
            screenNavigationListener: ScreenNavigationListener
        ): NavigationFragment = NavigationFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_SCREEN_INTENT, screenIntent) }
            this.dependencies = dependencies
            this.extras = extras
            this.screenNavigationListener = screenNavigationListener
        }
    }
}
