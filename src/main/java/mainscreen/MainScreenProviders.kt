package mainscreen

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** The products screen's switches, from the SDK's remote config. */
interface MainScreenRemoteConfig {
    fun isSupportEnabled(): Boolean
    fun isDivPrizesEnabled(): Boolean
    fun prizesWidgetsColor(): String?
    fun startupDeeplink(): String

    /** Whether the user's cards entry point is shown. */
    fun isEnabled(): Boolean
}

/** Opens the SDK's links from the products screen; false when the link opens nothing. */
fun interface MainScreenDeeplinkResolver {
    fun resolve(deeplink: String?): Boolean
}

fun interface MainScreenScenarioInfoProvider {
    fun isDebugMode(): Boolean
}

/** The server's full-screen banner over the products screen, shown once. */
interface MainScreenFullScreenProvider {
    fun isEnabled(): Boolean
    fun markShown()
}

/** Whether the user is registered in the bank. */
fun interface UserRegistrationProvider {
    suspend fun isUserRegistered(): Result<Boolean>
}

/** The support chat: whether it has unread messages, with its description and icon. */
fun interface SupportChatProvider {
    suspend fun provideSupportStatus(): SupportStatus

    data class SupportStatus(val isUnreadMessagesExists: Boolean, val textDescription: Text?, val icon: ImageModel?)
}

fun interface UidProvider {
    fun getUid(): Long?
}

/** The id of the user's main account. */
fun interface DefaultAgreementIdProvider {
    suspend fun getDefaultAgreementId(): String?
}

/** The card screen of an account. */
fun interface MainCardsScreenProvider {
    fun createCardScreen(agreementId: String, featured: Boolean): Screen
}

interface DashboardScreenProvider
/** The user's profile screen. */
fun interface ProfileScreenProvider {
    fun getScreen(): Screen
}
interface MainQrScreenProvider
interface MainScreenPushInitializer
interface MainScreenPrizeTooltipProvider
interface MainScreens
