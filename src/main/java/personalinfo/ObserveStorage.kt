package personalinfo

import com.yandex.messaging.internal.PersonalInfoUseCase
import com.yandex.messaging.internal.storage.ChatStorageState
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The signed-in user's storage state, again for each user who signs in. */
fun PersonalInfoUseCase.observeStorage(): Flow<ChatStorageState> = callbackFlow {
    val subscription = profile.userComponentHolder.subscribe { trySend(ChatStorageState(it.guid())) }
    awaitClose { subscription.close() }
}

/** The signed-in user's guid, or null while no one is signed in. */
fun currentUserGuid(profile: Profile): String? {
    var guid: String? = null
    profile.userComponentHolder.subscribe { guid = it.guid() }.close()
    return guid
}
