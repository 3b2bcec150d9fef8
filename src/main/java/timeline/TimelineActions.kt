package timeline

import android.os.Handler
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.profile.Profile

/** The actions of a chat's timeline that run on the messenger's logic thread. */
class TimelineActions(val actions: Actions, val chatRequest: ChatRequest) {

    /** What the actions need: the logic thread, the profile, and what reads a message again from the server and shows it. */
    class Actions(val logicHandlerLazy: dagger.Lazy<Handler>, val profile: Profile, val reload: suspend (Long) -> Unit)
}
