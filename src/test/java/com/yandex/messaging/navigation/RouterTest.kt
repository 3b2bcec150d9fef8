package com.yandex.messaging.navigation

import about.OpenAboutAction
import android.app.Activity
import android.view.ViewGroup
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import di.ActivityComponentImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private val router = ActivityComponentImpl(activity).router

    private fun shownScreen() = activity.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

    @Test
    fun backButtonShowsTheScreenBeforeThenClosesTheActivity() {
        val backButton = BaseBackButtonBrick(activity, router).getView()
        router.openAbout(OpenAboutAction(MetricaEvent.SettingsMetricaKeys.SETTINGS))
        val first = shownScreen()
        router.openAbout(OpenAboutAction(MetricaEvent.SettingsMetricaKeys.SETTINGS))
        assertNotSame(first, shownScreen())

        backButton.performClick()
        assertEquals(first, shownScreen())
        assertFalse(activity.isFinishing)

        backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
