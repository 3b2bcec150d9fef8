/*
 * Builds lists of SBP bank apps for the payment SDK. Both public methods load the bank catalogue
 * through the same NSPK API and deliver a success or error to the caller's Result on the UI
 * thread. One method returns the whole catalogue, one entry per bank. The other matches the
 * catalogue against installed packages and picks, for each match, the activity that should open
 * it.
 */
package com.yandex.payment.sdk.core.impl.nspk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import bank.NspkBank
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.utils.orFalse
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.DefaultNetwork
import com.yandex.xplat.common.NetworkListener
import com.yandex.xplat.common.NetworkOptions
import com.yandex.xplat.payment.sdk.NspkApiImpl
import java.net.URL
import nspk.NspkBackendApi
import nspk.NspkEventReporter
import sdk.Result
import sdk.SdkConfig
import util.optionForTesting

class BankAppsProvider(
    private val context: Context,
    nspkBackendApi: NspkBackendApi,
    config: SdkConfig,
    consoleLoggingMode: ConsoleLoggingMode,
    private val eventReporter: NspkEventReporter
) {

    /**
     * Each public call starts its own loadSbpApps request; no result is cached between calls.
     */
    private val nspkApi =
        NspkApiImpl(nspkBackendApi, eventReporter)

    init {
        // The network is built from the SDK config but its instance is not kept
        DefaultNetwork(
            baseURLProvider = {
                URL(config.baseUrl())
            },
            options = NetworkOptions(
                consoleLoggingMode.isConsoleLoggingEnabled(config.environment),
                optionForTesting(config.environment == PaymentSdkEnvironment.TESTING),
                emptyList(),
                null,
                null
            ),
            listener = NetworkListener()
        )
    }

    fun getAllNspkBankApps(
        completion: Result<List<NspkBank.BankApp>, PaymentKitError>
    ) {
        nspkApi.loadSbpApps().subscribe(success = { apps ->
            runOnUiThread {
                // distinctBy keeps the first catalogue entry for each bankId, so two entries for
                // one bank yield only the earlier one.
                val appsByBankId = apps.distinctBy { it.bankId }
                completion.onSuccess(appsByBankId.map {
                    NspkBank.BankApp(
                        name = it.name,
                        bankId = it.bankId,
                        logoUrl = Uri.parse(it.logoUrl),
                        description = it.description.orEmpty(),
                        isQrSupported = it.isSupported.orFalse()
                    )
                })
            }
        }, error = { error ->
            runOnUiThread {
                // Any loading failure is wrapped by PaymentKitError.fromError before it is
                // delivered, so callers only ever get PaymentKitError.
                completion.onError(PaymentKitError.fromError(error))
            }
        })
    }

    fun getInstalledBankInfo(
        completion: Result<List<NspkBank.InstalledApp>, PaymentKitError>
    ) {
        nspkApi.loadSbpApps().subscribe(
            success = { apps ->
                val smartCameraIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://qr.nspk.ru/")).apply {
                        // The BROWSABLE category limits results to activities that may be opened
                        // from a web link to the QR host.
                        addCategory(Intent.CATEGORY_BROWSABLE)
                    }

                val browserApps = context.packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com")), 0
                )

                val smartCameraApps = context.packageManager.queryIntentActivities(
                    smartCameraIntent, PackageManager.GET_RESOLVED_FILTER
                ).filterNot { smartCameraApp ->
                    browserApps.any {
                        // A package that also handles the generic address is dropped, so plain
                        // browsers never count as QR-scanning bank apps.
                        it.activityInfo.packageName == smartCameraApp.activityInfo.packageName
                    }
                }

                val packageManager = context.packageManager
                val installedApps = mutableListOf<NspkBank.InstalledApp>()

                val installedApplications =
                    packageManager.getInstalledApplications(0)

                for (packageInfo in installedApplications) {
                    val appMetadata = apps.filter { app ->
                        app.packageName?.let {
                            // Catalogue package names match by prefix: entry "ru.bank" matches
                            // installed "ru.bank" and "ru.bank.beta". Entries with no package name
                            // never match.
                            packageInfo.packageName.startsWith(it)
                        } ?: false
                    }

                    // An exact package match wins over a prefix match. With entries "ru.bank" and
                    // "ru.bank.app", installed "ru.bank.app" picks the second and "ru.bank.beta"
                    // picks the first. With no match the package is skipped.
                    val bankApp = appMetadata.firstOrNull {
                        it.packageName == packageInfo.packageName
                    } ?: appMetadata.firstOrNull() ?: continue

                    val installedAppInfo =
                        smartCameraApps.firstOrNull { it.activityInfo.packageName == packageInfo.packageName }
                    // If the package can handle QR links, that activity becomes appInfo and its
                    // label becomes the name. The launcher lookup is then skipped.
                    if (installedAppInfo != null) {
                        installedApps.add(
                            NspkBank.InstalledApp(
                                name = installedAppInfo.activityInfo.loadLabel(
                                    packageManager
                                ).toString(),
                                bankId = bankApp.bankId,
                                appInfo = installedAppInfo,
                                description = bankApp.description ?: "",
                                isQrSupported = bankApp.isSupported.orFalse()
                            )
                        )
                        continue
                    }

                    // The intent has only a package and the LAUNCHER category. Packages where no
                    // such activity resolves are left out.
                    val mainIntent = Intent().apply {
                        setPackage(packageInfo.packageName)
                        addCategory(Intent.CATEGORY_LAUNCHER)
                    }
                    val resolveInfo = packageManager.resolveActivity(mainIntent, 0)
                        ?: continue

                    installedApps.add(
                        NspkBank.InstalledApp(
                            name = resolveInfo.activityInfo.loadLabel(packageManager).toString(),
                            bankId = bankApp.bankId,
                            appInfo = resolveInfo,
                            description = bankApp.description ?: "",
                            isQrSupported = bankApp.isSupported.orFalse()
                        )
                    )
                }

                val distinctInstalledApps =
                    installedApps.distinctBy { it.bankId }

                runOnUiThread {
                    // Duplicates per bankId were removed just before, keeping the first found in
                    // installed-application order. The package scan itself runs on the thread that
                    // delivered the catalogue; only the result is posted to the UI thread.
                    completion.onSuccess(distinctInstalledApps)
                }
            },
            error = { error ->
                runOnUiThread {
                    // The same error mapping as the full catalogue is used, so both methods report
                    // failures alike.
                    completion.onError(PaymentKitError.fromError(error))
                }
            }
        )
    }
}
