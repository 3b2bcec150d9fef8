/*
 * Checks the onboarding stories deep link, whose pages come from the fake server's set named by
 * stories_id. A page's primary button opens that page's link. A tap on the right edge turns
 * forward, a tap on the left edge turns back, and neither goes past the ends of the set. An
 * unknown set shows the error, and the retry loads it again once the server has it.
 */
package com.yandex.bank.feature.stories

import android.view.MotionEvent
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class StoriesFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun openStories() {
        host.open("bank://screen.open/onboarding?stories_id=welcome")
        // The stories view is shown only after the set has loaded, so the title is read after this
        // wait.
        host.idleUntil { host.shown(R.id.storiesView) }
    }

    @Test
    fun onboardingLinkShowsTheServersPageWhoseButtonOpensItsLink() {
        // Each pair is a page title and the link opened by that page's button.
        host.server.addStories("welcome", "Счёт в кармане" to "bank://screen.open/about")
        openStories()
        assertEquals("Счёт в кармане", host.text(R.id.storyTitle))

        host.view(R.id.storyPrimaryButton).performClick()
        host.idleUntil { host.screen() is AboutFragment }
    }

    @Test
    fun tapsTurnPagesWithinTheSetAndTheLastPagesButtonCloses() {
        host.server.addStories("welcome", "Первая" to "bank://screen.open/about", "Последняя" to "bank://screen.open/close")
        openStories()
        // Laying out the view at 900 by 1600 gives taps a width to be measured against. Without a
        // layout, the view would have zero width.
        val stories = host.view(R.id.storiesView).apply { layout(0, 0, 900, 1600) }
        fun tap(x: Float) {
            // Only an ACTION_UP is sent, straight to onTouchEvent, and the idle lets the page
            // change show.
            stories.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 800f, 0))
            host.idle()
        }

        tap(899f)
        assertEquals("Последняя", host.text(R.id.storyTitle))
        tap(899f)
        // A forward tap on the last page stays on that page. It neither wraps nor closes.
        assertEquals("Последняя", host.text(R.id.storyTitle))
        tap(0f)
        assertEquals("Первая", host.text(R.id.storyTitle))

        tap(899f)
        host.view(R.id.storyPrimaryButton).performClick()
        // The last page's link is the close link, so the stories screen closes and no screen is
        // left.
        host.idleUntil { host.screen() == null }
    }

    @Test
    fun unknownSetShowsTheErrorAndRetryLoadsAgain() {
        // No set is seeded yet, so the load fails and the error shows.
        host.open("bank://screen.open/onboarding?stories_id=welcome")
        host.idleUntil { host.shown(R.id.errorView) }

        // The set is added before the retry, so the retry's load finds it.
        host.server.addStories("welcome", "Первая" to "bank://screen.open/close")
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.shown(R.id.storiesView) }
        assertEquals("Первая", host.text(R.id.storyTitle))
    }
}
