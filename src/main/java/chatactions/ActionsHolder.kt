package chatactions

import com.yandex.messaging.domain.actions.ActionsExecutor
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.launch

/**
 * Runs the chat actions that Actions posts, each as the profile's signed-in user, through the [executor]: an action
 * like one still running on the same chat is dropped. A failed action changes nothing more.
 */
class ActionsHolder(private val profile: Profile, private val executor: ActionsExecutor) {

    fun perform(action: ChatAction) {
        action.profile = profile
        executor.scope.launch { runCatching { executor.execute(action) } }
    }
}
