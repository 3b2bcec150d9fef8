package com.yandex.plus.home.api.view

import action.NavigationAction
import action.PlusAction
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import badges.BadgeRepository
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.badge.BadgeAmountPreferences
import com.yandex.plus.home.badge.BadgeDataInteractor
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import com.yandex.plus.home.badge.widget.BadgeViewPositionResolver
import com.yandex.plus.home.badge.widget.CashbackAmountView
import com.yandex.plus.home.badge.widget.PlusBadgePresenter
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.network.repository.PlusRepository
import com.yandex.plus.resources.core.PlusSdkStringsResolverImpl
import com.yandex.plus.ui.core.theme.PlusTheme
import converter.ActionConverter
import counter.CounterRepository
import imageloader.ImageLoader
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import plusbadge.AmountFormatter
import router.ActionRouter
import ru.yandex.mobile.gasstations.R
import sdkdata.SdkDataCache
import theme.DefaultThemeResolver
import theme.ThemedContextConverter
import unnamed.PlusBadgeRenderer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusBadgeViewTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The plus backend as the SDK's repository asks it: the user's Plus state and each place's badge. */
    private class Backend(private val plusState: PlusState, private val badges: Map<String, Badge>) : BadgeRepository {
        override suspend fun getPlusState(isAuthorized: Boolean): PlusState = plusState
        override suspend fun getBadge(place: String) = BadgeRepository.BadgeResponse(badges[place], emptyList())
    }

    private fun badge(text: String? = null, link: String? = null) = Badge(text, false, null, null, null, link, true, null, null)

    private val routed = mutableListOf<NavigationAction>()

    private fun showBadge(backend: Backend, place: String, notifications: Boolean = false): PlusBadgeView {
        val repository = PlusRepository(
            backend, SdkDataCache(), CounterRepository(), Dispatchers.Main, Dispatchers.Main,
            MutableStateFlow(UserState.Authorized("token", 42L)), BadgeEvgenDiagnostic(),
        )
        val strings = PlusSdkStringsResolverImpl(app, PlusSdkBrandType.YANDEX)
        val router = object : ActionRouter {
            override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) {
                routed += action
            }
        }
        val presenter = PlusBadgePresenter(
            app, BadgeDataInteractor(repository), BadgeAmountPreferences(app), ImageLoader { ImageLoader.ImageRequest {} },
            router, ActionConverter<String, PlusAction> { PlusAction.Open.Url(it, "badge") }, null, strings, place,
            BadgeViewPositionResolver(), PlusBadgeRenderer(), Dispatchers.Main,
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = PlusBadgeView(
            activity, presenter, MutableStateFlow(PlusTheme.LIGHT),
            ThemedContextConverter(DefaultThemeResolver(R.style.PlusSDK_Theme_Home_Light, R.style.PlusSDK_Theme_Home_Dark)),
            AmountFormatter(Locale.US), strings, PlusSdkBrandType.YANDEX, Dispatchers.Main,
        )
        activity.setContentView(view)
        view.setShowNotification(notifications)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private val PlusBadgeView.cashback get() = findViewById<CashbackAmountView>(R.id.plus_badge_cashback_view)

    @Test
    fun theBadgeShowsTheBalanceThatTheRepositoryLoadsForItsPlaceAndAClickOpensItsLink() {
        val link = "https://plus.example/badge"
        val backend = Backend(PlusState(listOf(Balance(1250.0, "RUB")), Subscription.PLUS, 0), mapOf("main" to badge(link = link)))

        val view = showBadge(backend, "main")

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("1,250", view.cashback.text)
        assertTrue(view.cashback.hasGlyph)

        view.performClick()
        assertEquals(listOf(PlusAction.Open.Url(link, "badge")), routed)
    }

    @Test
    fun aBadgeTextWinsOverTheBalanceTheCounterShowsWhenNotifiedAndAPlaceWithoutBadgeIsHidden() {
        val backend = Backend(PlusState(listOf(Balance(10.0, "RUB")), Subscription.NO_PLUS, 3), mapOf("main" to badge("Get Plus")))

        val shown = showBadge(backend, "main", notifications = true)
        assertEquals("Get Plus", shown.cashback.text)
        val counter = (0 until shown.childCount).map { shown.getChildAt(it) }.filterIsInstance<TextView>().single()
        assertEquals(View.VISIBLE, counter.visibility)
        assertEquals("3", counter.text)

        assertEquals(View.GONE, showBadge(backend, "elsewhere").visibility)
    }
}
