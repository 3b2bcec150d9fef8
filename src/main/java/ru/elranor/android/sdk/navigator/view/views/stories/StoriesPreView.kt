/*
 * Shows story previews in a horizontal list and opens the full-screen viewer on tap. Assigning
 * stories wraps each PlusStory in a preview item for an adapter whose one factory sits under view
 * type 12. Preview size comes from StoriesView XML attributes, or else from dimension resources. A
 * tap calls onStoryClick, then sends the preview's screen rect, the tapped story and the whole
 * list to StoriesActivity.
 */
package ru.elranor.android.sdk.navigator.view.views.stories

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.getDimen as getDimension
import contextutils.getDrawableCompat
import stories.PlusStoryListItem as StoryPreviewItem
import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.models.data.PlusStory
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.StoryPreViewHolder.StoryPreViewFactory
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R

class StoriesPreView constructor(
    context: Context,
    attrs: AttributeSet?,
) : RecyclerView(context, attrs) {

    private val inflaterLazy: Lazy<LayoutInflater> = lazy { LayoutInflater.from(context) }
    private val inflater: LayoutInflater get() = inflaterLazy.value

    var stories: List<PlusStory> = emptyList()
        set(value) {
            field = value
            // Empty input submits an empty list either way; the field keeps the raw list that the
            // tap handler reads when a story is tapped.
            adapter.submitList(value.takeIf { it.isNotEmpty() }?.map { StoryPreviewItem(it) } ?: emptyList())
        }

    /**
     * Runs on every tap, even when stories is empty and no viewer is launched.
     */
    var onStoryClick: (PlusStory) -> Unit = {}

    /**
     * The typed array is recycled in finally, even if a read or the adapter constructor throws.
     */
    private val adapter: AddressListAdapter = context.theme.obtainStyledAttributes(
        attrs, R.styleable.StoriesView, 0, 0
    ).let { typedArray ->
        try {
            // A value set in XML wins; otherwise the dimension resource is used.
            val storyPreviewWidth = typedArray.getDimensionPixelSize(
                R.styleable.StoriesView_storyPreviewWidth,
                context.getDimension(R.dimen.tanker_story_preview_width).toInt()
            )
            val storyPreviewHeight = typedArray.getDimensionPixelSize(
                R.styleable.StoriesView_storyPreviewHeight,
                context.getDimension(R.dimen.tanker_story_preview_height).toInt()
            )
            AddressListAdapter(
                mapOf(
                    12 to StoryPreViewFactory(
                        inflater,
                        { story, placeholdersRect ->
                            onStoryClick(story)
                            (stories.takeIf(List<PlusStory>::isNotEmpty))?.let {
                                // The rect lets the viewer start from the tapped preview's
                                // position, and the list is the one held at tap time.
                                val storyConfig = StoryConfig(
                                    placeholdersRect.left,
                                    placeholdersRect.top,
                                    placeholdersRect.width(),
                                    placeholdersRect.height(),
                                    story,
                                    it
                                )
                                context.startActivity(
                                    Intent(context, StoriesActivity::class.java).apply {
                                        // StoryConfig is Serializable, so it travels in the intent
                                        // under this key.
                                        putExtra("STORY_EXTRA", storyConfig)
                                    }
                                )
                            }
                        },
                        storyPreviewWidth,
                        storyPreviewHeight
                    )
                )
            )
        } finally {
            typedArray.recycle()
        }
    }

    init {
        setHasFixedSize(true)
        setNestedScrollingEnabled(false)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setAdapter(adapter)
        // With a null animator, item changes are not animated.
        setItemAnimator(null)
        addItemDecoration(
            DividerItemDecoration(
                context.getDrawableCompat(R.drawable.tanker_divider_horizontal_8_dp),
                null,
                12
            )
        )
    }
}
