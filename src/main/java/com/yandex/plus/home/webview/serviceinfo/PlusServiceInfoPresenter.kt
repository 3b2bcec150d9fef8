/*
 * Gathers diagnostic details for a service-info screen: the account uuid, app name, device name, a
 * set of ids and a snapshot of the SDK's stored log events. collectServiceInfo builds a fresh
 * two-item list on every call, and the logs property joins those items' text for saving. Saving
 * creates and writes the file on the IO dispatcher, then reports either the file or an error to
 * the ui. The stored events are a shared global, and both copying and clearing them go through its
 * lock.
 */
package com.yandex.plus.home.webview.serviceinfo

import com.yandex.plus.core.account.UserState

import accountutils.uuidOrNull

import android.os.Build

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.utils.LogsFileManager

import java.io.File
import java.io.FileOutputStream

import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logs.PlusLogsStorage

import metrica.PlusSdkConfig

import mvp.BasePresenter

import serviceinfo.DeviceIds
import serviceinfo.PlusServiceInfoItemModel
import serviceinfo.ServiceInfoUi

internal class PlusServiceInfoPresenter(
    private val accountStateFlow: StateFlow<UserState>,
    private val metricaIdsProvider: PlusSdkConfig,
    private val deviceIds: DeviceIds?,
    mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val logsFileManager: LogsFileManager,
) : BasePresenter<ServiceInfoUi>(
    object : ServiceInfoUi {
        override fun showServiceInfo(serviceData: List<PlusServiceInfoItemModel>) {}

        override fun onLogsFileCreated(file: File) {}

        override fun onLogsCreationError() {}
    },
    mainDispatcher,
) {

    // Built anew on each use, with items joined by a newline and tab.
    private val logs get() = collectServiceInfo().joinToString("\n\t")

    fun collectServiceInfo(): List<PlusServiceInfoItemModel> {
        // Every value that is missing is replaced by the literal text "no_value", so the list
        // always has complete entries.
        val uuid = accountStateFlow.value.uuidOrNull ?: "no_value"
        val appName = metricaIdsProvider.getAppName() ?: "no_value"
        // The model name alone is used when it already starts with the manufacturer.
        val appVersion = Build.MANUFACTURER.let { manufacturer ->
            Build.MODEL.let { model ->
                if (model.startsWith(manufacturer)) {
                    model.replaceFirstChar { it.uppercase() }
                } else {
                    "${manufacturer.replaceFirstChar { it.uppercase() }} $model"
                }
            }
        }
        val deviceId = deviceIds?.yandexUid ?: "no_value"
        val installationUuid = metricaIdsProvider.getAppInstanceId() ?: "no_value"
        val yandexUid = deviceIds?.firebaseInstallationUuid ?: "no_value"
        // The list always holds exactly two items, with the simple values first and the events
        // snapshot second.
        return buildList {
            this.add(
                PlusServiceInfoItemModel.SimpleValues(
                    uuid = uuid,
                    appName = appName,
                    deviceName = appVersion,
                    deviceId = deviceId,
                    installationUuid = installationUuid,
                    fbip = yandexUid,
                ),
            )
            // The stored events are copied while holding the storage lock.
            this.add(
                PlusServiceInfoItemModel.PlusEvents(
                    PlusLogsStorage.lock.withLock { ArrayList(PlusLogsStorage.events) },
                ),
            )
        }
    }

    fun onSaveAndSendLogsClick() {
        // Only file work moves to ioDispatcher. The ui callback runs after withContext returns,
        // back in the scope's own context.
        scope.launch {
            val file = withContext(ioDispatcher) {
                // A failure to create or write the file is logged and yields null, which leads to
                // the error callback.
                runCatching {
                    // apply returns the created file itself, so runCatching yields that file once
                    // writing succeeds.
                    logsFileManager.createLogFile().apply {
                        // use closes the stream even when the write throws, and the exception
                        // still reaches runCatching.
                        FileOutputStream(this).use {
                            // logs is rebuilt here, so the file reflects the events stored at
                            // write time, not those shown earlier. The text is encoded as UTF-8.
                            it.write(logs.toByteArray())
                            it.flush()
                        }
                    }
                }.onFailure {
                    PlusSdkLogger.log(PlusLogTag.SDK, "createFile() exception=${it.message}", null)
                }.getOrNull()
            }
            // The ui receives exactly one callback: the file on success or the error on failure.
            file?.let { ui.onLogsFileCreated(it) } ?: ui.onLogsCreationError()
        }
    }

    /** Forgets the SDK's stored log lines, so later screens and saved logs start without them. */
    fun onDeleteLogsClick() {
        // Clearing under the same lock used for copying means a copy never sees a half-cleared
        // list.
        PlusLogsStorage.lock.withLock { PlusLogsStorage.events.clear() }
    }
}
