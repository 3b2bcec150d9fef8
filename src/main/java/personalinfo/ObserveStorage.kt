package personalinfo

import com.yandex.messaging.internal.PersonalInfoUseCase
import com.yandex.messaging.internal.storage.ChatStorageState
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The signed-in user's storage state, again for each user who signs in. */
fun PersonalInfoUseCase.observeStorage(): Flow<ChatStorageState> =
    profile.userComponentHolder.components().map { ChatStorageState(it.guid()) }

/** The signed-in user's guid, or null while no one is signed in. */
fun currentUserGuid(profile: Profile): String? {
    var guid: String? = null
    profile.userComponentHolder.subscribe { guid = it.guid() }.close()
    return guid
}
