/*
 * Shows one page of a set of stories. The pages, the selected page and the close flag live in the
 * public state field, which is drawn only when applyState is called. A tap is turned into a
 * requested page index that goes to the changed-story listener. The view never moves selectedIndex
 * itself, so the caller must update state and call applyState again. The buttons and the close
 * button forward their taps to listeners set from outside.
 */
package com.yandex.bank.core.stories

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.loadImageInto
import com.yandex.bank.widgets.common.storybar.StoryProgressBar
import ru.yandex.mobile.gasstations.R
import storiesmodel.Button
import storiesmodel.Story

/**
 * Shows one page of a stories set with its buttons; a tap on the left third asks for the previous
 * page, elsewhere for the next one.
 */
class StoriesComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    class Binding(
        val storyProgressBar: StoryProgressBar,
        val closeButton: View,
        val image: ImageView,
        val title: TextView,
        val text: TextView,
        val primaryButton: TextView,
        val secondaryButton: TextView
    )

    /** The pages, the one shown, and the window insets the top row keeps clear of. */
    data class State(
        val stories: List<Story> = emptyList(),
        val selectedIndex: Int = 0,
        val showCloseButton: Boolean = true,
        val insets: Insets? = null
    )

    val binding: Binding
    /**
     * Assigning a new state draws nothing until applyState runs.
     */
    var state = State()

    /** When the first pages were shown. */
    var startTime = 0L

    /**
     * The default does nothing, so taps made before a listener is set are dropped.
     */
    private var changedStoryListener: (Int, ChangeStoryReason) -> Unit = { _, _ -> }

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_stories_component, this)
        binding = Binding(
            findViewById(R.id.storyProgressBar), findViewById(R.id.closeButton), findViewById(R.id.storyImage),
            findViewById(R.id.storyTitle), findViewById(R.id.storyText),
            findViewById(R.id.storyPrimaryButton), findViewById(R.id.storySecondaryButton)
        )
    }

    fun setPrimaryButtonClickListener(listener: () -> Unit) = binding.primaryButton.setOnClickListener { listener() }

    fun setSecondaryButtonClickListener(listener: () -> Unit) = binding.secondaryButton.setOnClickListener { listener() }

    fun setCloseButtonClickListener(listener: () -> Unit) = binding.closeButton.setOnClickListener { listener() }

    fun setChangedStoryListener(listener: (Int, ChangeStoryReason) -> Unit) {
        changedStoryListener = listener
    }

    /** These pages hold no div content, so no div action reaches [handler]. */
    @Suppress("UNUSED_PARAMETER")
    fun setDivkitActionHandler(handler: (Uri) -> Unit) = Unit

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // The left third means back: with a width of 900, an x below 300 asks for the previous
            // page.
            val back = event.x < width / 3f
            val index = state.selectedIndex + if (back) -1 else 1
            // At either end the requested index falls outside the list and the tap is ignored,
            // e.g. selectedIndex 0 going back gives -1.
            if (index in state.stories.indices) {
                changedStoryListener(index, if (back) ChangeStoryReason.TAP_TO_PREVIOUS else ChangeStoryReason.TAP_TO_NEXT)
            }
        }
        // Returning true for every event, including ACTION_DOWN, makes the view receive the rest
        // of the gesture, up to the ACTION_UP it acts on.
        return true
    }

    /** Shows the selected page of [state]. */
    fun applyState() {
        // This runs before the early return, so the close button follows the state even when no
        // image page is drawn.
        binding.closeButton.isVisible = state.showCloseButton
        // If the index is out of range or the page is not an image story, the image, texts and
        // buttons keep what they showed before.
        val story = state.stories.getOrNull(state.selectedIndex) as? Story.ImageStory ?: return
        loadImageInto(story.imageModel, binding.image)
        binding.title.text = story.title
        binding.text.text = story.text
        binding.text.isVisible = story.text != null
        bind(binding.primaryButton, story.buttons.primaryButton)
        bind(binding.secondaryButton, story.buttons.secondaryButton)
    }

    /**
     * A missing button hides its view and clears its text.
     */
    private fun bind(view: TextView, button: Button?) {
        view.isVisible = button != null
        view.text = button?.text
    }
}
