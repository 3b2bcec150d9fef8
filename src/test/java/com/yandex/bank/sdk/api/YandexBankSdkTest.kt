/*
 * Checks the SDK facade against a running host: which links resolveUri turns into screen intents,
 * and how RemoteConfig reads its settings. Each test builds a new BankSdkTestHost, which starts
 * the servers and signs a user in. The host is closed after the test, so the system properties and
 * account state it set are cleared. The config tests reach the SDK's dependency graph through
 * daggerSdkComponent, which the host's start has already built.
 */
package com.yandex.bank.sdk.api

import android.net.Uri
import appenvironment.Environment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.RemoteConfigReporter
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import configstorage.LocalConfigStorage
import configstorage.RemoteConfigStorage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexBankSdkTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun resolveUriReadsScreenLinksOnly() {
        // The link carries an action path, a navigation mode and a percent-encoded fallback link;
        // the cast fails the test if resolveUri returns any other kind of screen intent.
        val intent = YandexBankSdk.resolveUri(
            Uri.parse("bank://screen.open/transaction?id=t1&navigation=replace_root&fallback=bank%3A%2F%2Fscreen.open%2Fproducts")
        ) as YandexBankSdkScreenIntent.Deeplink

        assertEquals(DeeplinkAction.Transaction("t1"), intent.deeplink.action)
        assertEquals(DeeplinkNavigation.ReplaceRoot, intent.deeplink.navigation)
        assertEquals(DeeplinkAction.Products, intent.deeplink.fallback?.action)
        // Three links resolve to null: a transaction link with no id, the banksdk scheme, and a
        // plain web link.
        assertNull(YandexBankSdk.resolveUri(Uri.parse("bank://screen.open/transaction")))
        assertNull(YandexBankSdk.resolveUri(Uri.parse("banksdk://screen.open/products")))
        assertNull(YandexBankSdk.resolveUri(Uri.parse("https://example.org/products")))
    }

    /** The polling settings the remote config delivers are the ones in force and the ones the config reports applied. */
    @Test
    fun remotePollingSettingsAreAppliedAndReported() {
        val sdk = YandexBankSdk.daggerSdkComponent
        // Writing bank_polling_configs to the remote storage is all remoteConfig needs to read the
        // new interval; the timeout is not given, yet it is still reported as 60000.
        RemoteConfigStorage(sdk.context).update(
            mapOf("bank_polling_configs" to """{"data":{"change_phone_appeal_handling_interval_ms":2000}}""")
        )

        assertEquals(2000, sdk.remoteConfig.pollingConfigs.changePhoneAppealHandlingIntervalMs)
        // serializedExperiments holds the applied settings as JSON text, so they are parsed back
        // to read the data object.
        val reported = JSONObject(sdk.remoteConfig.serializedExperiments.getValue("bank_polling_configs")).getJSONObject("data")
        assertEquals(2000, reported.getInt("change_phone_appeal_handling_interval_ms"))
        assertEquals(60_000, reported.getInt("change_phone_appeal_handling_timeout_ms"))
    }

    @Test
    fun remoteConfigOfACustomEnvironmentUsesTheTestingHosts() {
        val sdk = YandexBankSdk.daggerSdkComponent
        // Builds a RemoteConfig by hand from the SDK's own storages and reporters, varying only
        // the environment, so the two configs compared below differ in nothing else.
        val config = { environment: Environment ->
            RemoteConfig(
                RemoteConfigStorage(sdk.context), LocalConfigStorage(sdk.context), sdk.moshi, sdk.context,
                YandexBankSdkAdditionalParams(), false, environment,
                RemoteConfigReporter(sdk.analyticsReporter.eventReporter), sdk.analyticsReporter
            )
        }

        // A Custom environment named stand must give the same web cookie speed-up setting as
        // Testing.
        assertEquals(
            config(Environment.Testing).webCookieAuthorizationSpeedUp,
            config(Environment.Custom("stand")).webCookieAuthorizationSpeedUp
        )
    }
}
