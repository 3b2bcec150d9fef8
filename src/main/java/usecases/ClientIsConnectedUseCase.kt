package usecases

import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Whether the client is signed in to the server: false, then true once a user is. */
class ClientIsConnectedUseCase(val profile: Profile)

operator fun ClientIsConnectedUseCase.invoke(): Flow<Boolean> = callbackFlow {
    var connected = false
    val subscription = profile.userComponentHolder.subscribe {
        connected = true
        trySend(true)
    }
    if (!connected) trySend(false)
    awaitClose { subscription.close() }
}
