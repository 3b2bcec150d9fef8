package com.yandex.plus.home

import action.PlusAction
import androidx.activity.ComponentActivity
import android.app.Application
import android.content.Intent
import auth.AuthorizationCallback
import badges.BadgeRepository
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.home.api.PlusAnalyticsComponent
import com.yandex.plus.home.api.PlusBenchmarkComponent
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.network.repository.PlusRepository
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.benchmark.PlusBenchmarker
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.ui.core.theme.PlusTheme
import counter.CounterRepository
import datacomponent.PlusDataComponentFactoryImpl
import java.lang.reflect.Proxy
import homeanalytics.HomeAnalyticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.AnalyticsDependencies
import sdk.PlusComponentDependencies
import sdk.PlusSdkComponentLifecycleListener
import sdk.PlusSdkDependencies
import sdk.SdkComponentLifecycleEventFlowHolder
import sdkdata.SdkDataCache
import unnamed.AnalyticsGlobalParamsProvider
import unnamed.DiagnosticGlobalParamsProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusSdkComponentInternalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val account = MutableStateFlow<UserState>(UserState.Authorized("token", 42L))

    /** An interface's members, answered by name from [answers]; an interface-typed member unanswered gets such an object itself. */
    private inline fun <reified T : Any> answering(vararg answers: Pair<String, Any?>): T = answering(T::class.java, answers.toMap())

    @Suppress("UNCHECKED_CAST")
    private fun <T> answering(type: Class<T>, answers: Map<String, Any?>): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            val name = method.name.removePrefix("get").replaceFirstChar { it.lowercase() }
            when {
                name in answers -> answers[name]
                method.returnType.isInterface -> answering(method.returnType, emptyMap())
                else -> null
            }
        } as T

    private class Lifecycle : PlusSdkComponentLifecycleListener {
        val events = mutableListOf<String>()
        override fun onAttach() { events += "attach" }
        override fun onDetach() { events += "detach" }
        override fun onStop() { events += "stop" }
        override fun onDestroy() { events += "destroy" }
    }

    private fun component(activity: ComponentActivity, listener: Lifecycle, hostOpener: ((String) -> Boolean)?): PlusSdkComponentInternal {
        val dependencies = answering<PlusSdkDependencies>(
            "context" to app, "environment" to Environment.TESTING, "serviceName" to "zapravki", "versionName" to "1.0",
            "packageName" to app.packageName, "stateFlow" to account, "externalLinkOpener" to hostOpener, "theme" to MutableStateFlow(PlusTheme.AUTO),
            "getAuthorizedUrl" to { url: String, tld: String, uid: Long -> "$url?tld=$tld&uid=$uid" },
        )
        val dispatchers = object : DispatchersProvider {
            override val defaultDispatcher = Dispatchers.Unconfined
            override val ioDispatcher = Dispatchers.Unconfined
            override val mainDispatcher = Dispatchers.Unconfined
        }
        val repository = PlusRepository(
            object : BadgeRepository {
                override suspend fun getPlusState(isAuthorized: Boolean) = error("not asked")
                override suspend fun getBadge(place: String) = error("not asked")
            },
            SdkDataCache(), CounterRepository(), Dispatchers.Unconfined, Dispatchers.Unconfined, account, BadgeEvgenDiagnostic(),
        )
        val analytics = PlusAnalyticsComponent(
            object : AnalyticsDependencies { override val stateFlow = account },
            { object : AnalyticsGlobalParamsProvider {} }, { object : DiagnosticGlobalParamsProvider {} },
            { null }, { null }, { answering() }, SdkComponentLifecycleEventFlowHolder(), Dispatchers.Unconfined,
        )
        val benchmarks = PlusBenchmarkComponent(PlusBenchmarker({ false }, emptyList(), dispatchers))
        val payAdapter = answering<PlusPaySdkAdapter>("brandType" to PlusSdkBrandType.YANDEX)
        val data = PlusDataComponentFactoryImpl({ PlusCommonFlags.DEFAULT }, { PlusSdkFlags.DEFAULT })
            .create(dependencies, analytics, benchmarks, HomeAnalyticsManager(), SdkComponentLifecycleEventFlowHolder(), payAdapter, payAdapter, answering(), dispatchers)
        return object : PlusSdkComponentInternal(
            dependencies,
            PlusComponentDependencies(ActivityLifecycle(activity), answering<AuthorizationCallback>(), answering()),
            data, analytics, listener, answering(), benchmarks, BadgeDataInteractor(repository), answering(),
            UpdateTargetNotifier(), answering(), answering(), answering<MessagesAdapter>(), null, null,
            answering<PlusPaySdkAdapter>(), answering(), dispatchers,
        ) {}
    }

    @Test
    fun aBadgeLinkOpensInTheBrowserWithTheUsersAuthorizationUnlessTheHostOpensIt() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).get()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val link = "https://plus.example/badge"

        component(activity, Lifecycle(), hostOpener = null).badgeLinkRouter.route(PlusAction.Open.Url(link, "badge"), NavigationReason.WIDGET_CLICK, scope)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("$link?tld=example&uid=42", opened.dataString)

        val byHost = mutableListOf<String>()
        component(activity, Lifecycle()) { byHost += it; true }.badgeLinkRouter.route(PlusAction.Open.Url(link, "badge"), NavigationReason.WIDGET_CLICK, scope)
        assertEquals(listOf(link), byHost)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun onlyAttachStopDetachAndDestroyOfTheHostActivityReachTheSdk() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java)
        val listener = Lifecycle()
        component(controller.get(), listener, hostOpener = null)

        controller.setup().pause().stop().destroy()

        assertEquals(listOf("attach", "stop", "detach", "destroy"), listener.events)
    }
}
