package payment

import events.SharedEvents
import kotlinx.coroutines.flow.Flow
import ru.elranor.android.sdk.navigator.models.response.ColumnStatus

/** The state of the pump paid after fuelling, for the screens over it. */
object PaymentFlows {
    val flow: Flow<ColumnStatus> get() = SharedEvents.columnStatus
}
