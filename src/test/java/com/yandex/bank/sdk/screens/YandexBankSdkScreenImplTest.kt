package com.yandex.bank.sdk.screens

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import bankauth.BankUserTokenLoader
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.api.SdkInitDependencies
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import com.yandex.bank.sdk.navigation.NavigationFragment
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkenvironment.SdkEnvironment

/**
 * The host's way into the SDK: a link resolved by the facade, opened by the SDK's screen router in
 * the host's container.
 */
@RunWith(RobolectricTestRunner::class)
class YandexBankSdkScreenImplTest {

    private lateinit var activity: FragmentActivity
    private lateinit var container: FrameLayout

    @Before
    fun setUp() {
        YandexBankSdk.init(
            SdkInitDependencies(
                RuntimeEnvironment.getApplication(),
                object : BankUserTokenLoader {
                    override fun requestNewToken(uid: Long, clientId: String, secretId: String) = ""
                    override fun setToken(token: String) = Unit
                    override fun getTokenFlow() = MutableStateFlow<Long?>(null)
                },
                SdkEnvironment.BlackBox,
                { "ru" },
                { "test" },
                MutableStateFlow(YandexBankSdkTheme.LIGHT)
            )
        )
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
    }

    private fun open(link: String) {
        val intent = YandexBankSdk.resolveUri(Uri.parse(link))!!
        YandexBankSdk.daggerSdkComponent.screenRouter.open(activity, intent)!!.show(container, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun fullscreenLinkOpensThePageInTheBrowser() {
        open("bank://screen.open/open_url_fullscreen?url=https%3A%2F%2Fexample.org%2Fcard")

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, started.component?.className)
        assertEquals(Uri.parse("https://example.org/card"), started.data)
    }

    @Test
    fun linkWithoutScreenClosesTheSdk() {
        open("bank://screen.open/transaction?id=t1")

        assertNull(activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
