package viewstate

import com.yandex.bank.core.stories.StoriesComponentView
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.widgets.common.ErrorView

/** What the stories screen shows: a spinner, the load's error, or the pages over [Content.primaryColor]. */
sealed interface StoriesViewState {
    object Loading : StoriesViewState
    data class Error(val errorState: ErrorView.State?) : StoriesViewState
    data class Content(val state: StoriesComponentView.State, val primaryColor: ColorModel) : StoriesViewState
}
