/*
 * Routes scanned QR text and reports the outcome. The text is first given a category from the
 * remote-config regex rules. It then goes to the first branch that applies: a landing deeplink for
 * unregistered users, a parsed deeplink, or the QR payments screen. The result holds a passed flag
 * and the category.
 */
package com.yandex.bank.sdk.di.modules.mediators

import android.net.Uri
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.ext.matchesUrl
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.qr.payments.api.QrPaymentsArguments
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.TransfersC2bScannerWhiteListExperiment
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import deeplinks.DeeplinkFactory
import resolver.DeeplinkResolver
import regex.RegexHolder
import routing.Router
import parsing.DeeplinkParser
import qrscanner.QrResultListener
import qrpayments.QrPaymentsFactory

class QrResultListenerImpl(
    private val router: Router,
    private val remoteConfig: RemoteConfig,
    private val qrPaymentsFactory: QrPaymentsFactory,
    private val deeplinkParser: DeeplinkParser,
    private val deeplinkResolver: DeeplinkResolver,
    private val analyticsReporter: AppAnalyticsReporter,
    private val userInfoRepository: UserInfoRepository,
    private val regexInstanceHolder: RegexHolder,
) : QrResultListener {

    override suspend fun onQrRecognized(content: String): QrResultListener.Result {
        // The category is needed before routing because an unregistered user's "pay" code skips
        // the landing redirect.
        val category = resolveCategory(content)
        val deeplink = deeplinkParser.parse(Uri.parse(content))
        val passed = when {
            // A "pay" code from an unregistered user falls through to the deeplink and payment
            // checks instead of opening the landing.
            !userInfoRepository.isUserRegistered() && category != "pay" -> {
                deeplinkResolver.resolve(
                    DeeplinkFactory.create(
                        DeeplinkAction.OpenLandingFromStartSession,
                        DeeplinkNavigation.Add,
                    )
                )
                true
            }
            deeplink != null -> {
                deeplinkResolver.resolve(deeplink)
                true
            }
            // Payments open only when QR payments are enabled and the whitelist experiment is off
            // or one of its URLs matches. For example, with the experiment on and no URL matching,
            // passed is false.
            remoteConfig.getExperiment(TransfersC2bScannerWhiteListExperiment).data.let {
                remoteConfig.qrPaymentsConfig.isEnabled &&
                        (!it.isEnabled || it.urls.any { url -> url.matchesUrl(content) })
            } -> {
                router.navigateTo(
                    qrPaymentsFactory.create(
                        QrPaymentsArguments(content)
                    )
                )
                true
            }
            else -> false
        }
        // The event is sent only when category rules are enabled, and its payload merges the
        // category with the passed flag.
        if (remoteConfig.qrCategoriesConfig.isEnabled) {
            analyticsReporter.eventReporter.report(
                "qr.recognized",
                mapOf<String, Any>(
                    "category" to resolveCategory(content),
                ) + mapOf("passed" to passed),
            )
        }
        return QrResultListener.Result(passed, category)
    }

    /**
     * Returns the category of the first configured entry whose pattern, taken from the regex
     * holder, matches the content. Returns "unknown_category" when the rules are disabled or no
     * entry matches.
     */
    private fun resolveCategory(content: String): String {
        if (!remoteConfig.qrCategoriesConfig.isEnabled) {
            return "unknown_category"
        }
        val category = remoteConfig.qrCategoriesConfig
            .categories
            .find { regexInstanceHolder.get(it.pattern).matches(content) }
        return category?.category ?: "unknown_category"
    }
}
