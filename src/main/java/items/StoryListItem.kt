package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.PlusStory

/** A story as a page of the stories screen's pager (view type 13). */
data class StoryListItem(val story: PlusStory, override val type: Int = 13) : ListItem
