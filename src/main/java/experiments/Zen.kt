package experiments

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher

/** The image loader set up once for the pay SDK's avatars. */
object Zen {
    var avatarUrlSizes: List<Long> = emptyList()
        private set

    fun setup(context: Context, config: Any, avatarUrlSizes: List<Long>, dispatcher: CoroutineDispatcher) {
        this.avatarUrlSizes = avatarUrlSizes
    }
}
