/*
 * Builds two event trackers, one for diagnostics and one for analytics, from app, device and user
 * details given to the constructor. Each tracker is created lazily on first access. Each gets its
 * own global params provider whose lambdas read the current user state, payments info and, for
 * analytics, subscription status at the time they are invoked. The companion adds reportApiError
 * to PayEvgenDiagnostic, which maps each ApiMethod to a fixed event name.
 */
package com.yandex.plus.pay.internal.analytics

import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.internal.analytics.evgen.PayEvgenAnalyticsGlobalParamsProviderImpl
import com.yandex.plus.pay.internal.analytics.evgen.PayEvgenDiagnosticGlobalParamsProviderImpl
import experiments.Experiment
import globalparams.UserStateMappers
import payments.PaymentsInfo
import tracking.PayEvgenAnalyticsContext
import tracking.PayEvgenAnalyticsSink
import tracking.PayEvgenDiagnosticContext
import tracking.PayEvgenDiagnosticSink
import com.yandex.plus.pay.evgen.PayEvgenAnalytics
import com.yandex.plus.pay.evgen.PayEvgenDiagnostic
import unnamed.PayEvgenSubscriptionState
import unnamed.PropertyReferences
import com.yandex.plus.core.account.UserState
import zs0.s_2

internal class PayReporter(
    private val appName: String,
    private val clientAppVersion: String,
    private val deviceId: String,
    private val experiments: List<Experiment>,
    private val userIdProvider: () -> String?,
    private val userStateFlow: s_2<UserState>,
    private val paymentsInfoProvider: () -> PaymentsInfo,
    private val subscriptionStatusProvider: () -> SubscriptionStatus,
) {
    /**
     * A fixed string sent as sdkversion by both providers, independent of clientAppVersion.
     */
    private val sdkVersion = "30.0.0"

    /**
     * Created on the first read. Kotlin's default lazy runs this block once even when several
     * threads read it at the same time.
     */
    val diagnostic: PayEvgenDiagnostic by lazy {
        // The user state lambda maps userStateFlow.value on every call, so later changes to the
        // flow are picked up.
        val globalParamsProvider = PayEvgenDiagnosticGlobalParamsProviderImpl.create(
            app = appName,
            appver = clientAppVersion,
            deviceId = deviceId,
            sdkversion = sdkVersion,
            userIdProvider = userIdProvider,
            userStateProvider = { UserStateMappers.toGlobalParams(userStateFlow.value) },
            paymentsInfoProvider = paymentsInfoProvider,
        )

        PayEvgenDiagnostic(
            rootContext = PayEvgenDiagnosticContext(this),
            globalParamsProvider = globalParamsProvider,
            sink = PayEvgenDiagnosticSink()
        )
    }

    /**
     * Built like diagnostic, but with a separate provider that also supplies a subscription state.
     */
    val analytics: PayEvgenAnalytics by lazy {
        val globalParamsProvider = PayEvgenAnalyticsGlobalParamsProviderImpl.create(
            app = appName,
            appver = clientAppVersion,
            deviceId = deviceId,
            sdkversion = sdkVersion,
            userIdProvider = userIdProvider,
            userStateProvider = { UserStateMappers.toGlobalParams(userStateFlow.value) },
            paymentsInfoProvider = paymentsInfoProvider,
            subscriptionStateProvider = {
                val status = subscriptionStatusProvider()
                when {
                    // Authorization is checked first, so a signed-out user is NotLoggedIn even
                    // when the status is SUBSCRIPTION_PLUS. The status is fetched before this
                    // check, so subscriptionStatusProvider runs on every call.
                    !userStateFlow.value.isAuthorized -> PayEvgenSubscriptionState.NotLoggedIn
                    status == SubscriptionStatus.NO_SUBSCRIPTION -> PayEvgenSubscriptionState.NoSubscription
                    // Both subscription kinds count as Active and are not told apart. Any status
                    // not listed here becomes Unknown.
                    status == SubscriptionStatus.SUBSCRIPTION_WITHOUT_PLUS ||
                            status == SubscriptionStatus.SUBSCRIPTION_PLUS -> PayEvgenSubscriptionState.Active
                    else -> PayEvgenSubscriptionState.Unknown
                }
            },
        )

        PayEvgenAnalytics(
            rootContext = PayEvgenAnalyticsContext(this),
            globalParamsProvider = globalParamsProvider,
            sink = PayEvgenAnalyticsSink(),
        )
    }

    /**
     * Each value stands for one API failure reported through reportApiError. A new value needs its
     * own branch and event name there.
     */
    enum class ApiMethod {
        GET_SUBSCRIPTION_STATUS, GET_USER_STATUS, GET_USER_INFO, ACTIVATE_PROMOCODE,
        SUBSCRIBE_START_OPK, SUBSCRIBE_COMMIT_OPK,
        SUBMIT_RECEIPT_GOOGLE, PAY_NATIVE, COMPLETE_PENDING_IN_APPS, RESTORE_IN_APPS,
        GET_OFFERS, GET_OFFERS_EMPTY, ORDER, ORDER_ID_MISSING,
    }

    /**
     * Being an extension declared in the companion, reportApiError is called on a
     * PayEvgenDiagnostic such as diagnostic, with the companion in scope or the function imported.
     */
    companion object ApiMethodErrorReporter {
        fun PayEvgenDiagnostic.reportApiError(method: ApiMethod) {
            // Every branch follows one pattern. A fresh empty map is passed in both map positions
            // of PropertyReferences.reportEvent, along with "_meta" and an event name, so this
            // code adds no attributes beyond the name.
            when (method) {
                ApiMethod.GET_SUBSCRIPTION_STATUS -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Subscription_status", map)
                }
                ApiMethod.GET_USER_STATUS -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.User_status", map)
                }
                ApiMethod.GET_USER_INFO -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.User_info", map)
                }
                ApiMethod.ACTIVATE_PROMOCODE -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Activate_promocode", map)
                }
                ApiMethod.SUBSCRIBE_START_OPK -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Opk.Subscribe_start", map)
                }
                ApiMethod.SUBSCRIBE_COMMIT_OPK -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Opk.Subscribe_commit", map)
                }
                ApiMethod.SUBMIT_RECEIPT_GOOGLE -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Submit_receipt", map)
                }
                ApiMethod.PAY_NATIVE -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Submit_native_order", map)
                }
                ApiMethod.COMPLETE_PENDING_IN_APPS -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Complete_pending_inapps", map)
                }
                ApiMethod.RESTORE_IN_APPS -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Restore_inApps", map)
                }
                // A failed offers request and an empty offer list report different names, so the
                // two cases can be counted apart.
                ApiMethod.GET_OFFERS -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Offers.Response", map)
                }
                ApiMethod.GET_OFFERS_EMPTY -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Offers.Empty_List", map)
                }
                ApiMethod.ORDER -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Order", map)
                }
                // A missing order id has its own name under Error.Api.Pay.Missing instead of
                // sharing the ORDER event.
                ApiMethod.ORDER_ID_MISSING -> {
                    val map = LinkedHashMap<String, Any>()
                    PropertyReferences.reportEvent(this, map, "_meta", "Error.Api.Pay.Missing.Order_Id", map)
                }
            }
        }
    }
}
