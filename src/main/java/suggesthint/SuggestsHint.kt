package suggesthint

import feenotice.FeeNoticeEntity

/** The hint under the suggested amounts: its [text], what a tap on it does, and the fee notice it tells of. */
data class SuggestsHint(val text: String, val action: Action, val feeNotice: FeeNoticeEntity?) {
    sealed interface Action {
        /** Tells of the fee a card's bank takes. */
        data class Fee(val feeNotice: FeeNoticeEntity) : Action
        object OpenSbpInstruction : Action
        data class Deeplink(val url: String) : Action
        object None : Action
    }
}
