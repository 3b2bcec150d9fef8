/*
 * Turns a stories screen state into what its view shows. StoriesViewStateMapperImpl picks loading,
 * error or content from the stories resource, and only for content asks StoriesStateMapper for the
 * pages.
 */
package storiesui

import com.yandex.bank.core.stories.StoriesComponentView
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.feature.stories.internal.screens.StoriesState
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import resource.Resource
import resource.dataOrNull
import ru.yandex.mobile.gasstations.R
import viewstate.StoriesViewState

/** The pages of a loaded stories set, at the page selected. */
internal class StoriesStateMapper {
    /**
     * Pages come from the loaded data; a missing list gives no pages rather than failing.
     */
    fun map(state: StoriesState) = StoriesComponentView.State(
        stories = state.stories.dataOrNull?.stories.orEmpty(),
        selectedIndex = state.storyIndex,
        showCloseButton = state.showCloseButton
    )
}

internal class StoriesViewStateMapperImpl(private val mapper: StoriesStateMapper) : StateMapper<StoriesState, StoriesViewState> {
    /**
     * Content gets its background colour from the theme's primary background attribute.
     */
    override fun mapToViewState(state: StoriesState): StoriesViewState = when (val stories = state.stories) {
        is Resource.Loading -> StoriesViewState.Loading
        is Resource.Error -> StoriesViewState.Error(ErrorView.State(stories.throwable))
        is Resource.Success -> StoriesViewState.Content(mapper.map(state), ColorModel.Attr(R.attr.bankColor_background_primary))
    }
}
