package state

/** The contacts page at [contactsUrl], whose skip button reads [skipText]; it shows once the page says it [isLoaded]. */
internal data class CollectContactsState(
    val contactsUrl: String,
    val skipText: String?,
    val isLoaded: Boolean,
)
