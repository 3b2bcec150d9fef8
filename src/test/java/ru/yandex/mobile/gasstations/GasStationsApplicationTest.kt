package ru.yandex.mobile.gasstations

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.PassportInitialization
import dependencies.AppDependencies
import io.appmetrica.analytics.ReportLog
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
    fun startBuildsTheGraphConfiguresSignInAndBecomesReady() {
        assertTrue(RuntimeEnvironment.getApplication() is GasStationsApplication)
        // No developer server chosen: sign-in is set up for production only.
        assertEquals(setOf(Environment.PRODUCTION), PassportInitialization.getComponent().properties.credentialsMap.keys)
        assertTrue(ReportLog.entries.any { it.kind == "activate" })
        assertNotNull(AppDependencies.appComponent().launchStateHolder().state.value)
    }

    @Test
    fun startInitialisesTheStationSdk() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK's own screens open through the context and graph that the start gave it.
        TankerSdk.openSupport(null)
        assertEquals(SupportChooserActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val initializer = (AppDependencies.appComponent() as AppComponentImpl).appInitializer
        val deadline = System.currentTimeMillis() + 5000
        while (initializer.initializationState.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The first sign-in state applied the app's settings to the SDK.
        assertNotNull(initializer.initializationState.value)
        assertTrue(TankerSdk.isExperimentEnabled(Experiment.Restore))
        assertEquals("3.42.1 (31054)", TankerSdk.deviceId)
    }
}
