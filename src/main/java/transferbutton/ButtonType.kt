package transferbutton

/** What a button of the transfer form does: opens the user's accounts, a self transfer or top-up, the phone step, requisites, or a link. */
internal sealed interface ButtonType {
    sealed interface Self : ButtonType {
        object Account : Self
        object Transfer : Self
        object Topup : Self
    }

    object Phone : ButtonType
    object Requisites : ButtonType
    data class Action(val action: String) : ButtonType
    object Unknown : ButtonType
}
