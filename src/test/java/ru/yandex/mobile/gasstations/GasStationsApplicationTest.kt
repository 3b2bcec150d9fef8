/*
 * Checks that the application's start sets up the station SDK: opening support starts the SDK's
 * chooser activity at once, and after the app initializer publishes its first state, the Restore
 * experiment is enabled.
 */
package ru.yandex.mobile.gasstations

import dependencies.AppDependencies
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.Constants.Experiment
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.support.SupportChooserActivity
import di.AppComponentImpl

@RunWith(RobolectricTestRunner::class)
class GasStationsApplicationTest {

    @Test
    fun startInitialisesTheStationSdk() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK's own screens open through the context and graph that the start gave it.
        TankerSdk.openSupport(null)
        assertEquals(SupportChooserActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // initializationState stays null until the initializer has applied its first state.
        val initializer = (AppDependencies.appComponent() as AppComponentImpl).appInitializer
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, running queued main-thread work and sleeping 20 ms so that work on
        // other threads can post its result.
        while (initializer.initializationState.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The first sign-in state applied the app's settings to the SDK.
        assertNotNull(initializer.initializationState.value)
        assertTrue(TankerSdk.isExperimentEnabled(Experiment.Restore))
    }
}
