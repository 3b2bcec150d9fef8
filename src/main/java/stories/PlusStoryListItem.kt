package stories

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.PlusStory

/** A story's preview in the strip of stories (view type 12). */
data class PlusStoryListItem(val story: PlusStory?, override val type: Int = 12) : ListItem
