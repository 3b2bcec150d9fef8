package di

import androidx.fragment.app.Fragment
import chatinfoscreen.ChatInfoArguments

/** What the chat info screen's component is built from: the activity's component, the fragment and its arguments. */
class ChatInfoComponentBuilder(val activityComponentImpl: ActivityComponentImpl) {
    lateinit var fragment: Fragment
    lateinit var arguments: ChatInfoArguments
    val messengerComponent get() = activityComponentImpl.rootComponent
    val profileComponent get() = activityComponentImpl.profileComponent
}
