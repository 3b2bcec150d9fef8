package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import kotlinx.android.synthetic.main.tanker_view_story.view.tankerProgressContainer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import holders.StoryPageHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.models.data.PlusStory
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesActivity
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesPreView
import ru.yandex.mobile.gasstations.R

/** The stories strip (StoriesPreView) as the host's screens show it, and the stories it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoriesTest {

    @Test
    fun aTappedPreviewOpensItsStoryWhoseTapTurnsThePage() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val strip = StoriesPreView(host, null)
        host.setContentView(strip)
        val tapped = mutableListOf<String>()
        strip.onStoryClick = { tapped += it.storyId }
        strip.stories = listOf(
            PlusStory("s1", null, null, null, listOf("https://img.example/a", "https://img.example/b")),
            PlusStory("s2", null, null, null, listOf("https://img.example/c")),
        )
        layOut(host.window.decorView)
        strip.getChildAt(0).performClick()

        assertEquals(listOf("s1"), tapped)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(StoriesActivity::class.java.name, opened.component?.className)

        val stories = Robolectric.buildActivity(StoriesActivity::class.java, opened).setup().visible().get()
        val pager = stories.findViewById<ViewPager2>(R.id.tankerViewPager)
        val page = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as StoryPageHolder).pageState
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals("https://img.example/a", page.viewModel.currentPageUrl.value)

        tapRightHalf(page)
        assertEquals("https://img.example/b", page.viewModel.currentPageUrl.value)
        assertEquals(100, (page.tankerProgressContainer.getChildAt(0) as ProgressBar).progress)
        page.viewModel.timerState.reset()
    }

    private fun layOut(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun tapRightHalf(view: View) {
        val x = view.width * 0.75f
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100f, 0))
        shadowOf(android.os.Looper.getMainLooper()).runToEndOfTasks()
    }
}
