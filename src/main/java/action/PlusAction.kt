package action

/** What a link of the SDK leads to, as the action converters make it. */
sealed class PlusAction : NavigationAction {
    abstract val url: String?

    /** Opening an address. */
    sealed class Open : PlusAction() {
        /** Opening [url] outside the SDK's pages; [typeName] names the kind of link for its authorization. */
        data class Url(override val url: String, val typeName: String) : Open()
    }
}
