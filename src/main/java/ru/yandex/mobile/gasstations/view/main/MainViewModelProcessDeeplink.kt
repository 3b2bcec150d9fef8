/*
 * Turns a deeplink string into a Screen and dispatches it. processDeeplink logs the start, then
 * takes one of two branches: links the tanker SDK does not support must use the yandexgasstations
 * scheme and are mapped by host through screenForUri, while SDK-supported links yield a screen
 * only for host index. A null screen is logged as failed. A found screen is logged as handled and
 * opened only if the user is signed in or its class is in SUPPORTED_SCREEN_TYPES; otherwise it
 * goes to requestAuthAndStartScreen.
 */
package ru.yandex.mobile.gasstations.view.main

import android.net.Uri
import androidx.lifecycle.viewModelScope
import screens.CharityScreen
import screens.IndexScreen
import destinations.OrderHistoryScreen
import destinations.ReferralDiscountScreen
import screens.SupportScreen
import screens.WalletScreen
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.coroutines.launch
import destinations.BusinessAccountScreen as B2bGoCabinetScreen
import destinations.DiscountsScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.EvacuatorScreen
import destinations.EditFilter as FiltersScreen
import screens.PlusBadgeScreen as OtherScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.ReferralScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.ReferralStoryScreen
import destinations.RefuellerScreen
import destinations.StationScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.Story as StoryScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.TollPassScreen
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.domain.deeplink.TankerDeeplinkHandler
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.api.YandexBankInternalScreen
import android.webkit.URLUtil.isValidUrl
import bankscreens.YandexBankScreen as BankScreen
import navigation.Screen
import auth.AuthState
import ru.yandex.mobile.gasstations.view.main.MainViewModel.Companion.SUPPORTED_SCREEN_TYPES

private const val KEY_DEEPLINK_INTENT = "KEY_DEEPLINK_INTENT"

/**
 * Any exception from Uri.parse becomes null, so a bad string ends as a failed deeplink instead of
 * throwing.
 */
private fun parseUri(uriString: String): Uri? = runCatching { Uri.parse(uriString) }.getOrNull()

// Maps an app deeplink host and its query parameters to the screen to open
private fun screenForUri(uri: Uri): Screen? =
    when (uri.host) {
        "station" -> uri.getQueryParameter("id")?.takeIf { it.isNotBlank() }?.let(::StationScreen)
        "support" -> SupportScreen()
        "filters" -> FiltersScreen()
        "wallet" -> uri.getQueryParameter("id")?.takeIf { it.isNotBlank() }?.let(::WalletScreen)
            ?: if (uri.pathSegments?.contains("charity") == true) CharityScreen() else WalletScreen()
        "referral" -> ReferralScreen
        "refuller" -> RefuellerScreen()
        "discounts" -> {
            val promocode = uri.getQueryParameter("promocode")
            val promocodeType = uri.getQueryParameter("promocode_type")
            // DiscountsScreen is chosen only for a non-empty promocode with
            // promocode_type=referral. For example, ?promocode=ABC&promocode_type=referral gives
            // DiscountsScreen("ABC"). Every other combination, including a missing promocode,
            // gives ReferralDiscountScreen with the raw, possibly null, parameters.
            if (!promocode.isNullOrEmpty() && promocodeType == "referral") DiscountsScreen(promocode)
            else ReferralDiscountScreen(
                id = uri.getQueryParameter("id"),
                promocode = promocode,
                type = uri.getQueryParameter("type"),
            )
        }
        "landing" -> {
            // The url must be non-blank and pass URLUtil.isValidUrl; otherwise there is no screen
            // and the deeplink is logged as failed.
            uri.getQueryParameter("url")?.takeIf { it.isNotBlank() && isValidUrl(it) }
                ?.let { WebBottomScreen(it) }
        }
        "bank" -> {
            // The nested url is parsed and accepted only when YandexBankSdk.resolveUri returns
            // non-null for it. The re-stringified Uri then becomes the bank SDK's internal
            // deeplink.
            uri.getQueryParameter("url")
                ?.takeIf(String::isNotBlank)
                ?.let(::parseUri)
                ?.takeIf { YandexBankSdk.resolveUri(it) != null }
                ?.let {
                    BankScreen(
                        YandexBankArguments(YandexBankInternalScreen.Deeplink(it.toString()))
                    )
                }
        }
        "plus", "plus-home-sdk" -> OtherScreen(uri.toString())
        "order" -> uri.getQueryParameter("id")?.takeIf { it.isNotBlank() }?.let {
            // Order details need a non-blank id and always have the source Push.
            OrderHistoryScreen(
                OrderHistoryArguments.Details(
                    orderId = it,
                    source = OrderHistorySource.Push,
                )
            )
        }
        "story" -> uri.getQueryParameter("id")?.takeIf { it.isNotBlank() }?.let(::StoryScreen)
        "evacuator" -> EvacuatorScreen(
            orderId = uri.getQueryParameter("id"),
            needRestore = uri.getQueryParameter("need_restore")?.toBoolean() ?: true,
        )
        "history" -> OrderHistoryScreen()
        "b2bGoCabinet" -> B2bGoCabinetScreen
        "toll-pass" -> TollPassScreen
        "referral-story" -> uri.getQueryParameter("promocode")?.takeIf { it.isNotBlank() }?.let(
            ::ReferralStoryScreen)
        else -> null
    }

internal suspend fun MainViewModel.processDeeplink(uri: String) = run {
        logger.reportEvent(Constants.Event.DeeplinkProcess.rawValue,
            mapOf(Constants.DeeplinkProcess.DeeplinkHandleStart.name to uri))

        val screen = run {
            if (!TankerDeeplinkHandler.isSupportedDeeplink(uri)) {
                parseUri(uri)
                    ?.takeIf { it.scheme == "yandexgasstations" }
                    ?.let(::screenForUri)
            } else {
                // On the SDK branch every host except index gives null, so such links are logged
                // as failed.
                parseUri(uri)
                    ?.takeIf { TankerDeeplinkHandler.isSupportedDeeplink(uri) }
                    ?.takeIf { it.host == "index" }
                    ?.let {
                        // Only host "index" yields a screen on this branch. It is passed with
                        // KEY_DEEPLINK_INTENT to the SDK's result listeners before returning.
                        IndexScreen.also { index ->
                            TankerSdk.paymentSessionFactory.sendResult(KEY_DEEPLINK_INTENT, index)
                        }
                    }
            }
        }

        // The elvis is used only for its side effect: the failure event is reported when no screen
        // was found.
        screen ?: logger.reportEvent(Constants.Event.DeeplinkProcess.rawValue,
            mapOf(Constants.DeeplinkProcess.DeeplinkHandleFailed.name to uri))

        screen?.let {
            logger.reportEvent(Constants.Event.DeeplinkProcess.rawValue,
                mapOf(Constants.DeeplinkProcess.DeeplinkHandled.name to uri))

            // The type check compares the exact runtime class, so a subclass of a listed screen
            // type still needs authentication.
            if ((authManager.getAccountState() is AuthState.AuthSuccess) ||
                screen::class in SUPPORTED_SCREEN_TYPES
            ) {
                // IndexScreen runs handleDeeplink in its own viewModelScope coroutine, so this
                // function does not wait for it. StationScreen is not routed; its id is published
                // through stringEvents.
                when (screen) {
                    is IndexScreen -> viewModelScope.launch {
                        handleDeeplink()
                    }
                    is StationScreen -> stringEvents.setValue(screen.id)
                    else -> router.navigateTo(screen)
                }
            } else requestAuthAndStartScreen(screen)
        }
    }
