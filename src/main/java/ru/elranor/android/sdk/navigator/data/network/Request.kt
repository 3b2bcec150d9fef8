/*
 * Rebuilds an outgoing OkHttp request with the SDK's headers, read from global TankerSdk state,
 * SDK component services, the device and the current account. Some headers are always set, and
 * others only when a flag, environment or value allows. Outside production the host is also
 * replaced. A location lookup inside runBlocking blocks the calling thread while the request is
 * built.
 */
package ru.elranor.android.sdk.navigator.data.network

import android.os.Build
import ru.elranor.android.sdk.navigator.di.SdkComponent
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import locale.LanguageHeaders
import ru.elranor.android.sdk.navigator.Constants.HttpHeader
import ru.elranor.android.sdk.navigator.Constants.Payment
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory
import ru.elranor.utils.DeviceUtil
import text.StringUtils
import java.util.TimeZone

/**
 * Each header call replaces any existing value with that name, so headers already on the request
 * are overwritten rather than duplicated.
 */
internal fun Request.buildTankerRequest(): Request {

    // This is the offset in hours at the current moment, including daylight saving. For example,
    // UTC+3 gives 10,800,000 / 3,600,000 = 3.0, sent as "3.0", and UTC+5:30 gives "5.5".
    val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60.0 * 60.0 * 1000.0)

    return this.newBuilder()
        .header(
            HttpHeader.Version.rawValue,
            "Android SDK 3.84.0"
        )
        .header(HttpHeader.AppName.rawValue, "ru.elranor.android.sdk.navigator")
        .header(HttpHeader.XTheme.rawValue, TankerSdk.mapState.themeName())
        .header(HttpHeader.XValidator.rawValue, "2.0")
        .header(HttpHeader.XTimeZone.rawValue, offset.toString())
        .header(HttpHeader.XDesign.rawValue, "2.0")
        .header(HttpHeader.XPlatform.rawValue, "Android ${Build.VERSION.RELEASE}")
        .also {
            // XFlow is added only when settings are loaded and newFlow is true, so null settings
            // leave it out.
            val settings = (TankerSdk.sdkComponent as SdkComponent).settingsService.getSettings()
            if (settings?.newFlow == true) {
                it.header(HttpHeader.XFlow.rawValue, "2.0")
            }
        }
        .also {
            if (TankerSdk.environment is TankerSdkEnvironment.RitTesting) {
                it.header(HttpHeader.XInternalTest.rawValue, "true")
            }
        }
        .also {
            // The header is added only when an active VPN is detected; otherwise it is absent
            // rather than "false".
            if (DeviceUtil.isVpnActive(TankerSdk.applicationContext)) {
                it.header(HttpHeader.XUseClientVpn.rawValue, "true")
            }
        }
        .also {
            // This runs on the navigator's background context, and withTimeoutOrNull(2) waits two
            // milliseconds before giving up with a null location.
            val location = runBlocking(TankerSdk.getNavigator().backgroundContext()) {
                withTimeoutOrNull(2) {
                    TankerSdk.locationProvider.invoke()
                }
            }
            // With a null location, both values are null, and toString() sends the text "null" in
            // both headers.
            it.header(HttpHeader.XLat.rawValue, location?.latitude.toString())
            it.header(HttpHeader.XLon.rawValue, location?.longitude.toString())
        }
        .also { builder ->
            if (TankerSdk.environment is TankerSdkEnvironment.Production) return@also
            // Outside production, requests go to the host of the configured API url
            TankerClientApiFactory.baseUrl().toHttpUrlOrNull()?.takeIf { it.host.isNotBlank() }?.let { httpUrl ->
                url.newBuilder().host(httpUrl.host).build().also {
                    // Only the host changes, while the scheme, port, path and query of the
                    // request's url are kept. An unparsable base url or a blank host leaves the
                    // url as it was.
                    builder.url(it)
                }
            }
        }
        .also {
            it.header(HttpHeader.XVersionPhone.rawValue, DeviceUtil.phoneVersion())
            it.header(HttpHeader.AcceptLanguage.rawValue, LanguageHeaders.acceptLanguage)
        }
        .also { builder ->
            if (TankerSdk.isDebugMode) {
                // Debug mode sends a fixed package name instead of the host app's own package.
                builder.header(HttpHeader.XApp.rawValue, "ru.yandex.taximeter")
            } else {
                TankerSdk.applicationContext.packageName?.let { pkg ->
                    builder.header(HttpHeader.XApp.rawValue, pkg)
                }
            }
        }
        .also { builder ->
            TankerSdk.externalId?.let {
                builder.header(HttpHeader.Identity.rawValue, it)
            }
        }
        .also { builder ->
            TankerSdk.clientId?.let {
                builder.header(HttpHeader.XUuid.rawValue, StringUtils.formatUuid(it))
            }
        }
        .also { builder ->
            TankerSdk.deviceId?.let {
                // The device id is the value sent under XAppVersion.
                builder.header(HttpHeader.XAppVersion.rawValue, it)
            }
        }
        .also { builder ->
            val googlePay = (TankerSdk.sdkComponent as SdkComponent).googlePay.get()

            // When googlePay.get() yields null or an instance that is not ready, no XPayment
            // header is sent.
            if (googlePay?.isReady == true) {
                builder.header(
                    HttpHeader.XPayment.rawValue,
                    Payment.GooglePay.rawValue
                )
            }
        }
        .header(HttpHeader.XPaymentSbp.rawValue, true.toString())
        .header(
            HttpHeader.XEmulator.rawValue,
            (TankerSdk.sdkComponent as SdkComponent).emulatorDetectorProvider.get().isEmulator().toString()
        )
        .also {
            val environment = TankerSdk.environment
            // The header is sent only for black-box environments, so its value is always "true".
            if (environment.isBlackBox) {
                it.header(HttpHeader.XBlackBoxTest.rawValue, environment.isBlackBox.toString())
            }
        }
        .also {
            // A token is sent only when it is non-blank. Passport sends it as XOauthToken and
            // Taximeter as XDriverToken, while any other type sends no token.
            val token = AuthProviderImpl.account?.token
            if (!token.isNullOrBlank()) {
                when (AuthProviderImpl.account?.tokenType) {
                    TankerSdkAuthType.Passport -> {
                        it.header(HttpHeader.XOauthToken.rawValue, token)
                    }
                    TankerSdkAuthType.Taximeter -> {
                        it.header(HttpHeader.XDriverToken.rawValue, token)
                    }
                    else -> Unit
                }
            }
        }
        .build()
}
