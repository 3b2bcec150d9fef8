package userpicker

import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.selectusers.RequestUserForActionBehaviour
import kotlinx.parcelize.Parcelize
import com.yandex.messaging.navigation.MessengerFragmentDependencies

/** The user picker's chat, what the picked user is for, and where it was opened from. */
@Parcelize
class RequestUserForActionArguments(
    val source: MetricaEvent,
    val chatId: String,
    val behaviour: RequestUserForActionBehaviour,
) : MessengerFragmentDependencies
