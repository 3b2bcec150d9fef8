package ru.elranor.android.sdk.navigator

import android.app.Application
import org.robolectric.annotation.Config
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.view.navigation.CharityScreen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import ru.yandex.mobile.gasstations.R

/** Web pages in bottom sheets: the charity page opens with the user's token and tells the caller when it closes; the bottom web page opens its URL. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class CharityDialogTest {

    @Test
    fun charityPageOpensWithTheUsersTokenAndReportsItsClosing() {
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-9", "user", null, 9L)
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
        var closed = false
        host.router.setResultListener("RESULT_HELP_NEARBY_SCREEN") { closed = true }

        host.router.navigateTo(CharityScreen("https://charity.example/help"))
        ShadowLooper.idleMainLooper()
        val web = shadowOf(host.supportFragmentManager.fragments.single().requireView().findViewById<WebView>(R.id.webView))
        assertEquals("https://charity.example/help", web.lastLoadedUrl)
        assertEquals("Bearer token-9", web.lastAdditionalHttpHeaders["X-YaTaxi-Authorization"])

        host.router.exit()
        ShadowLooper.idleMainLooper()
        assertTrue(host.supportFragmentManager.fragments.isEmpty())
        assertTrue(closed)
    }

    @Test
    fun bottomWebPageOpensItsUrl() {
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()

        host.router.navigateTo(WebBottomScreen("https://fuel.example/promo", "Promo"))
        ShadowLooper.idleMainLooper()

        val page = host.supportFragmentManager.fragments.single().requireView()
        assertEquals("https://fuel.example/promo", shadowOf(page.findViewById<SdkWebView>(R.id.tankerWebViewInternal)).lastLoadedUrl)
    }
}
