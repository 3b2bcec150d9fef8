package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.app.Application
import android.widget.TextView
import kotlinx.android.synthetic.main.tanker_view_filter.listFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.services.settings.SettingsListener
import ru.elranor.android.sdk.navigator.view.views.filter.FilterView
import tankerserver.TankerServer
import x91.FeatureFlags

/** The map's fuel filter list: the server's fuel groups are listed, and a tap makes that fuel the filter. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class FilterViewTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = startSdkOnTwoFuelStation(4L)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun tappingAFuelMakesItTheMapFilter() {
        var updated: UserSettings? = null
        TankerSdk.sdkComponent.settingsService.setListener(object : SettingsListener {
            override fun onSettingsUpdated(settings: UserSettings) { updated = settings }
            override fun onNoSettings() = Unit
            override fun onFilterChanged(filterConfig: FilterConfig?) = Unit
            override fun onSyncFailed() = Unit
        })
        waitFor { updated != null }

        var selected = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FilterView(activity, FeatureFlags(), { selected++ })
        activity.setContentView(view)
        ShadowLooper.idleMainLooper()
        view.measure(1080, 1920)
        view.layout(0, 0, 1080, 1920)

        val list = view.listFilter
        val titles = (0 until list.childCount).mapNotNull { (list.getChildAt(it) as? TextView)?.text?.toString() }
        assertEquals(listOf("Fuel", ""), titles)
        val diesel = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(com.yandex.passport.R.id.title)?.text == "DT Diesel" }
        diesel.performClick()

        assertEquals(1, selected)
        assertEquals("dt", TankerSdk.sdkComponent.settingsService.getFilter()!!.id)
    }
}
