package com.yandex.passport.internal.ui.bouncer

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import kotlinx.coroutines.flow.MutableSharedFlow

/** Where the picker's views send the user's wishes, for its screen to act on. */
internal class BouncerWishSource : WishConsumer {
    val wishes = MutableSharedFlow<BouncerWish>(extraBufferCapacity = 16)

    fun emit(wish: BouncerWish) {
        wishes.tryEmit(wish)
    }

    override fun accept(wish: BouncerWish) = emit(wish)
}

internal fun interface WishConsumer {
    fun accept(wish: BouncerWish)
}
