package agreements

/** A bank agreement: [text] is the user's agreement id, or the terms a card application offers. */
data class Agreement(val text: String)
