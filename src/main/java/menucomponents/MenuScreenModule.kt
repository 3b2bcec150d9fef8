package menucomponents

import android.net.Uri
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.passport.api.BankPassportEnvironment
import com.yandex.bank.feature.passport.impl.SdkPassportManagerImpl
import com.yandex.bank.sdk.di.SdkComponent
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.menu.presentation.MenuViewModel
import images.ImageModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import menusections.MenuSection
import navigation.Router
import navigation.Screen
import ru.yandex.mobile.gasstations.R
import sdkenvironment.SdkEnvironment

/**
 * The menu's graph: the account from the sign-in SDK for the host's current uid, the sections of
 * the remote config whose links have a screen ([screenOf]), screens opened with [router].
 */
internal class MenuScreenModule(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val screenOf: (Deeplink) -> Screen?,
    private val initialScreen: () -> Screen
) {

    private val environment = when (sdkComponent.dependencies.environment) {
        SdkEnvironment.BlackBox -> BankPassportEnvironment.TESTING
        SdkEnvironment.Production -> BankPassportEnvironment.PRODUCTION
    }

    private val uidProvider = { sdkComponent.dependencies.tokenLoader.getTokenFlow().value }

    private val passportManager = SdkPassportManagerImpl(sdkComponent.context, sdkComponent.analyticsReporter, environment)

    /**
     * Logs the current account out of the host (its token loader, so the app signs out with the SDK) and out of the
     * sign-in SDK, off the main thread: the logout outlives the menu.
     */
    val authManager = MenuViewModel.AuthManager {
        val uid = uidProvider() ?: return@AuthManager
        sdkComponent.dependencies.tokenLoader.logout()
        logoutScope.launch { passportManager.logout(uid) }
    }

    /** The SDK's start screen, where a logout (here or on the code screen) leads. */
    val screens = MenuViewModel.Screens(initialScreen)

    private fun sections(): List<MenuSection> = sdkComponent.remoteConfig.menuSettingsConfig.items.mapNotNull { item ->
        val uri = Uri.parse(item.action)
        val name = uri.lastPathSegment ?: return@mapNotNull null
        val action = when {
            uri.host != SETTINGS_ACTION -> null
            name == "show_account_status" -> DeeplinkAction.AccountStatus.instance
            name == "show_account_tariff" -> DeeplinkAction.AccountTariff
            name == "faq" -> DeeplinkAction.Faq
            name == "show_settings" -> DeeplinkAction.Settings
            name == "show_about" -> DeeplinkAction.About
            else -> null
        } ?: return@mapNotNull null
        screenOf(Deeplink(action))?.let { MenuSection(name, item.title, ImageModel.Url(item.image), R.drawable.bank_sdk_ic_forward, it) }
    }

    fun menuViewModel() = MenuViewModel(
        analyticsReporter = sdkComponent.analyticsReporter,
        router = router,
        rootRouter = router,
        authManager = authManager,
        screens = screens,
        passportManager = passportManager,
        uidProvider = uidProvider,
        sectionsProvider = ::sections,
        urlScreen = { url -> screenOf(Deeplink(DeeplinkAction.OpenUrlFullscreen(url))) }
    )

    private companion object {
        const val SETTINGS_ACTION = "settings.action"

        val logoutScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
