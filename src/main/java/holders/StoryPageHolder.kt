package holders

import android.view.LayoutInflater
import android.view.ViewGroup
import items.StoryListItem
import kotlinx.android.synthetic.main.tanker_view_story.view.tankerProgressContainer
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.view.views.stories.story.StoryView
import storyprogress.StoryProgressView

/**
 * A story in the stories pager: its pages one at a time with a progress bar each. [next] and [prev]
 * leave the story at its ends, [pageSelect] reports the page shown, [update] closes the stories.
 */
internal class StoryPageHolder(val pageState: StoryView) : BaseViewHolder<StoryListItem>(pageState) {

    override fun bind(model: StoryListItem) {
        val pages = model.story.pages.orEmpty()
        pageState.viewModel.apply {
            timerState.reset()
            story = model.story
            pageIndex = 0
            pages.firstOrNull()?.let { currentPageUrl.value = it }
        }
        pageState.tankerProgressContainer.removeAllViews()
        pages.forEach { _ -> pageState.tankerProgressContainer.addView(StoryProgressView(pageState.context), progressParams()) }
    }

    private fun progressParams() = android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
        marginStart = 2
        marginEnd = 2
    }

    class Factory(
        inflater: LayoutInflater,
        private val next: () -> Unit,
        private val prev: () -> Unit,
        private val pageSelect: (Int) -> Unit,
        private val update: () -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            StoryPageHolder(StoryView(parent.context, next, prev, pageSelect, update))
    }
}
