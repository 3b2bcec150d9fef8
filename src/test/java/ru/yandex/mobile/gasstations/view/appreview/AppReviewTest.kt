package ru.yandex.mobile.gasstations.view.appreview

import dependencies.AppDependencies
import di.AppComponentImpl
import io.appmetrica.analytics.ReportLog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.MainActivity

/** The store's in-app review that the map screen's start-up asks for where the station server offers it. */
@RunWith(RobolectricTestRunner::class)
class AppReviewTest {

    private val app = SignedInApp()

    @After
    fun tearDown() = app.close()

    @Test
    fun theMapScreensStartAsksForTheReviewAndAFailedOneIsRetriedOnlyLater() {
        app.station.putInAppReview(true)
        AppCore.settingsManager.refreshSettings()
        waitFor { TankerSdk.settings.getSettings()?.inAppReviewAvailable == true }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The review screen asks the store; this device has none: the review fails, the screen closes and the attempt
        // is kept, so none is asked for again now.
        val rating = (AppDependencies.appComponent() as AppComponentImpl).smartRatingManager
        waitFor { rating.storage.preferences.getLong("KEY_LAST_ATTEMPT_TIME", 0L) > 0 }
        assertEquals(mapOf("InAppReview" to "error"), ReportLog.entries.last { it.name == "gas-stations.opened-features" }.value)
        assertTrue(main.supportFragmentManager.fragments.none { it is AppReviewFragment } && !rating.canRequestReview())
    }
}
