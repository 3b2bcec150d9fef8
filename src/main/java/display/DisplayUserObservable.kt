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
}
