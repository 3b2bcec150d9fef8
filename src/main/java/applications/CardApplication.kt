package applications

/** An application for a card and how far its issue got. */
data class CardApplication(val applicationId: String, val status: Status) {
    enum class Status { PROCESSING, SUCCESS, FAILED }
}
