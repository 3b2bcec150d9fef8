package commands

import ru.elranor.android.sdk.navigator.view.views.fuel.FlowCommand

/** The column is chosen: the order sheet goes on to the amount (pre-order) screen; [canGoBack] offers a way back to the columns. */
class ProceedToOrder(val canGoBack: Boolean) : FlowCommand

/** The column is chosen at a station that is paid after fuelling: the sheet waits for the fuelling to be reported. */
class PostPayPolling(val canClose: Boolean) : FlowCommand

/** A self-service car wash box is chosen: the sheet goes on to paying for the box. */
class SelfServiceCarWash : FlowCommand
