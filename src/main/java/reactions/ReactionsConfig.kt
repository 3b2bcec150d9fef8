package reactions

import com.yandex.messaging.internal.authorized.AuthorizedObservable
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.BackendConfig
import kotlinx.coroutines.CoroutineScope

/** The reactions that the server's config offers to a signed-in user. */
class ReactionsConfigObservable(
    val backendConfigProvider: BackendConfigProvider,
    val authorizedObservable: AuthorizedObservable,
    val scope: CoroutineScope,
) {
    interface Listener {
        fun setAvailableReactions(reactionIds: List<Int>)
    }

    /** Gives the listener the config's reactions once a user is signed in. */
    class Delegate(private val config: BackendConfig.ReactionsConfig, private val listener: Listener) : AuthorizedObservable.Delegate {
        override suspend fun onUserComponent(component: UserComponent, chat: AuthorizedObservable) = listener.setAvailableReactions(config.reactions)
    }

    /** The server's config as the SDK holds it. */
    fun interface BackendConfigProvider {
        fun getConfig(): BackendConfig
    }
}

/** Builds the reactions of a message's menu. */
class ReactionsComposer
