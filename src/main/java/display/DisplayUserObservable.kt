package display

import androidx.annotation.DimenRes
import com.yandex.messaging.internal.GetUserInfoUseCase
import disposable.Disposable

/** Tells a user's name as the cache knows it, each time it changes, until the subscription is closed. */
class DisplayUserObservable(private val getUserInfoUseCase: GetUserInfoUseCase) {
    fun interface Listener {
        fun onUserDataChanged(name: String)
    }

    /** [size] is the avatar's size where the listener shows one. */
    fun subscribe(guid: String, @DimenRes size: Int, listener: Listener): Disposable =
        getUserInfoUseCase.subscribe(GetUserInfoUseCase.UserAvatarQueryUser(guid, true)) { listener.onUserDataChanged(it.displayName) }

    /** A subscription to a user's name and avatar, closed once they are no longer shown. */
    fun interface AvatarRequest : Disposable

    /** Tells [observer] the user's name (and avatar, where the cache has one) each time it changes. */
    fun observeAvatar(guid: String, @DimenRes size: Int, observer: DisplayUserObserver): AvatarRequest {
        val subscription = subscribe(guid, size) { observer.onDisplayUserChanged(DisplayUserData(it, null)) }
        return AvatarRequest { subscription.close() }
    }
}
