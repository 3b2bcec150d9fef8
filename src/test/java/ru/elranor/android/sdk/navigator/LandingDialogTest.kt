/*
 * Opens LandingFragmentScreen through the host activity's router, once with a URL and once with an
 * empty string, then inspects the host's fragments. @Config runs these tests on a plain
 * Application rather than the app's own class. The first test reads the loaded URL from the web
 * view's shadow; the second checks that no LandingFragmentDialog is left.
 */
package ru.elranor.android.sdk.navigator

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.view.navigation.LandingFragmentScreen
import ru.elranor.android.sdk.navigator.view.views.landing.LandingFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.web.TankerBottomWebDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import ru.yandex.mobile.gasstations.R

/** A station's landing sheet: it opens the page its link names, and closes itself when the link names none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LandingDialogTest {

    private val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()

    @Test
    fun theLandingSheetOpensItsPage() {
        host.router.navigateTo(LandingFragmentScreen("https://fuel.example/landing"))

        // The page opens as a TankerBottomWebDialogFragment, and its view must exist before the
        // web view inside it can be read.
        waitFor { host.supportFragmentManager.fragments.any { it is TankerBottomWebDialogFragment && it.view != null } }
        val page = host.supportFragmentManager.fragments.filterIsInstance<TankerBottomWebDialogFragment>().single().requireView()
        assertEquals("https://fuel.example/landing", shadowOf(page.findViewById<SdkWebView>(R.id.tankerWebViewInternal)).lastLoadedUrl)
    }

    @Test
    fun aLandingWithoutAPageClosesItself() {
        host.router.navigateTo(LandingFragmentScreen(""))
        // Idling the main looper runs the work the navigation posted, including the dialog closing
        // itself, before the fragments are checked.
        ShadowLooper.idleMainLooper()

        assertTrue(host.supportFragmentManager.fragments.none { it is LandingFragmentDialog })
    }
}
