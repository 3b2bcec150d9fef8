package cardstatus

/** The card of an account as the products screen shows it. */
sealed interface CardStatus {
    object Loading : CardStatus
    object Absent : CardStatus
    object Error : CardStatus
    object IssueFailed : CardStatus
    data class Existed(val featured: Boolean, val issued: Boolean) : CardStatus
    data class ExistedCompact(val featured: Boolean, val issued: Boolean) : CardStatus
}
