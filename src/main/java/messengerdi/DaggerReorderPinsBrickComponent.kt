package messengerdi

import androidx.fragment.app.Fragment
import chatinfo.ChatInfoUseCase
import com.yandex.messaging.domain.chatlist.PinnedChatsUseCase
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.pin.ReorderPinsAdapter
import com.yandex.messaging.ui.pin.ReorderPinsBrick
import com.yandex.messaging.ui.pin.ReorderPinsUi
import di.ActivityComponentImpl
import displaychat.AvatarLoader
import javax.inject.Provider
import messenger.SdkComponent
import pinning.ReorderPinsUseCase
import reorderpins.ReorderPinsComponent

/** The reorder pins screen's component: a new brick, with its own views, on each get. */
class DaggerReorderPinsBrickComponent(rootComponent: SdkComponent, userComponent: Profile, activityComponent: ActivityComponentImpl) {
    val reorderPinsBrickProvider = Provider {
        val activity = activityComponent.activity
        ReorderPinsBrick(
            ReorderPinsUi(activity, activityComponent.router),
            ReorderPinsAdapter(AvatarLoader(activity, ChatInfoUseCase(userComponent))),
            PinnedChatsUseCase(userComponent),
            ReorderPinsUseCase(userComponent),
            activityComponent.router
        )
    }
}

/** What the reorder pins screen's component is built from: the activity's component and the fragment. */
class ReorderPinsBrickBuilder(val activityComponent: ActivityComponentImpl) {
    lateinit var fragment: Fragment
    lateinit var reorderPinsComponent: ReorderPinsComponent
    val rootComponent get() = activityComponent.rootComponent
    val userComponent get() = activityComponent.profileComponent
}
