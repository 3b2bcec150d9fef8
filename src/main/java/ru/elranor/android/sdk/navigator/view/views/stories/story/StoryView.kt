/*
 * Shows one story's pages as full-screen images with a row of per-page progress bars, acting as
 * the view side of StoryViewModel. On attach it subscribes to the view model's LiveData: a new
 * page URL is loaded into the image, progress pairs update the matching progress bar, and page,
 * next and previous events are handed to the host callbacks. Touch input drives the view model: a
 * tap on the right or left half switches page, pressing or scrolling cancels the page timer,
 * lifting the finger restarts it, and a scroll at a closing angle closes the story.
 */
package ru.elranor.android.sdk.navigator.view.views.stories.story

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.core.view.GestureDetectorCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import extensions.getDimen as getDimension
import geometry.calculateAngle
import kotlinx.android.synthetic.main.tanker_view_story.view.*
import livedata.subscribe
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.yandex.mobile.gasstations.R
import storyprogress.StoryProgressView

@SuppressLint("ViewConstructor")
internal class StoryView(
    context: Context,
    private val nextPage: () -> Unit,
    private val previousPage: () -> Unit,
    private val onSubStoryClick: (Int) -> Unit,
    private val onCloseClick: () -> Unit,
) : BaseEditView(context) {

    private companion object {
        // Swipe angles (in degrees) that close the story
        val DEFAULT_SIZE = 225..315
    }

    override fun getViewModel() = viewModel

    internal val viewModel = StoryViewModel()

    /**
     * GestureListener is an inner class, so it reads viewModel and this view's measuredWidth
     * directly.
     */
    private val gestureDetector = GestureDetectorCompat(context, GestureListener())

    init {
        inflate(context, R.layout.tanker_view_story, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The close button calls the host callback directly, without going through the view model.
        tankerCloseIv.setOnClickListener { onCloseClick.invoke() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each URL replaces the shown image; the corner radius comes from the basic padding
        // dimension.
        viewModel.currentPageUrl.subscribe(this) { url ->
            Glide.with(tankerStoryIv)
                .load(url)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(
                            context
                                .getDimension(R.dimen.tanker_basic_padding).toInt()
                        )
                    )
                )
                .into(tankerStoryIv)
        }

        // The pair is (page index, progress); the as? cast with ?. skips indices that have no
        // StoryProgressView child.
        viewModel.progressEvent.subscribe(this) { (subStoryPosition, value) ->
            (tankerProgressContainer.getChildAt(subStoryPosition) as? StoryProgressView)?.setProgress(value)
        }

        viewModel.nextEvent.subscribe(this) {
            nextPage.invoke()
            // Set back to null after the callback, so the event holds Unit only until it has been
            // handled.
            viewModel.nextEvent.value = null
        }

        viewModel.previousEvent.subscribe(this) {
            previousPage.invoke()
            viewModel.previousEvent.value = null
        }

        viewModel.pageEvent.subscribe(this) { onSubStoryClick.invoke(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_UP is acted on here, and it still reaches the gesture detector below; it
        // restarts the timer that a press or scroll cancelled.
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                viewModel.resumeTimer()
            }
            else -> {
            }
        }
        return gestureDetector.onTouchEvent(event)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true from onDown lets the detector go on to deliver scroll and tap callbacks
         * for the gesture.
         */
        override fun onDown(event: MotionEvent): Boolean = true

        /**
         * Double taps are consumed without any action.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean = true

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Arguments are passed as start x, end x, start y, end y; the close callback runs only
            // when the angle, truncated to an Int, falls in the range.
            calculateAngle(e1.x.toInt(), e2.x.toInt(), e1.y.toInt(), e2.y.toInt())
                .takeIf { it.toInt() in DEFAULT_SIZE }
                ?.let { onCloseClick.invoke() }

            // The timer is cancelled on every scroll step, whether or not the story closes.
            viewModel.timerState.timer?.cancel()
            return true
        }

        override fun onShowPress(e: MotionEvent) {
            // Holding a finger down pauses the page timer until the finger is lifted.
            viewModel.timerState.timer?.cancel()
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            // Example: with a width of 1080, measuredWidth / 2 is 540, so a tap at x = 540 or more
            // goes Next and x = 539 goes Prev.
            viewModel.switchPage(
                if (event.x >= measuredWidth / 2) StoryViewModel.Direction.Next else StoryViewModel.Direction.Prev
            )
            return true
        }
    }
}
