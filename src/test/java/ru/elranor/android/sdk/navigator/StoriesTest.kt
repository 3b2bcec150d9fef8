package ru.elranor.android.sdk.navigator

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import kotlinx.android.synthetic.main.tanker_view_story.view.tankerProgressContainer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import holders.StoryPageHolder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesActivity
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesPreView
import ru.elranor.android.sdk.navigator.view.views.stories.story.StoryView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheLink

/** The stories strip (StoriesPreView) as the business account that the app's link opens shows the server's stories, and the story it opens. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    /** A business account with two stories at the app's station server. */
    private val signedIn = SignedInApp().apply {
        station.putBusinessAccount(token, JsonParser.parseString(
            """{"name": "Fleet LLC", "story": [{"storyId": "s1", "pages": ["https://img.example/a", "https://img.example/b"]},
                                                {"storyId": "s2", "pages": ["https://img.example/c"]}]}"""
        ).asJsonObject, emptyList())
    }

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun aTappedPreviewOpensItsStoryWhoseTapTurnsThePage() {
        val (pager, page) = openStory(0)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals("https://img.example/a", page.viewModel.currentPageUrl.value)

        tap(page, 0.75f)
        assertEquals("https://img.example/b", page.viewModel.currentPageUrl.value)
        assertEquals(100, (page.tankerProgressContainer.getChildAt(0) as ProgressBar).progress)
        page.viewModel.timerState.reset()
    }

    @Test
    fun theSecondPreviewOpensTheSecondStoryWhoseBackTapReturnsToTheFirst() {
        val (pager, page) = openStory(1)
        assertEquals(1, pager.currentItem)
        assertEquals("https://img.example/c", page.viewModel.currentPageUrl.value)

        // Its first page has none before it: the tap goes back to the story before.
        tap(page, 0.25f)
        assertEquals(0, pager.currentItem)
        page.viewModel.timerState.reset()
    }

    @Test
    fun aBackTapAfterCrossingIntoTheNextStoryTurnsOnePageBackAndSettles() {
        val (pager, first) = openStory(0)
        tap(first, 0.75f)
        tap(first, 0.75f)
        assertEquals(1, pager.currentItem)
        val selected = mutableListOf<Int>()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Checked at each turn: a tap whose turns never settle fails here rather than running without end.
            override fun onPageSelected(position: Int) { selected += position; assertEquals(listOf(0), selected) }
        })

        // The second story's first page has none before it: the tap goes back to the first story's last page, once.
        tap(shown(pager), 0.25f)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(0), selected)
        assertEquals("https://img.example/b", shown(pager).viewModel.currentPageUrl.value)
    }

    /** Taps the story preview at [index] on the strip of the business account that the app's link opens: answers the opened pager and its page shown. */
    private fun openStory(index: Int): Pair<ViewPager2, StoryView> {
        val host = Robolectric.buildActivity(BusinessAccountActivity::class.java,
            openFromTheLink("yandexgasstations://b2bGoCabinet", BusinessAccountActivity::class.java)).setup().get()
        val strip = { layOut(host.window.decorView); host.findViewById<StoriesPreView>(R.id.storyRecyclerView) }
        waitFor { strip()?.childCount == 2 }
        strip().getChildAt(index).performClick()

        val stories = Robolectric.buildActivity(StoriesActivity::class.java, nextStarted(StoriesActivity::class.java)).setup().visible().get()
        val pager = stories.findViewById<ViewPager2>(R.id.tankerViewPager)
        return pager to shown(pager)
    }

    /** The story that [pager] shows. */
    private fun shown(pager: ViewPager2) = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem) as StoryPageHolder).pageState

    private fun layOut(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Taps [view] at the fraction [across] of its width. */
    private fun tap(view: View, across: Float) {
        val x = view.width * across
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100f, 0))
        shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks()
    }
}
