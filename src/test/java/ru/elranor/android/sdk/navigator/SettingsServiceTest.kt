package ru.elranor.android.sdk.navigator

import android.app.Application
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.settings.SettingsListener
import tankerserver.TankerServer

/** The user's fuel choice: sent to the server, read back with the settings, and kept as the map's fuel filter. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class SettingsServiceTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = startSdkOnTwoFuelStation(3L)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun theChosenFuelComesBackAsTheMapFilter() {
        val settings = TankerSdk.sdkComponent.settingsService
        var sent: Boolean? = null
        settings.setFuelId("dt") { sent = it }
        waitFor { sent != null }
        assertEquals(true, sent)

        var updated: UserSettings? = null
        var filter: FilterConfig? = null
        settings.setListener(object : SettingsListener {
            override fun onSettingsUpdated(settings: UserSettings) { updated = settings }
            override fun onNoSettings() = Unit
            override fun onFilterChanged(filterConfig: FilterConfig?) { filter = filterConfig }
            override fun onSyncFailed() = Unit
        })
        waitFor { updated != null }

        assertEquals(listOf("a95", "dt"), updated!!.filters!!.fuels!!.map { it.id })
        assertEquals("dt", filter!!.id)
        assertEquals("DT Diesel", filter!!.title)
        assertEquals("dt", settings.getFilter()!!.id)
    }
}
