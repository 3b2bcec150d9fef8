/*
 * Produces a stream of display data for one carousel user. It first looks up the current personal
 * user id once, then picks a branch: if the item is that user it observes saved-messages data,
 * otherwise it loads the user's avatar. Each branch wraps a callback registration in callbackFlow
 * and closes the returned cursor when collection stops.
 */
package com.yandex.messaging.ui.usercarousel

import com.yandex.messaging.domain.personal.PersonalUserRepository
import com.yandex.messaging.internal.SavedMessages
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.domain.personal.getCurrentPersonalUserId
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import wj0.AvatarCallback

class GetCarouselItemDisplayDataUseCase(
    private val avatarLoader: AvatarLoader,
    private val savedMessagesRepository: SavedMessagesRepository,
    private val personalUserRepository: PersonalUserRepository
) {

    data class Params(val user: BusinessItem.User, val avatarSize: Int)

    fun run(params: Params): Flow<Any> = flow<Any> {
        emit(getCurrentPersonalUserId(personalUserRepository))
    }.flatMapLatest { personalUserId ->
        if (params.user.userId == personalUserId) {
            getSavedMessagesDisplayDataFlow(params)
        } else {
            getUserDisplayDataFlow(params.user, params.avatarSize)
        }
    }

    private fun getSavedMessagesDisplayDataFlow(params: Params): Flow<Any> = callbackFlow {
        val cursor = savedMessagesRepository.observe(
            SavedMessages,
            params.avatarSize,
            SavedMessagesCallback(this)
        )
        // This runs when the collector cancels or the channel closes; a null cursor leaves nothing
        // to close.
        awaitClose { cursor?.close() }
    }

    private fun getUserDisplayDataFlow(user: BusinessItem.User, avatarSize: Int) = callbackFlow {
        val cursor = avatarLoader.load(user.userId, avatarSize, AvatarCallback(this))
        awaitClose { cursor?.close() }
    }
}
