package transfers

/** A transfer the server started, by its [id]. */
data class TransferId(val id: String)
