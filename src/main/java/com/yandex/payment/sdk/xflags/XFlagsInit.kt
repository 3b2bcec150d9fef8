/*
 * Sets up the payment SDK's feature flags once per process: it registers the built-in flags,
 * initializes the flag storage and loads the stored flags. Loaded flags are reported to analytics
 * and registered as string flags. A backend fetch is then started, and its result is applied in
 * the background. The companion flag is shared by all instances, so later calls do nothing after
 * one full success.
 */
package com.yandex.payment.sdk.xflags

import android.content.Context
import com.yandex.payment.sdk.core.data.AppInfo
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.utils.awaitResult
import com.yandex.payment.sdk.di.modules.XFlagsModule
import com.yandex.xplat.common.AttributesMap
import com.yandex.xplat.common.Log
import com.yandex.xplat.payment.sdk.AnalyticsContext
import com.yandex.xplat.payment.sdk.MobileBackendApi
import com.yandex.xplat.xflags.CommonFlags
import com.yandex.xplat.xflags.FlagsInit
import com.yandex.xplat.xflags.FlagsRegistry
import com.yandex.xplat.xflags.NamedFlag
import com.yandex.xplat.xflags.StringFlag
import flags.XFlagsComponent
import flags.XFlagsComponentImpl
import io.appmetrica.analytics.AppMetrica
import layout.ConstraintSides
import payment.NetworkRequest
import payment.PaymentEventReporter
import payment.PaymentSdkFlags

internal class XFlagsInit(
    private val context: Context,
    environment: PaymentSdkEnvironment,
    private val eventReporter: PaymentEventReporter
) {
    /**
     * Built on first use from the constructor's context and environment, so each instance creates
     * at most one component.
     */
    val flagsComponent: XFlagsComponent by lazy { XFlagsComponentImpl(XFlagsModule(context, environment)) }

    fun initFlags(
        mobileBackendApi: MobileBackendApi,
        appInfo: AppInfo,
    ) {
        try {
            // A throw from any step below reaches the catch before flagsInitialized is set, so the
            // next call runs every registration again.
            if (!flagsInitialized) {
                FlagsRegistry.instance.register(PaymentSdkFlags.testBooleanFlag)
                FlagsRegistry.instance.register(CommonFlags.flushEnvVariables)
                FlagsRegistry.instance.register(NamedFlag("switch.exit.buttons"))
                FlagsRegistry.instance.register(StringFlag("enableDivKit", "false"))

                // Waited on with a 500 limit before loadCurrentFlags, so loading starts only after
                // this initialization has finished or failed.
                FlagsInit.initFlags(flagsComponent.flagsConfiguration(), flagsComponent.flagsStorage()).awaitResult(500)

                flagsComponent.flagsController().loadCurrentFlags().then { result ->
                    eventReporter.report(AnalyticsContext.createEvent(
                        "active_experiments",
                        ConstraintSides.attributesWith(null, 1, null, "exp_boxes", result.expBoxes).apply {
                            // Each flag is written as "name: value", so a flag a with value 1
                            // becomes "a: 1".
                            put("feature_flags", AnalyticsContext.logger.stringList(result.flags.map {"${it.name}: ${it.value}"}))
                        })
                    )
                    // Stored flags are registered as string flags under their own names.
                    result.flags.forEach {
                        FlagsRegistry.instance.register(StringFlag(it.name, it.value))
                    }
                }.awaitResult(500)

                // Not awaited, so applyFetchedFlags may run after this method returns. A null
                // region or uuid is sent as an empty string, and fetch errors are only printed.
                mobileBackendApi.fetchFeatureFlags(
                    NetworkRequest(
                        region = appInfo.region?.lowercase() ?: "",
                        uuid = AppMetrica.getUuid(context.applicationContext) ?: "",
                    )
                ).flatThen {
                    flagsComponent.flagsController().applyFetchedFlags(it)
                }.catchError {
                    it.printStackTrace()
                }

                Log.loggers["default"]?.info(
                    "xmail_flushEnvVariables ${CommonFlags.flushEnvVariables.value()}"
                )

                eventReporter.report(
                    AnalyticsContext.createEvent(
                        "xflags_testBooleanFlagEnabled",
                        AttributesMap().apply { putBoolean("value", PaymentSdkFlags.testBooleanFlag.value()) }
                    )
                )

                flagsInitialized = true
            }
        } catch (e: Throwable) {
            Log.error("Failed to initialize flags: ${e.message}")
        }
    }

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every XFlagsInit instance.
         */
        private var flagsInitialized = false
    }
}
