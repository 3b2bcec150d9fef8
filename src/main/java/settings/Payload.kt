package settings

/** What a setting's row carries besides its text; the card screen's rows carry nothing. */
sealed interface Payload {
    object Empty : Payload
}
