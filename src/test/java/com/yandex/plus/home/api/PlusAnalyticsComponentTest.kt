package com.yandex.plus.home.api

import android.app.Application
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.AnalyticsReporter
import com.yandex.plus.core.analytics.AnalyticsSink
import com.yandex.plus.home.analytics.diagnostic.webview.WebViewSource
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sdk.AnalyticsDependencies
import sdk.SdkComponentLifecycleEventFlowHolder
import unnamed.AnalyticsGlobalParamsProvider
import unnamed.DiagnosticGlobalParamsProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusAnalyticsComponentTest {

    private class Reporter : AnalyticsReporter {
        val events = mutableListOf<Pair<String, Map<String, Any>>>()
        override fun reportEvent(eventName: String, attributes: Map<String, Any>) { events += eventName to attributes }
        override fun reportEvent(eventName: String, value: String) { events += eventName to mapOf("value" to value) }
    }

    private class Sink : AnalyticsSink {
        val avatars = mutableListOf<String?>()
        override fun update(avatarUrl: String) { avatars += avatarUrl }
        override fun clear() { avatars += null }
    }

    private fun component(
        state: MutableStateFlow<UserState>,
        reporter: Reporter,
        sink: Sink,
        lifecycle: SdkComponentLifecycleEventFlowHolder,
    ) = PlusAnalyticsComponent(
        object : AnalyticsDependencies { override val stateFlow = state },
        { object : AnalyticsGlobalParamsProvider {} },
        { object : DiagnosticGlobalParamsProvider {} },
        { sink },
        { null },
        { reporter },
        lifecycle,
        Dispatchers.Unconfined,
    )

    @Test
    fun pageErrorsPurchasesAndPageMetricsGoToTheHostReporter() {
        val reporter = Reporter()
        val analytics = component(MutableStateFlow(UserState.Unauthorized), reporter, Sink(), SdkComponentLifecycleEventFlowHolder())

        analytics.getWebViewDiagnostic(WebViewSource.STORIES).reportHttpError(true, "https://plus.example/story", "GET", 502, null)
        analytics.productPaymentFlowStat.reportPurchaseSuccess(
            PlusPaymentStat.Source.HOME, PlusPaymentStat.PurchaseType.NATIVE, PlusPaymentStat.ButtonType.NATIVE, "t1", listOf("a"), true,
        )
        analytics.webEventSender.send(OutMessage.SendMetricsEvent(null, "Page.Shown", "{}"))

        assertEquals(listOf("WebView.HttpError", "PlusHome.PaymentFlow.Success", "Page.Shown"), reporter.events.map { it.first })
        assertEquals("Story", reporter.events[0].second["webview_type"])
        assertEquals(false, reporter.events[1].second["tarifficator"])
    }

    @Test
    fun theAvatarFollowsTheAccountOnlyWhileSomeSdkComponentLives() {
        val state = MutableStateFlow<UserState>(UserState.Authorized("token", 1L, avatarUrl = "https://avatar.example/1"))
        val sink = Sink()
        val lifecycle = SdkComponentLifecycleEventFlowHolder()
        component(state, Reporter(), sink, lifecycle)
        assertTrue(sink.avatars.isEmpty())

        lifecycle.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.FIRST_COMPONENT_CREATED)
        assertTrue(PlusSdkSingleInstanceComponent.isSdkComponentActive)
        state.value = UserState.Unauthorized
        lifecycle.eventFlow.tryEmit(PlusSdkComponentLifecycleEvent.LAST_COMPONENT_DESTROYED)
        state.value = UserState.Authorized("token", 2L, avatarUrl = "https://avatar.example/2")

        assertEquals(listOf("https://avatar.example/1", null), sink.avatars)
        assertFalse(PlusSdkSingleInstanceComponent.isSdkComponentActive)
    }
}
