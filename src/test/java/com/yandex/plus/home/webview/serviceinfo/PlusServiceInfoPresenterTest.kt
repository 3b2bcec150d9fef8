/*
 * Checks what PlusServiceInfoPresenter reports about the user, device and recent log lines, and
 * how it saves logs to a file. Each presenter runs on unconfined dispatchers and is attached to a
 * stub UI, so a click runs to its end at once and leaves either the saved file's text or "error"
 * in results. The values come from the account state, the DeviceIds, the app name of the
 * PlusSdkConfig stub and the Build fields that ShadowBuild sets.
 */
package com.yandex.plus.home.webview.serviceinfo

import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.utils.LogsFileManager
import java.io.File
import java.nio.file.Files
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import metrica.PlusSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import serviceinfo.DeviceIds
import serviceinfo.PlusServiceInfoItemModel
import serviceinfo.ServiceInfoUi

@RunWith(RobolectricTestRunner::class)
class PlusServiceInfoPresenterTest {

    private val results = mutableListOf<String>()
    private val ui = object : ServiceInfoUi {
        override fun showServiceInfo(serviceData: List<PlusServiceInfoItemModel>) = Unit
        // Keeps the whole text of the saved file so tests can search it.
        override fun onLogsFileCreated(file: File) { results += "file " + file.readText() }
        override fun onLogsCreationError() { results += "error" }
    }

    private fun presenter(user: UserState, ids: DeviceIds?, logsFileManager: LogsFileManager) = PlusServiceInfoPresenter(
        accountStateFlow = MutableStateFlow(user),
        metricaIdsProvider = object : PlusSdkConfig {
            override fun getAppName() = "stations"
            override fun getAppInstanceId(): String? = null
            override fun getDeviceId(): String? = null
        },
        deviceIds = ids,
        mainDispatcher = Dispatchers.Unconfined,
        ioDispatcher = Dispatchers.Unconfined,
        logsFileManager = logsFileManager,
    ).also { it.attachView(ui) }

    @Test
    fun serviceInfoNamesTheUserDeviceAndLatestLogLines() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("samsung SM-A1")
        PlusSdkLogger.info(PlusLogTag.UI, "home shown")
        val dir = Files.createTempDirectory("logs").toFile()

        // A fresh temporary directory and a fixed US locale for the log file.
        val presenter = presenter(UserState.Authorized("token", 42L), DeviceIds("y-1", null), LogsFileManager(dir) { Locale.US })
        val (values, events) = presenter.collectServiceInfo()

        // Maker samsung and model "samsung SM-A1" give "Samsung SM-A1": the maker is capitalized
        // and not repeated when the model already starts with it. The uid 42 comes first, "y-1"
        // comes from DeviceIds, and each missing id reads "no_value".
        assertEquals(PlusServiceInfoItemModel.SimpleValues("42", "stations", "Samsung SM-A1", "y-1", "no_value", "no_value"), values)
        assertTrue((events as PlusServiceInfoItemModel.PlusEvents).events.last().endsWith("home shown"))

        presenter.onSaveAndSendLogsClick()
        // The saved file starts with the SimpleValues text and also holds the logged line.
        assertTrue(results.single(), results.single().startsWith("file SimpleValues(uuid=42") && results.single().contains("home shown"))
    }

    @Test
    fun logsSavedAgainAfterADeleteLeaveTheDeletedLinesOut() {
        PlusSdkLogger.info(PlusLogTag.UI, "before delete")
        val presenter = presenter(UserState.Unauthorized, null, LogsFileManager(Files.createTempDirectory("logs").toFile()) { Locale.US })

        presenter.onSaveAndSendLogsClick()
        presenter.onDeleteLogsClick()
        // Save, delete, save: the first file holds the line logged earlier, the second does not.
        presenter.onSaveAndSendLogsClick()
        assertTrue(results[0], "before delete" in results[0])
        assertFalse(results[1], "before delete" in results[1])
    }

    @Test
    fun signedOutUserOnAnotherMakersDeviceAndAFailedLogFile() {
        ShadowBuild.setManufacturer("google")
        ShadowBuild.setModel("Pixel 7")
        // With a relative path and a locale supplier that throws, saving ends in
        // onLogsCreationError instead of a file.
        val presenter = presenter(UserState.Unauthorized, null, LogsFileManager(File("unused")) { error("no locale") })

        val values = presenter.collectServiceInfo().first() as PlusServiceInfoItemModel.SimpleValues
        // "Pixel 7" does not start with google, so the capitalized maker goes in front, giving
        // "Google Pixel 7"; with no account and no DeviceIds the other two read no_value.
        assertEquals(listOf("no_value", "Google Pixel 7", "no_value"), listOf(values.uuid, values.deviceName, values.deviceId))

        presenter.onSaveAndSendLogsClick()
        assertEquals(listOf("error"), results)
    }
}
