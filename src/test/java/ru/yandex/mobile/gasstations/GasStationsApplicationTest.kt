package ru.yandex.mobile.gasstations

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.PassportInitialization
import dependencies.AppDependencies
import io.appmetrica.analytics.ReportLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}
