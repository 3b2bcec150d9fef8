/*
 * Turns a URI string or a Uri into a Deeplink. The host must be screen.open, the first path
 * segment picks the action, and query parameters fill it in. Parsing recurses, because a fallback
 * parameter is parsed as a link of its own. An unknown screen, or a screen that lacks a parameter
 * it requires, gives null rather than a partial link.
 */
package deeplinks

import android.net.Uri
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.deeplink.api.DeeplinkSource
import com.yandex.bank.feature.deeplink.api.actions.SbpAccountInfo
import com.yandex.bank.feature.deeplink.api.actions.SbpAccountUnbind
import com.yandex.bank.feature.transfer.version2.api.TransferDirection
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.webview.api.WebViewAppearanceOption
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.sdk.common.entities.ProductId
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import java.math.BigDecimal

/**
 * Reads the SDK's links, `<scheme>://screen.open/<screen>?<params>`, into a [Deeplink]. The scheme
 * is not checked: the host and the server use their own. `fallback` is itself a link; `navigation`
 * is add (default), replace or replace_root.
 */
class DeeplinkParser {

    /**
     * A string that Uri.parse throws on gives null. The Uri overload is then called with its
     * defaults, so a banksdk link given as a string is refused and its source is UNSPECIFIED.
     */
    fun parse(url: String): Deeplink? = runCatching { Uri.parse(url) }.getOrNull()?.let { parse(it) }

    /**
     * [withBuiltin] also accepts the SDK's own `banksdk://` links; a null [source] is UNSPECIFIED.
     */
    fun parse(url: Uri, withBuiltin: Boolean = false, source: DeeplinkSource? = null): Deeplink? {
        // banksdk links are refused unless the caller opts in; any other scheme passes without a
        // check.
        if (url.scheme == BUILTIN_SCHEME && !withBuiltin) return null
        if (url.host != SCREEN_OPEN) return null
        // Only the first path segment names the screen; any later segments are ignored.
        val screen = url.pathSegments.firstOrNull() ?: return null
        val action = parseAction(screen, url) ?: return null
        // The fallback goes through the string overload, so a banksdk fallback is refused even
        // when withBuiltin is true. A fallback that does not parse just becomes null, and the main
        // link is still returned. Any navigation value other than replace or replace_root,
        // including a missing one, means Add.
        return Deeplink(
            action = action,
            fallback = url.getQueryParameter("fallback")?.let { parse(it) },
            navigation = when (url.getQueryParameter("navigation")) {
                "replace" -> DeeplinkNavigation.Replace
                "replace_root" -> DeeplinkNavigation.ReplaceRoot
                else -> DeeplinkNavigation.Add
            },
            parsedUri = url,
            source = source ?: DeeplinkSource.UNSPECIFIED
        )
    }

    /**
     * Any screen name not listed in the when below gives null.
     */
    private fun parseAction(screen: String, url: Uri): BaseDeeplinkAction? {
        // A blank parameter counts as absent, so ?agreement_id= behaves as if agreement_id were
        // not given.
        fun param(name: String) = url.getQueryParameter(name)?.takeIf { it.isNotBlank() }
        // Screens whose action needs an id give null when that id is missing; for example,
        // transaction needs id and cashback_categories needs both agreement_id and promo_id.
        // Product and scenario names match enum names ignoring case. An unknown product falls back
        // to WALLET, while an unknown scenario becomes null. For open_web, auth defaults to NONE
        // and the control to Arrow, and the page fits system windows unless show_navbar is exactly
        // "false". A snackbar duration that is not a whole number becomes null.
        return when (screen) {
            "products" -> DeeplinkAction.Products
            "open_sdk" -> DeeplinkAction.OpenSdk
            "registration" -> DeeplinkAction.Registration(Product.WALLET)
            "dashboard" -> DeeplinkAction.DashboardAction.Dashboard(
                productId = param("product")?.let { name -> ProductId.values().firstOrNull { it.name.equals(name, true) } }
                    ?: ProductId.WALLET,
                agreementId = param("agreement_id")
            )
            "auth_landing" -> DeeplinkAction.AuthLanding
            "topup" -> DeeplinkAction.Topup(
                amount = param("amount")?.toBigDecimalOrNull()?.let {
                    // amount=150.5 with no currency gives 150.5 RUB. amount=abc gives a null
                    // deposit amount, but the Topup action is still made.
                    DeeplinkAction.Topup.DepositAmount(currency = param("currency") ?: "RUB", amount = it)
                },
                agreementId = param("agreement_id")
            )
            "open_web" -> param("url")?.let { pageUrl ->
                DeeplinkAction.WebView(
                    url = pageUrl,
                    openKeyboardOnLoad = false,
                    auth = when (param("auth")) {
                        "bank" -> WebViewScreenParams.Auth.BANK
                        "yandex" -> WebViewScreenParams.Auth.YANDEX
                        else -> WebViewScreenParams.Auth.NONE
                    },
                    appearance = when (param("control")) {
                        "cross" -> WebViewAppearanceOption.Cross
                        "none" -> WebViewAppearanceOption.None
                        else -> WebViewAppearanceOption.Arrow
                    },
                    statusBar = null,
                    fitsSystemWindow = param("show_navbar") != "false"
                )
            }
            "redirect" -> param("url")?.let { page ->
                DeeplinkAction.Redirect(
                    uri = Uri.parse(page),
                    fallback = param("fallback")?.let { parse(it) },
                    auth = if (param("auth") == "yandex") DeeplinkAction.Redirect.Auth.YANDEX else DeeplinkAction.Redirect.Auth.NONE,
                    landingFirstRunQueryParam = param("landing_first_run")
                )
            }
            "open_url_fullscreen" -> param("url")?.let { DeeplinkAction.OpenUrlFullscreen(it) }
            "open_esia_identification" -> DeeplinkAction.OpenEsia(param("application_id"), param("esia_start_uri"), false)
            "upgrade" -> DeeplinkAction.Upgrade
            "account_status" -> DeeplinkAction.AccountStatus.instance
            "account_tariff" -> DeeplinkAction.AccountTariff
            "transaction" -> param("id")?.let { DeeplinkAction.Transaction(it) }
            "transactions" -> param("agreement_id")?.let { DeeplinkAction.Transactions(it) }
            "sbp_account" -> param("id")?.let { SbpAccountInfo(it) }
            "sbp_account_unbind" -> SbpAccountUnbind
            "transfer" -> DeeplinkAction.Transfer(
                TransferMainScreenArguments(
                    TransferDirection.TRANSFER, param("agreement_id"), null,
                    param("scenario")?.let { scenario -> TransferMainScreenArguments.Scenario.entries.firstOrNull { it.name.equals(scenario, true) } }
                )
            )
            "card_issue" -> DeeplinkAction.CardIssue
            "card_landing" -> DeeplinkAction.CardLanding
            "card_activation" -> DeeplinkAction.CardActivation(param("agreement_id"), param("promo_id"))
            "card_details" -> DeeplinkAction.CardDetails(param("agreement_id"), param("card_id"), null, false, null)
            "card_pin" -> param("card_id")?.let { DeeplinkAction.CardPin(it) }
            "card_limit" -> param("card_id")?.let { DeeplinkAction.CardLimit(it) }
            "card_deletion" -> param("card_id")?.let { DeeplinkAction.CardDeletion(it, param("last_pan_digits").orEmpty(), null) }
            "bind_trust" -> param("card_id")?.let { DeeplinkAction.BindTrust(it) }
            "savings" -> DeeplinkAction.SavingsDashboard
            "savings_account" -> param("agreement_id")?.let { DeeplinkAction.SavingsAccount(it, null) }
            "savings_create" -> DeeplinkAction.SavingsAccountCreate(param("tariff_id"))
            "savings_rename" -> param("agreement_id")?.let {
                // Only agreement_id is required; the title, subtitle and current name may each be
                // null.
                DeeplinkAction.SavingsAccountRename(param("title"), param("subtitle"), param("current_name"), it)
            }
            "savings_lock" -> param("agreement_id")?.let { DeeplinkAction.SavingsAccountLock(param("title"), param("subtitle"), it) }
            "savings_goal" -> param("agreement_id")?.let { DeeplinkAction.SavingsAccountGoal(param("title"), param("subtitle"), null, null, it) }
            "savings_close" -> param("agreement_id")?.let {
                // show_secondary must be exactly "true" or "false"; any other value, such as "1"
                // or "TRUE", gives null.
                DeeplinkAction.SavingsAccountClose(
                    param("title"), param("subtitle"), it, param("image_url"), param("action_button_title"),
                    param("secondary_button_title"), param("show_secondary")?.toBooleanStrictOrNull()
                )
            }
            "account_details" -> param("agreement_id")?.let { DeeplinkAction.AccountDetails(it) }
            "cashback" -> param("agreement_id")?.let { DeeplinkAction.OpenCashback(it) }
            "cashback_categories" -> param("agreement_id")?.let { agreementId ->
                param("promo_id")?.let { DeeplinkAction.OpenCashbackCategories(it, agreementId) }
            }
            "qr_payment" -> param("url")?.let { DeeplinkAction.QrPayment(it) }
            "qr_subscriptions" -> DeeplinkAction.QrSubscriptionsList
            "fps_pay" -> param("token_intent_id")?.let { DeeplinkAction.FpsPay(it) }
            "me2me_debit" -> param("permission_request_id")?.let { DeeplinkAction.Me2MeDebitTransfer(it) }
            "credit_limit" -> DeeplinkAction.CreditLimit
            "settings" -> DeeplinkAction.Settings
            "notifications_settings" -> DeeplinkAction.NotificationsSettings
            "about" -> DeeplinkAction.About
            "about_bank" -> DeeplinkAction.AboutBank
            "about_documents" -> DeeplinkAction.AboutDocuments
            "faq" -> DeeplinkAction.Faq
            "profile" -> DeeplinkAction.Profile
            "support" -> DeeplinkAction.Support(param("url"))
            "close" -> DeeplinkAction.Close(param("landing_first_run"))
            "close_sdk" -> DeeplinkAction.CloseSdk.instance
            "onboarding" -> DeeplinkAction.Onboarding(url)
            "snackbar" -> param("text")?.let { DeeplinkAction.ShowSnackbar(it, param("description"), param("duration")?.toLongOrNull()) }
            else -> null
        }
    }

    private companion object {
        /**
         * The host every accepted link must have.
         */
        const val SCREEN_OPEN = "screen.open"
        /**
         * The scheme that parse refuses unless withBuiltin is set.
         */
        const val BUILTIN_SCHEME = "banksdk"
    }
}
