/*
 * Builds SettingsUi directly, with a title toolbar and a MessengerConfiguration that wraps a
 * SettingsConfiguration. It checks where the about and debug-panel buttons lead by reading the
 * texts of the first view in the activity's fragment container. The router is taken from the
 * activity's component, so it must be declared after the activity.
 */
package com.yandex.messaging.ui.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.messaging.sdk.MessengerConfiguration
import com.yandex.messaging.sdk.SettingsConfiguration
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.startMessengerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class SettingsUiTest {

    private val activity = startMessengerActivity()

    private val router = activity.component().router

    /** The settings screen, shown in the activity. */
    private fun settings(configuration: SettingsConfiguration = SettingsConfiguration()): View {
        // The toolbar's back button gets the same router as the settings.
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, router) }
        return SettingsUi(activity, toolbarUi, MessengerConfiguration(configuration), router).rootView()
    }

    /**
     * The screen that a button navigates to is the container's first child.
     */
    private fun shownScreen() = activity.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0)

    /**
     * Collects texts depth-first in child order. Views that are neither text views nor groups add
     * nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aboutButtonOpensTheAboutScreen() {
        val settings = settings()
        // With the default configuration, the debug panel button is GONE.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.messaging_profile_debug_panel_button).visibility)
        settings.findViewById<View>(R.id.messaging_profile_about_button).performClick()
        // The about screen is recognised by its "License agreement" text.
        assertTrue("License agreement" in shownScreen().texts())
    }

    @Test
    fun debugPanelOpensOnlyWhenTheConfigurationOffersIt() {
        // Only this flag differs from the default, and it is what makes the debug panel button
        // usable.
        val settings = settings(SettingsConfiguration(debugViewEnabled = true))
        assertTrue("Settings" in settings.texts())
        settings.findViewById<View>(R.id.messaging_profile_debug_panel_button).performClick()
        assertTrue("Debug Panel" in shownScreen().texts())
    }
}
